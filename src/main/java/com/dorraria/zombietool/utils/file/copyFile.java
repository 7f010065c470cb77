/*
 * Copies a directory tree into another directory on a background thread and reports through
 * copyFileCallback, skipping subdirectories whose names contain il2cpp or Unity. start stores
 * source, destination and callback in static fields that copyRoot and copyFolder read, so the
 * walkers need start to set them first, and overlapping runs share that state. Each destination is
 * the source path with the source root text removed, appended to the destination root. After the
 * top level is walked, a timestamp file is written into the destination and success is reported.
 */
package com.dorraria.zombietool.utils.file;

import com.dorraria.zombietool.Interfaces.callback.copyFileCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class copyFile {

    private static String mDirectory;
    private static String mtoDirectory;
    /**
     * Collects the source path of each copied file; nothing here clears it, so it grows across
     * runs.
     */
    private static ArrayList<String> path = new ArrayList<>();
    private static copyFileCallback mCallback;

    public static void start(copyFileCallback callback, String directory, String toDirectory) {
        mDirectory = directory;
        mtoDirectory = toDirectory;
        mCallback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(mDirectory);
                    if (!file.exists()) {
                        mCallback.copyFileResult(false, "存档为空，操作失败!");
                    } else {
                        // An empty source directory, or one that can't be listed, fails with the
                        // same message as a missing one.
                        File[] files = file.listFiles();
                        // listFiles returns null when the directory can't be listed.
                        if (files == null || files.length == 0) {
                            mCallback.copyFileResult(false, "存档为空，操作失败!");
                        } else {
                            //创建新目录
                            File mkfile = new File(mtoDirectory);
                            if (!mkfile.exists()) mkfile.mkdirs();
                            copyRoot(new File(mDirectory));//copy
                        }
                    }
                } catch (IOException ioe) {
                    // Only IOException is caught; the callback receives its text.
                    mCallback.copyFileResult(false, ioe.toString());
                }

            }
        }).start();
    }

    public static void copyRoot(File root) throws IOException {
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Example: source /s/a and entry /s/a/save give /s/b + "/" + "/save", and File
                    // collapses the doubled slash; replace removes every occurrence of the source
                    // text, not only the prefix.
                    File newdir = new File((mtoDirectory + "/" + f.toString().replace(mDirectory, "")));
                    // Created before the name filter, so a skipped il2cpp or Unity directory still
                    // appears, empty, in the destination.
                    if (!newdir.exists()) {
                        newdir.mkdirs();
                    }
                }
                File outpath = new File(mtoDirectory + "/" + f.toString().replace(mDirectory, ""));

                if (f.isDirectory()) {
                    if (!f.getName().contains("il2cpp")
                            && !f.getName().contains("Unity")) {
                        copyFolder(f);
                    }
                } else {
                    InputStream is = new FileInputStream(f);
                    OutputStream os = new FileOutputStream(outpath);
                    FileTool.outfile(is, os);
                    is.close();
                    os.close();
                    path.add(f.toString());
                }
            }
            // Reached after all entries, including after copyFolder has reported a failure, so the
            // callback can then also receive success.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd HH:mm");

            String date = sDateFormat.format(new Date());
            // The timestamp has no year and overwrites any earlier date.txt.
            FileTool.settext(mtoDirectory + "/date.txt", date);
            mCallback.copyFileResult(true, "成功!");
        } else {
            // The root could not be listed even though start found it.
            mCallback.copyFileResult(false, "获取存档目录出错,操作失败!");
        }
    }

    /**
     * Same mapping and filter as copyRoot for nested levels, but writes no date and reports only
     * failures.
     */
    public static void copyFolder(File root) throws IOException {
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    File newdir = new File((mtoDirectory + "/" + f.toString().replace(mDirectory, "")));
                    if (!newdir.exists()) {
                        newdir.mkdirs();
                    }
                }
                File outpath = new File(mtoDirectory + "/" + f.toString().replace(mDirectory, ""));

                if (f.isDirectory()) {
                    if (!f.getName().contains("il2cpp")
                            && !f.getName().contains("Unity")) {
                        copyFolder(f);
                    }
                } else {
                    InputStream is = new FileInputStream(f);
                    OutputStream os = new FileOutputStream(outpath);
                    FileTool.outfile(is, os);
                    is.close();
                    os.close();
                    path.add(f.toString());
                }
            }
        } else {
            // Reports failure without throwing, so the caller's walk goes on.
            mCallback.copyFileResult(false, "获取存档目录出错,操作失败!");
        }
    }

}
