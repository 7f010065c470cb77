/*
 * Receives one result, a success flag plus a message string.
 */
package com.dorraria.zombietool.Interfaces.callback;

/**
 * 解档回掉
 */
public interface ZipOutCallback {
    void ZipOutResult(boolean isok, String msg);
}
