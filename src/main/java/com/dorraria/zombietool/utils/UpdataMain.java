/*
 * Checks a remote text descriptor for a different build, asks the user, downloads the APK into the
 * external cache and hands it to the system installer only when its package name and signatures
 * match the running app. Two background threads do the network I/O and report back through two
 * Handlers, which show Toasts and dialogs on their Looper's thread. The download thread and the
 * progress Handler talk only through the file size in Message.arg1, which is compared with the
 * dialog's max. checkupdata must run before ifup or updata, since both rely on the Context and
 * descriptor text it stores.
 */
package com.dorraria.zombietool.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.apache.http.util.EncodingUtils;

/**
 * Self-update flow. checkupdata fetches a version descriptor into the external cache as nnj.txt,
 * and mCheckHandler parses it. ifup offers the download, updata streams nnj.apk, and
 * mProgressHandler tracks progress and installs after a signature check. All state is static, so
 * only one check or download at a time stays coherent.
 */
public class UpdataMain {
    /**
     * Stored by checkupdata and reused by both handlers, the dialog and the install step; updata
     * and the deletions in ifup read it instead of their own context argument.
     */
    private static Context mcontext;
    /**
     * Decoded descriptor text, which ifup splits into version, release notes and download URL.
     */
    private static String updatamessage = "";
    /**
     * Shared between the download thread, which sets its max, and mProgressHandler, which
     * advances, checks and dismisses it.
     */
    public static ProgressDialog mdialog = null;

    // 显示下载apk进度
    public static void showdialog(Context context) {
        // 显示下载进度
        mdialog = new ProgressDialog(context);
        // Each call replaces the earlier reference; it is not cancelable, so it stays until the
        // progress handler or the failure path dismisses it.
        mdialog.setMessage("正在更新");
        mdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mdialog.setCancelable(false);
        mdialog.setIndeterminate(false);
        mdialog.show();
    }

    // 检查更新
    public static void checkupdata(Context context) {
        // Kept for the handler, which runs later and has no other way to reach a Context.
        mcontext = context;
        // Network I/O runs off the main thread; the result comes back through mCheckHandler.
        Thread mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    URL url = new URL("http://updates.example/zombietool/updata.txt");
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    // The descriptor goes to a fixed cache file, and mCheckHandler reads it back
                    // from there; the message carries no bytes.
                    FileOutputStream out = new FileOutputStream(mcontext.getExternalCacheDir() + "/nnj.txt");
                    InputStream in = httpURLConnection.getInputStream();

                    byte[] by = new byte[1024];
                    int read = 0;
                    while ((read = in.read(by)) != -1) {
                        out.write(by, 0, read);
                    }
                    // The handler never reads arg1; any message triggers the parse.
                    Message message = mCheckHandler.obtainMessage();
                    message.arg1 = 1;
                    mCheckHandler.sendMessage(message);

                    out.close();
                    in.close();

                } catch (Exception e) {
                    // A failed fetch only logs and sends no message, so the user sees nothing.
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    //是否更新
    private static Handler mCheckHandler = new Handler() {
        // Created with no Looper argument, so it binds to the thread that initializes this class;
        // that thread needs a Looper, normally the main thread, for the Toasts and dialog raised
        // here.
        @Override
        public void handleMessage(Message msg) {
            try {
                InputStream in = new FileInputStream(mcontext.getExternalCacheDir() + "/nnj.txt");
                // For a local file, available() gives the remaining byte count, so one read takes
                // the whole descriptor.
                int length = in.available();
                byte[] by = new byte[length];
                in.read(by);
                in.close();
                // An empty download decodes to an empty string and leads to the first failure
                // Toast.
                updatamessage = EncodingUtils.getString(by, "GBK");
                if (updatamessage.equals("")) {
                    Toast.makeText(mcontext, "检测更新失败 01 \n请反馈，谢谢!", Toast.LENGTH_SHORT).show();
                } else {
                    ifup(mcontext);
                }
            } catch (Exception e) {
                Toast.makeText(mcontext, "检测更新失败 02 \n请反馈，谢谢!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    };

    public static void ifup(Context context) {
        try {
            // The regex [+] matches a literal plus, so "2.0+Bug fixes+u" gives version "2.0",
            // notes "Bug fixes" and URL "u"; with fewer than three fields the index throws and the
            // empty catch shows nothing.
            String[] fields = updatamessage.split("[+]");
            final String version = fields[0];
            final String notes = fields[1];
            final String url = fields[2];
            // A version field equal to the hard-coded string means no dialog and removes the
            // cached descriptor; any other string, whether older or newer, offers the download.
            if (version.equals("1.1")) {
                File descriptor = new File(mcontext.getExternalCacheDir() + "/nnj.txt");
                if (descriptor.exists())
                    descriptor.delete();
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("发现新版本:  " + version);
                dialog.setMessage(notes + "\n\n是否更新?");
                dialog.setPositiveButton("开始更新", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //删除已下载的Apk
                        File apk = new File(mcontext.getExternalCacheDir() + "/nnj.apk");
                        // Removes a leftover APK before the new download writes to the same path.
                        if (apk.exists())
                            apk.delete();
                        //开始下载
                        updata(context, url);
                    }
                });
                // Cancel only closes the dialog; the cached descriptor stays.
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
        }
    }


    // 更新进度的方法
    private static Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The progress value is the file size written so far. Install starts only when it
                // equals the max taken from Content-Length, or, when that length is unknown (-1),
                // the size of the finished download.
                mdialog.setProgress(msg.arg1);
                // Example: Content-Length 2,500,000 with full 1 MiB reads sends 1048576, 2097152
                // and 2500000, and only the last equals the max and starts the check.
                if (mdialog.getMax() == msg.arg1) {
                    mdialog.dismiss();
                    // 安装apk文件
                    String apkPath = mcontext.getExternalCacheDir() + "/nnj.apk";
                    // On a mismatch the file is deleted, so a retry starts from nothing.
                    if (isSignedLikeThisApp(mcontext, apkPath)) {
                        installApkFile(mcontext, apkPath);
                    } else {
                        File apk = new File(apkPath);
                        if (apk.exists())
                            apk.delete();
                        Toast.makeText(mcontext, "更新文件校验失败，请重试", Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (Exception e) {
                // Errors show as a Toast and also dismiss the non-cancelable dialog so it does not
                // stay on screen.
                Toast.makeText(mcontext, "出现错误" + e.toString(), Toast.LENGTH_SHORT).show();
                mdialog.dismiss();
                e.printStackTrace();
            }
        }
    };


    // 下载的apk必须与当前应用包名一致且签名相同
    private static boolean isSignedLikeThisApp(Context context, String filePath) {
        try {
            PackageManager pm = context.getPackageManager();
            // Reads the package name and signatures from the archive without installing it; null
            // means the file could not be parsed as a package.
            PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the Signature arrays in order, so the count and each entry
            // must match; any exception, such as a failed lookup, returns false and blocks the
            // install.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }


    // 下载更新的文件
    public static void updata(Context context, final String url) {
        // 显示下载进度
        showdialog(mcontext);
        // The dialog is built from mcontext, not the context parameter, so checkupdata must
        // already have stored it.
        Thread mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    URL downUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) downUrl
                            .openConnection();
                    // 设置进度条的最大值
                    int length = conn.getContentLength();
                    // getContentLength returns -1 when the server sends no length; that max never
                    // equals a file size, so the branch after the loop supplies the real one.
                    mdialog.setMax(length);

                    InputStream in = conn.getInputStream();

                    FileOutputStream out = new FileOutputStream(mcontext.getExternalCacheDir() + "/nnj.apk");
                    // After each read, the data is written and then the file's length on disk, not
                    // the read count, is sent as progress.
                    byte[] by = new byte[1024 * 1024];
                    int read = 0;
                    while ((read = in.read(by)) != -1) {
                        out.write(by, 0, read);
                        File f = new File(mcontext.getExternalCacheDir() + "/nnj.apk");
                        Message ms = mProgressHandler.obtainMessage();

                        // FileOutputStream writes without buffering, so the file length is the
                        // running total already written.
                        ms.arg1 = (int) f.length();
                        mProgressHandler.sendMessage(ms);
                    }
                    // Example with no length and a 3,000,000-byte file: loop messages 1048576,
                    // 2097152 and 3000000 meet max -1 and do nothing; the posted setMax runs after
                    // them in queue order, then the extra 3000000 message matches and installs.
                    if (length == -1) {
                        // 长度未知: 下载完后以文件大小为最大值, 在已发出的进度之后设置
                        final int size = (int) new File(mcontext.getExternalCacheDir() + "/nnj.apk").length();
                        mProgressHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mdialog.setMax(size);
                            }
                        });
                        // obtainMessage(what, arg1, arg2) puts the size in arg1, the field the
                        // handler compares.
                        mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, size, 0));
                    }
                    out.close();
                    in.close();
                } catch (final Exception e) {
                    e.printStackTrace();
                    // 下载失败: 关闭进度框并提示
                    mProgressHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mdialog.dismiss();
                            Toast.makeText(mcontext, "出现错误" + e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        mThread.start();

    }

    /**
     * 自动安装或升级apk
     */

    public static void installApkFile(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, "com.dorraria.zombietool.fileprovider", new File(filePath));//与清单文件里的authorities一致
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            // setFlags replaces every flag, so only this branch carries NEW_TASK; the N+ branch
            // carries just the read grant.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }


        context.startActivity(intent);
    }

}
