/*
 * Deletes a file at once, or a directory tree on a background thread, then signals finish through
 * the callback stored in the instance. get returns one shared instance whose target and callback
 * are overwritten by each godelete call.
 */
package com.dorraria.zombietool.utils.file;

import com.dorraria.zombietool.Interfaces.callback.deletefileCallback;

import java.io.File;

public class DeleteFile {
    private deletefileCallback mCallback;
    public static DeleteFile mDeleteFile = new DeleteFile();
    private File path;

    public static DeleteFile get() {
        return mDeleteFile;
    }

    public DeleteFile() {
    }

    public void godelete(File files, deletefileCallback callback) {
        path = files;
        mCallback = callback;
        // A missing target is created as a directory, then reported finished at once.
        if (!files.exists()) {
            files.mkdirs();
            mCallback.finish();    //回掉删除完成方法
        } else {
            //判断是否为文件
            if (files.isFile()) {
                files.delete();
                mCallback.finish();    //回掉删除完成方法
            } else {
                //如果为目录,开启线程 检查并删除
                Thread mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Directories wait 900 ms first, and finish is then called from this
                            // background thread.
                            Thread.sleep(900);
                        } catch (Exception e) {
                        }
                        deletefile(files);
                    }
                });
                mThread.start();
            }
        }
    }

    public void deletefile(File files) {
        File[] children = files.listFiles();

        // An empty directory is removed here, and the loop below has nothing to do.
        if (files.isDirectory()) {
            if (children.length <= 0) {
                files.delete();
            }
        }

        for (File f : children) {
            if (f.isDirectory()) {
                if (f.listFiles().length <= 0) {
                    f.delete();
                } else {
                    deletefile(f);// 回调自身继续查询
                }
            } else {
                f.delete();
            }
        }
        files.delete();
        // path is the top-level target, so nested calls skip this and finish fires once, after the
        // root is gone; if the root survives, it never fires.
        if (!path.exists()) {
            mCallback.finish();    //回掉删除完成方法
        }
    }
}
