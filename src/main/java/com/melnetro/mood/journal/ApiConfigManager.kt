package com.melnetro.mood.journal

import android.util.Base64
import android.util.Log

/**
 * API 配置管理器
 *
 * 根据构建模式提供不同的 API URL
 * - Debug 模式：使用测试环境
 * - Release 模式：使用生产环境
 *
 * API 地址各部分以 Base64 编码分段存储
 */
object ApiConfigManager {

    /**
     * Decoded values are never logged with this tag except through printConfig, which only logs
     * when isDebug is true.
     */
    private const val TAG = "ApiConfigManager"

    // 生产环境地址（Base64 分段）
    private val PROD_PARTS = arrayOf(
        "aHR0cHM6Ly8=",
        "bW9vZG5vdGU=",
        "LWFwaQ==",
        "LmdyYXZpdHlhcHBz",
        "LmNu"
    )

    // 测试环境地址（Base64 分段）
    private val TEST_PARTS = arrayOf(
        "aHR0cHM6Ly8=",
        "dGVzdC0=",
        "bW9vZG5vdGU=",
        "LWFwaQ==",
        "LmdyYXZpdHlhcHBz",
        "LmNu"
    )

    // 开发环境地址
    private const val DEV_API_URL = "http://172.16.43.3:8080"

    /**
     * 获取 API 基础 URL
     * 
     * @param isDebug 是否为调试模式
     * @return API 基础 URL
     */
    fun getApiBaseUrl(isDebug: Boolean): String {
        return if (isDebug) {
            decodeUrl(TEST_PARTS)
        } else {
            decodeUrl(PROD_PARTS)
        }
    }

    /**
     * 获取完整的 API URL（包含 /api/v1）
     * 
     * @param isDebug 是否为调试模式
     * @return 完整的 API URL
     */
    fun getFullApiUrl(isDebug: Boolean): String {
        // The suffix is appended with no separator check. If decoding failed and the base is an
        // empty string, the result is just "/api/v1".
        return "${getApiBaseUrl(isDebug)}/api/v1"
    }

    /**
     * 获取开发环境 API URL
     * 
     * @return 开发环境 API URL
     */
    fun getDevApiUrl(): String {
        return DEV_API_URL
    }

    /**
     * 获取 API 协议（http 或 https）
     * 
     * @param isDebug 是否为调试模式
     * @return 协议
     */
    fun getProtocol(isDebug: Boolean): String {
        return if (isDebug) "https" else "https"
    }

    /**
     * 获取 API 主机名（不带协议）
     * 
     * @param isDebug 是否为调试模式
     * @return 主机名
     */
    fun getHost(isDebug: Boolean): String {
        // 移除协议部分，只保留主机名和端口
        return getApiBaseUrl(isDebug).removePrefix("https://").removePrefix("http://")
    }

    /**
     * 解码分段编码的 URL
     * 
     * @param parts 编码后的部分数组
     * @return 解码后的完整 URL
     */
    private fun decodeUrl(parts: Array<String>): String {
        return try {
            // Each part is decoded on its own and the results are joined in array order, so
            // reordering or re-splitting the parts changes the URL.
            parts.joinToString("") { part ->
                String(Base64.decode(part, Base64.DEFAULT), Charsets.UTF_8)
            }
        } catch (e: Exception) {
            // Any decode failure yields an empty string rather than throwing, so callers get ""
            // instead of an exception.
            Log.e(TAG, "解码 URL 失败", e)
            ""
        }
    }

    /**
     * 打印当前配置（仅用于调试）
     * 
     * @param isDebug 是否为调试模式
     */
    fun printConfig(isDebug: Boolean) {
        if (isDebug) {
            Log.d(TAG, "=== API 配置信息 ===")
            Log.d(TAG, "构建模式: ${if (isDebug) "Debug" else "Release"}")
            Log.d(TAG, "API 基础地址: ${getApiBaseUrl(isDebug)}")
            Log.d(TAG, "完整 API URL: ${getFullApiUrl(isDebug)}")
            Log.d(TAG, "主机地址: ${getHost(isDebug)}")
            Log.d(TAG, "==================")
        }
    }
}
