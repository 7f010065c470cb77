/*
 * Declares a single no-argument hook, start, for implementers to run.
 */
package com.dorraria.zombietool.Interfaces.callback;

public interface RefreshDataCallback {
    void start();
}
