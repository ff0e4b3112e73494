/*
 * Looks up the app's own ApplicationInfo with GET_META_DATA and returns the string stored under
 * the CHANNEL key of its manifest meta-data.
 */
package com.melnetro.mood.journal

import android.content.Context
import android.content.pm.PackageManager

/**
 * 渠道工具
 *
 * 从 AndroidManifest.xml 的 meta-data CHANNEL 读取分发渠道
 */
object ChannelUtil {

    private const val CHANNEL_META_DATA_KEY = "CHANNEL"

    /**
     * 获取分发渠道
     *
     * @param context 上下文
     * @return 渠道名
     */
    fun getChannel(context: Context): String {
        val appInfo = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // Throws when the app has no meta-data bundle or no CHANNEL string.
        return appInfo.metaData.getString(CHANNEL_META_DATA_KEY)!!
    }
}
