package ru.pelvaFen.net.responses;

/**
 * Ответ на удаление аккаунта: "ok" или текст ошибки.
 */
public class DeleteUser {

    public String mess;

    public String getMess() {
        return mess;
    }
}
