/*
 * Callback that receives an error described by a message string.
 */
package ru.pelvaFen.ui.interfaces;

public interface IErrorListener {
    void onError(String msg);
}
