/*
 * Holds small GBK text read and write helpers and the stream copy loop that the copy code uses.
 */
package com.dorraria.zombietool.utils.file;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileTool {

    /**
     * 读文本
     **/

    public static String gettxt(String path) {
        String s = "";
        try {
            InputStream is = new FileInputStream(path);
            // available() sizes the buffer to the whole local file, so a single read gets all of
            // it.
            byte[] by = new byte[is.available()];
            is.read(by);
            is.close();
            s = new String(by, "GBK");
            return s;
        } catch (Exception e) {
            // Any failure returns the initial empty value, the same as reading an empty file.
            return s;
        }
    }

    /**
     * 写文本
     **/
    public static boolean settext(String path, String txt) {
        try {
            // Truncates any existing file, and on failure returns false instead of throwing.
            OutputStream os = new FileOutputStream(path);
            os.write(txt.getBytes("GBK"));
            os.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 流输出
     */
    public static void outfile(InputStream is, OutputStream os) throws IOException {
        int read = 0;
        byte[] by = new byte[1024];
        // Copies in 1 KiB chunks until end of stream; neither stream is closed here, so the caller
        // must close both.
        while ((read = is.read(by)) != -1) {

            os.write(by, 0, read);
        }
    }
}
