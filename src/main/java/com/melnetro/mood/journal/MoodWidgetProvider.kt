/*
 * Draws the small mood home screen widget from values in the HomeWidgetPreferences shared
 * preferences and makes a tap on it open MainActivity. The static updateWidget finds every placed
 * instance and runs onUpdate, which rebuilds each one through updateAppWidget; onReceive does the
 * same when a configuration change arrives. For each instance, updateAppWidget picks a light or
 * dark look from the stored theme mode and decides whether today already has a mood. It then sets
 * the image, colors, texts and click intent before pushing the RemoteViews. When today has no
 * record, the tap intent carries ACTION_OPEN_MOOD_SELECTOR, which MainActivity.handleIntent turns
 * into an openMoodSelector call to Dart.
 */
package com.melnetro.mood.journal

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.RemoteViews
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 心情记录 Widget 提供者（小组件版本）
 * 只显示心情 icon 和文字，使用 widget_mood_small 布局
 */
class MoodWidgetProvider : AppWidgetProvider() {
    
    companion object {
        /**
         * Whatever writes the mood data must use this same file name and these keys; a missing key
         * falls back to the defaults read in updateAppWidget.
         */
        private const val PREFS_NAME = "HomeWidgetPreferences"
        private const val MOOD_NAME_KEY = "mood_name"
        private const val MOOD_EMOJI_KEY = "mood_emoji"
        private const val MOOD_IMAGE_NAME_KEY = "mood_image_name"
        private const val MOOD_DATE_KEY = "mood_date"
        private const val HAS_CONTENT_KEY = "has_content"
        private const val APP_THEME_MODE_KEY = "app_theme_mode"
        
        // 启动时的 Intent Action，用于打开心情选择弹窗
        const val ACTION_OPEN_MOOD_SELECTOR = "com.melnetro.mood.journal.OPEN_MOOD_SELECTOR"
        
        /**
         * 更新所有 Widget 实例
         */
        fun updateWidget(context: Context) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context, MoodWidgetProvider::class.java)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
            
            // With no placed instance nothing is built. A new provider object is made only to
            // reach onUpdate; it holds no state, so any instance draws the same result.
            if (appWidgetIds.isNotEmpty()) {
                // 触发 onUpdate
                MoodWidgetProvider().onUpdate(context, appWidgetManager, appWidgetIds)
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // 更新所有 Widget 实例
        for (appWidgetId in appWidgetIds) {
            // Failures in the final push are caught inside updateAppWidget, so one failing id does
            // not stop the rest of the loop.
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onEnabled(context: Context) {
        // Widget 首次添加时调用
    }

    override fun onDisabled(context: Context) {
        // 最后一个 Widget 被移除时调用
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super.onReceive still dispatches the standard widget broadcasts to onUpdate, onEnabled
        // and onDisabled; the when below only adds handling on top of that.
        super.onReceive(context, intent)
        
        when (intent.action) {
            Intent.ACTION_CONFIGURATION_CHANGED -> {
                // 系统配置（如主题）变化时，刷新 Widget
                updateWidget(context)
            }
        }
    }

    /**
     * 更新单个 Widget 实例
     */
    private fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ) {
        // 读取心情数据
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A null stored under a key becomes the same default as a missing key, so none of these
        // values is ever null.
        val moodName = prefs.getString(MOOD_NAME_KEY, "默认") ?: "默认"
        val moodImageName = prefs.getString(MOOD_IMAGE_NAME_KEY, "emo_item_default") ?: "emo_item_default"
        val moodDate = prefs.getString(MOOD_DATE_KEY, "") ?: ""
        val hasContent = prefs.getBoolean(HAS_CONTENT_KEY, false)
        
        // 读取应用主题模式
        val themeMode = prefs.getString(APP_THEME_MODE_KEY, "system") ?: "system"
        
        // 判断是否为暗黑模式
        val isDarkMode = when (themeMode) {
            "dark" -> true
            "light" -> false
            "system" -> {
                // 使用系统主题
                // The mask keeps only the night bits of uiMode. Any theme value other than
                // dark, light or system is drawn as light.
                val nightModeFlags = context.resources.configuration.uiMode and 
                    android.content.res.Configuration.UI_MODE_NIGHT_MASK
                nightModeFlags == android.content.res.Configuration.UI_MODE_NIGHT_YES
            }
            else -> false
        }
        
        // 检查今天是否有记录
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            .format(Date())
        // && binds tighter than ||, so the rule is: the date equals today and either hasContent is
        // true or a non-empty, non-default image name is stored. Example: date is today,
        // hasContent false, image emo_item_default gives false, so the default image shows and a
        // tap opens the selector. The stored date must use the same yyyy-MM-dd form to match, and
        // the empty default never matches.
        val hasTodayRecord = moodDate == today && (hasContent || moodImageName.isNotEmpty() && moodImageName != "emo_item_default")
        
        // 创建 RemoteViews - 使用小组件布局
        val views = RemoteViews(context.packageName, R.layout.widget_mood_small)
        
        // 根据主题设置 Widget 背景和样式
        val backgroundColor = if (isDarkMode) {
            android.graphics.Color.parseColor("#1F1E1E") // 暗黑模式：#1F1E1E
        } else {
            android.graphics.Color.parseColor("#FAF8F7") // 白天模式：#FAF8F7
        }
        views.setInt(R.id.widget_container, "setBackgroundColor", backgroundColor)
        
        // 根据主题设置边框颜色
        val borderRes = if (isDarkMode) {
            R.drawable.widgets_small_border_dark 
        } else {
            R.drawable.widgets_small_border_light
        }
        views.setImageViewResource(R.id.widget_border, borderRes)
        
        // 根据是否有今日记录显示不同内容
        val moodEmoji = if (hasTodayRecord) {
            // 根据图片名称获取对应的 drawable 资源
            getDrawableResourceByName(context, moodImageName)
        } else {
            // 没有记录时显示默认图
            R.drawable.emo_item_default
        }
        
        // 设置心情icon
        views.setImageViewResource(R.id.widget_mood_emoji, moodEmoji)
        
        // 设置文字背景容器图片
        val textBgRes = if (isDarkMode) {
            R.drawable.widgets_small_img1_dark
        } else {
            R.drawable.widgets_small_img1_light
        }
        views.setImageViewResource(R.id.widget_text_bg, textBgRes)
        
        // 根据主题设置文字颜色
        val moodTextColor = if (isDarkMode) {
            android.graphics.Color.WHITE // 暗黑模式：白色字体
        } else {
            android.graphics.Color.parseColor("#1F1E1E") // 白天模式：#1F1E1E 字体
        }
        views.setTextColor(R.id.widget_mood_text, moodTextColor)
        
        // 应用名称颜色（与心情文字相同）
        views.setTextColor(R.id.widget_app_name, moodTextColor)
        
        // 国际化支持：使用字符串资源
        views.setTextViewText(R.id.widget_mood_text, context.getString(R.string.widget_today_mood))
        // Both texts come from string resources, so they follow the device language and do not
        // change with the stored mood.
        views.setTextViewText(R.id.widget_app_name, context.getString(R.string.widget_app_title))

        // 创建 Intent 来打开应用的心情选择弹窗
        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK lets the activity start from the widget's non-activity context; CLEAR_TOP
            // removes activities above an existing MainActivity, and the intent then arrives
            // through onCreate or onNewIntent, both of which call handleIntent.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            
            // 如果没有记录，添加特殊标记，直接打开心情选择弹窗
            if (!hasTodayRecord) {
                // Only this branch sets the action and the extra, and handleIntent needs both to
                // open the selector.
                action = ACTION_OPEN_MOOD_SELECTOR
                putExtra("open_mood_selector", true)
            }
        }

        // Using appWidgetId as the request code gives each instance its own PendingIntent; intents
        // that differ only in extras would otherwise match, and FLAG_UPDATE_CURRENT would
        // overwrite one instance's intent with another's. FLAG_IMMUTABLE stops the sender's
        // receiver from filling in or changing the intent.
        val pendingIntent = PendingIntent.getActivity(
            context,
            appWidgetId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // 设置小组件点击事件
        views.setOnClickPendingIntent(R.id.widget_container, pendingIntent)

        // 更新 Widget
        try {
            // Only this push is guarded; a failure here is logged and not rethrown, so onUpdate
            // moves on to the next id.
            appWidgetManager.updateAppWidget(appWidgetId, views)
            Log.d("MoodWidget", "Widget updated: themeMode=$themeMode, dark=$isDarkMode, hasToday=$hasTodayRecord, image=$moodImageName")
        } catch (e: Exception) {
            Log.e("MoodWidget", "Failed to update widget", e)
        }
    }

    /**
     * 根据图片名称获取 drawable 资源 ID
     */
    private fun getDrawableResourceByName(context: Context, name: String): Int {
        return try {
            // getIdentifier returns 0 when no drawable has that name, so an unknown image name
            // shows the default image instead of failing in setImageViewResource.
            val resourceId = context.resources.getIdentifier(
                name,
                "drawable",
                context.packageName
            )
            
            // 如果找到资源，返回；否则返回默认资源
            if (resourceId != 0) {
                Log.d("MoodWidget", "Found resource: $name -> $resourceId")
                resourceId
            } else {
                Log.w("MoodWidget", "Resource not found: $name, using default")
                R.drawable.emo_item_default
            }
        } catch (e: Exception) {
            Log.e("MoodWidget", "Error getting resource: $name", e)
            R.drawable.emo_item_default
        }
    }
}
