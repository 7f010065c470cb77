/*
 * Shows a non-cancelable explanation dialog for the given permissions; agreeing requests them for
 * the Activity, and declining finishes it.
 */
package com.dorraria.zombietool.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

public class initPermission {
    private String[] permissions;//权限数组
    private Activity mActivity;
    private AlertDialog dialog;//请求权限对话框

    public initPermission(Activity context, String[] ps) {
        mActivity = context;
        permissions = ps;

    }

    public void showDialogTipUserRequestPermission() {

        new AlertDialog.Builder(mActivity)
                .setTitle("权限不可用")
                .setMessage("由于部分功能需要申请访问设备信息与访问设备文件权限，所以请开启同意权限")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The user's answer arrives in the Activity's onRequestPermissionsResult,
                        // not here.
                        startRequestPermission();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining makes no request and ends the Activity.
                        mActivity.finish();
                    }
                }).setCancelable(false).show();
    }

    //开始提交请求权限
    private void startRequestPermission() {
        // 321 is the request code the Activity's result handler receives and must check.
        ActivityCompat.requestPermissions(mActivity, permissions, 321);
    }
}
