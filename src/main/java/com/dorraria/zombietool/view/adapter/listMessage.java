package com.dorraria.zombietool.view.adapter;

/**
 * One row of the save list: a downloadable entry (isHttp) or a local backup.
 */
public class listMessage {
    private String name;
    private String message;
    private String path;
    private boolean isHttp;

    public listMessage(String name, String message, String path, boolean isHttp) {
        this.name = name;
        this.message = message;
        this.path = path;
        this.isHttp = isHttp;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public String getPath() {
        return path;
    }

    public boolean isHttp() {
        return isHttp;
    }
}
