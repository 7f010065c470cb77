package com.dorraria.zombietool.view;

import android.content.Context;

import net.steamcrafted.loadtoast.LoadToast;

/**
 * Holds one shared LoadToast. Each get() replaces it with a new one bound to the given context, so
 * start() always acts on the latest one.
 */
public class LoadToastUtils {

    public static LoadToastUtils mLoadToastUtils = new LoadToastUtils();
    public static LoadToast mLoadToast;

    /**
     * 获取Toast
     *
     * @param context 当前上下文
     * @return mLoadToastUtils 此对象
     */
    public static LoadToastUtils get(Context context) {
        // Calling start() without a prior get() acts on whatever toast the last get() created.
        mLoadToast = new LoadToast(context);
        return mLoadToastUtils;
    }


    /**
     * 设置Toast文字并决定是否显示
     * @param title 显示文字
     * @param show 是否显示
     * @return 返回Toast类
     */
    public LoadToast start(String title, boolean show) {
        mLoadToast.setText(title);
        if (show) {
            mLoadToast.show();
        }
        return mLoadToast;
    }
}
