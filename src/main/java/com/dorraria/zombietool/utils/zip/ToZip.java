package com.dorraria.zombietool.utils.zip;

import android.os.Environment;
import android.util.Log;

import com.dorraria.zombietool.Interfaces.callback.ToZipCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 功能：压缩
 */
public class ToZip {

    /**
     * These two fields are static and shared by all calls. A second tozips call replaces the list
     * and the callback that a running thread still reads.
     */
    private static ArrayList<String> path;
    private static ToZipCallback mCallback;

    /**
     * 开始压缩文件
     *
     * @param path    压缩路径
     * @param outpath 输出路径
     */
    public static void tozips(final String path, final String outpath, final ToZipCallback Callback) {
        mCallback = Callback;
        ToZip.path = new ArrayList<String>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every file path is collected first and the archive is written afterwards, so the
                // file list is fixed before the output is opened. A folder that can't be listed has
                // been reported by collectFiles already, and no archive is written.
                ToZip.collectFiles(new File(path));
                if (new File(path).listFiles() != null) {
                    ToZip.gozip(outpath);
                }
            }
        }).start();
    }

    /**
     * 获取目录文件，跳过名称含 il2cpp 或 Unity 的目录
     */
    public static void collectFiles(File root) {
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // A directory whose name contains "il2cpp" or "Unity" is skipped together with
                    // everything inside it.
                    if (!file.getName().contains("il2cpp") && !file.getName().contains("Unity")) {
                        ToZip.collectFiles(file);
                    }
                } else {
                    ToZip.path.add(file.toString());
                }
            }
        } else {
            // listFiles gives null when root cannot be listed, for example when it does not exist
            // or is not a directory, and this reports failure.
            mCallback.ToZipResult(false, "获取存档目录出错,备份失败!");
        }
    }

    /**
     * 输出压缩文件
     *
     * @param out : 输出路径 输出到哪里
     */
    public static boolean gozip(String out) {
        //path集合 转数组
        int size = ToZip.path.size();
        //输出的路径 新路径 要存放的路径
        String[] entryNames = new String[size];
        String[] files = new String[size];
        for (int i = 0; i < ToZip.path.size(); i++) {
            //存放到 zip中的路径
            entryNames[i] = ToZip.path.get(i).replace(Environment.getExternalStorageDirectory() + "/Android/data/zombie.survival.craft.z/", "");
            //拿出来的目录
            files[i] = ToZip.path.get(i);
        }
        InputStream is = null;
        // One 1 MiB buffer is reused to copy every entry.
        byte[] by = new byte[1048576];
        int len;
        try {
            OutputStream os = new FileOutputStream(out);
            ZipOutputStream zipOutputStream = new ZipOutputStream(os);
            //根据实际需要循环输出压缩包内容
            for (int ii = 0; ii < files.length; ii++) {
                //log
                Log.e("gg", "path : " + files[ii]);
                Log.e("gg", "zippath : " + entryNames[ii]);
                //输入流
                is = new FileInputStream(files[ii]);
                ZipEntry zipEntry = new ZipEntry(entryNames[ii]);
                //开始压缩
                zipOutputStream.putNextEntry(zipEntry);
                // Each entry is copied in full before the next putNextEntry, which also closes the
                // previous entry.
                while ((len = is.read(by)) != -1) {
                    zipOutputStream.write(by, 0, len);
                    zipOutputStream.flush();
                }
                is.close();
            }
            //关闭所有文件流
            zipOutputStream.closeEntry();
            zipOutputStream.close();
            os.close();
            //通知备份完成
            mCallback.ToZipResult(true, "备份完成!");
            return true;
        } catch (Exception e) {
            // Any exception reports its toString as the message and returns false.
            mCallback.ToZipResult(false, e.toString());
            return false;
        }
    }
}
