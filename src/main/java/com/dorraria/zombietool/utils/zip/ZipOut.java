package com.dorraria.zombietool.utils.zip;

import android.os.Looper;

import com.dorraria.zombietool.Interfaces.callback.ZipOutCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 功能：解压工具
 */
public class ZipOut {

    /**
     * These fields are static. Start sets them and the worker thread reads them, so overlapping
     * calls share one source and one target.
     */
    public  static File zipfile;//压缩包
    public  static File outfile;//输出目录
    private static String packagename;//包名
    private static String outpath;//输出
    private static ZipOutCallback mCallback;//回调

    /**
     * 开始解压
     * @param zipfiles 压缩文件路径
     * @param outfiles 输出路径
     * @param callback 回调
     */
    public static void Start(File zipfiles,File outfiles,ZipOutCallback callback) {
        zipfile = zipfiles;
        outfile = outfiles;
        mCallback = callback;
        ZipOut.goun();
    }

    /**
     * 开启线程
     */
    public static void goun() {
        Thread mThread = new Thread (new Runnable() {
            public void run () {
                try {
                    // prepare and loop give this worker a message loop. It is quit once unzipping
                    // ends, so loop() returns and the thread ends.
                    Looper.prepare();
                    // The trailing "/" lets entry names be appended directly, for example "out/" +
                    // "a/b.txt".
                    outpath = outfile.toString() + "/";
                    if (!outfile.exists()) {
                        outfile.mkdirs();
                    }
                    ZipOut.unzip();
                    Looper.myLooper().quit();
                    Looper.loop();
                } catch (Exception e) {
                    mCallback.ZipOutResult(false, e.toString());
                }
            }
        });
        mThread.start();
    }

    /**
     * 解压
     */
    public static void unzip() {
        try {
            InputStream is = new FileInputStream(zipfile);
            ZipInputStream zipInputStream = new ZipInputStream(is);
            ZipEntry zipEntry = null;
            File file = null;
            OutputStream os = null;
            // The canonical root ends with a separator, so a sibling folder such as "out2" does
            // not pass the prefix test for "out".
            String rootPath = new File(outpath).getCanonicalPath() + File.separator;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                file = new File(outpath + zipEntry.getName());
                // 跳过指向输出目录之外的条目
                if (!file.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else {
                    // Entries may come without entries for their folders, as ToZip writes them.
                    file.getParentFile().mkdirs();
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    os = new FileOutputStream(file);
                    byte[] by = new byte[1048576];
                    int len;
                    // read returns -1 at the end of the current entry, not at the end of the whole
                    // archive.
                    while ((len = zipInputStream.read(by)) != -1) {
                        os.write(by, 0, len);
                    }
                    os.close();
                }
            }
            zipInputStream.close();
            System.out.println("解压完成");
            mCallback.ZipOutResult(true, "解压完成");
        } catch (Exception e) {
            e.printStackTrace();
            mCallback.ZipOutResult(false, e.toString());
        }
    }
}
