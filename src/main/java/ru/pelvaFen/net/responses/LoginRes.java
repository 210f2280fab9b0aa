package ru.pelvaFen.net.responses;

/**
 * Ответ на восстановление пароля: успех или сообщение mass.
 */
public class LoginRes {

    public boolean success;
    public String mass;

    public boolean isSuccess() {
        return success;
    }

    public String getMass() {
        return mass;
    }
}
