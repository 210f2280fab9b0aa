package ru.pelvaFen.net.responses;

/**
 * The answer to an account deletion: "ok" or the error text.
 */
public class DeleteUser {

    public String mess;

    public String getMess() {
        return mess;
    }
}
