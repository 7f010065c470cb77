/*
 * Receives a success flag, a file path and a message in one call.
 */
package com.dorraria.zombietool.Interfaces.callback;

public interface downFileCallback {
    void finish(boolean isok, String path,String msg);
}
