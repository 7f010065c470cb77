/*
 * Receives one result, a success flag plus a message string.
 */
package com.dorraria.zombietool.Interfaces.callback;

public interface ToZipCallback {
    void ToZipResult(boolean isok, String msg);
}
