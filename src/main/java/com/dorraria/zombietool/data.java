package com.dorraria.zombietool;

import com.dorraria.zombietool.Interfaces.callback.RefreshDataCallback;

/**
 * Shared paths and the list's refresh hook; MainActivity sets them at start.
 */
public class data {
    // 游戏存档目录
    public static String game_data;
    // 本应用数据目录, 备份在 files/backup
    public static String app_data;
    // 刷新存档列表
    public static RefreshDataCallback mRefreshDataCallback;
}
