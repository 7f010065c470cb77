/*
 * Receives copyFile's outcome, a success flag and message, on its background thread.
 */
package com.dorraria.zombietool.Interfaces.callback;

public interface copyFileCallback {
    void copyFileResult(boolean isok, String msg);
}
