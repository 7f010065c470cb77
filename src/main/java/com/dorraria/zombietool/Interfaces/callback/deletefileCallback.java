/*
 * Signals DeleteFile completion, on the caller's thread or a background thread.
 */
package com.dorraria.zombietool.Interfaces.callback;

public interface deletefileCallback {
    void finish();
}
