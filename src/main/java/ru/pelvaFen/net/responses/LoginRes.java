package ru.pelvaFen.net.responses;

/**
 * The answer to a password reset: success or the message mass.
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
