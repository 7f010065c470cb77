package com.dorraria.zombietool.utils.http;

import android.util.Log;

import com.dorraria.zombietool.Interfaces.callback.downFileCallback;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 功能:下载服务器文件
 */
public class downFile {

    /**
     * 下载文件工具
     * @param url 下载链接
     * @param outpath 输出路径
     * @param callback 回调
     */
    public static void down(final String url,final String outpath,final downFileCallback callback){
        // The download runs on a new thread, so callback.finish is called from that thread and not
        // from the caller's; any UI work done in it must be posted back.
        Thread mThread = new Thread (new Runnable() {
            public void run () {
                try {
                    URL downUrl=new URL(url);
                    HttpURLConnection conn=(HttpURLConnection) downUrl.openConnection();
                    InputStream in=conn.getInputStream();
                    // The file name is the text after the last '/', for example "/a/b/save.zip"
                    // gives "save.zip". If the path has no '/', the whole path is used.
                    String filename = outpath.substring(outpath.lastIndexOf('/') + 1);
                    Log.e("111",filename);
                    FileOutputStream out=new FileOutputStream(outpath);
                    byte[] by=new byte[1024];
                    int len;
                    while((len = in.read(by)) != -1){
                        out.write(by, 0, len);
                    }
                    out.close();
                    in.close();
                    callback.finish(true,outpath,filename);
                } catch (Exception e) {
                    // Any exception, including a malformed URL or an I/O error, reports false with
                    // the literal text "null" as the path and an empty name.
                    callback.finish(false,"null","");
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }
}
