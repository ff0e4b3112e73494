/*
 * Tests MoodWidgetProvider's home-screen widget by writing the SharedPreferences the Dart side
 * writes, placing widgets with Robolectric's shadow AppWidgetManager and reading back the views
 * last set on them. Each test triggers a redraw in one of three ways: the widget channel's
 * updateWidget, a direct MoodWidgetProvider.updateWidget(app) call, or a system broadcast.
 * assertTheme checks the background colour, the border and text-background drawables and both text
 * colours against the light or dark palette.
 */
package com.melnetro.mood.journal

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MoodWidgetProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * Formatted like mood_date, so passing today marks the record as today's.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    /** Writes HomeWidgetPreferences as the Dart side does. */
    private fun dartWrites(theme: String, date: String = "", image: String = "emo_item_default", hasContent: Boolean = false) {
        // The defaults describe no record for today, since an empty date never equals today;
        // commit returns after the write, so the next redraw reads these values.
        app.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE).edit()
            .putString("app_theme_mode", theme).putString("mood_date", date)
            .putString("mood_image_name", image).putBoolean("has_content", hasContent).commit()
    }

    /**
     * Placing inflates widget_mood_small and draws it from the current preferences, so a test can
     * assert right after place() without a redraw.
     */
    private fun place() = widgets.createWidget(MoodWidgetProvider::class.java, R.layout.widget_mood_small)

    private fun <T : View> view(widgetId: Int, viewId: Int) = widgets.getViewFor(widgetId).findViewById<T>(viewId)!!

    /**
     * Drawables compare by the resource id the ImageView was set from.
     */
    private fun image(widgetId: Int, viewId: Int) = shadowOf(view<ImageView>(widgetId, viewId).drawable).createdFromResId

    private fun text(widgetId: Int, viewId: Int) = view<TextView>(widgetId, viewId)

    private fun assertTheme(widgetId: Int, dark: Boolean) {
        val background = view<View>(widgetId, R.id.widget_container).background as ColorDrawable
        assertEquals(Color.parseColor(if (dark) "#1F1E1E" else "#FAF8F7"), background.color)
        assertEquals(if (dark) R.drawable.widgets_small_border_dark else R.drawable.widgets_small_border_light, image(widgetId, R.id.widget_border))
        assertEquals(if (dark) R.drawable.widgets_small_img1_dark else R.drawable.widgets_small_img1_light, image(widgetId, R.id.widget_text_bg))
        val textColor = if (dark) Color.WHITE else Color.parseColor("#1F1E1E")
        assertEquals(textColor, text(widgetId, R.id.widget_mood_text).currentTextColor)
        assertEquals(textColor, text(widgetId, R.id.widget_app_name).currentTextColor)
    }

    @Test
    fun dartUpdateWidgetRedrawsEveryPlacedWidget() {
        // Light is written before placing and dark after, so a dark result on both widgets can
        // only come from the updateWidget call.
        dartWrites("light")
        val placed = listOf(place(), place())
        dartWrites("dark")
        val dart = dartOf(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        val reply = dart.invokeFromDart(WIDGET_CHANNEL, "updateWidget")
        assertEquals(true, reply.value)
        placed.forEach { assertTheme(it, dark = true) }
    }

    @Test
    fun moodImageShowsOnlyForTodaysRecordWithAKnownName() {
        // has_content is false here, yet the image shows, so the image follows the date and the
        // name only.
        dartWrites("light", today, "emo_item_good")
        val widgetId = place()
        assertEquals(R.drawable.emo_item_good, image(widgetId, R.id.widget_mood_emoji))
        assertEquals(app.getString(R.string.widget_today_mood), text(widgetId, R.id.widget_mood_text).text)
        assertEquals(app.getString(R.string.widget_app_title), text(widgetId, R.id.widget_app_name).text)

        // An old date, or today with a name that has no drawable, falls back to emo_item_default
        // even when has_content is true.
        for ((date, image) in listOf("2000-01-01" to "emo_item_good", today to "emo_item_unknown")) {
            dartWrites("light", date, image, hasContent = true)
            MoodWidgetProvider.updateWidget(app)
            assertEquals(R.drawable.emo_item_default, image(widgetId, R.id.widget_mood_emoji))
        }
    }

    @Test
    fun themeComesFromTheAppModeOrTheSystemNightMode() {
        dartWrites("dark")
        val widgetId = place()
        assertTheme(widgetId, dark = true)
        dartWrites("light")
        MoodWidgetProvider.updateWidget(app)
        assertTheme(widgetId, dark = false)

        // In system mode the theme follows the night qualifier that setQualifiers sets on the
        // current configuration.
        dartWrites("system")
        RuntimeEnvironment.setQualifiers("+night")
        MoodWidgetProvider.updateWidget(app)
        assertTheme(widgetId, dark = true)
        RuntimeEnvironment.setQualifiers("+notnight")
        MoodWidgetProvider.updateWidget(app)
        assertTheme(widgetId, dark = false)
    }

    @Test
    fun tapOpensTheMoodSelectorOnlyWithoutARecordToday() {
        dartWrites("light")
        val widgetId = place()
        view<View>(widgetId, R.id.widget_container).performClick()
        // nextStartedActivity takes the intent the click started; starting MainActivity with it
        // sends openMoodSelector after the 200 ms delay.
        val tap = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        val dart = dartOf(Robolectric.buildActivity(MainActivity::class.java, tap).setup().get())
        idleMainLooper(200)
        assertEquals(listOf("openMoodSelector"), dart.sentToDart(WIDGET_CHANNEL))

        // Today's date with has_content true counts as a record, so the tap opens MainActivity
        // with no action and no extra.
        dartWrites("light", today, "emo_item_good", hasContent = true)
        MoodWidgetProvider.updateWidget(app)
        view<View>(widgetId, R.id.widget_container).performClick()
        val plainTap = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, plainTap.component!!.className)
        assertNull(plainTap.action)
        assertFalse(plainTap.hasExtra("open_mood_selector"))
    }

    @Test
    fun manifestBroadcastsRedrawThePlacedWidgets() {
        dartWrites("light")
        val widgetId = place()
        dartWrites("dark")
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId)))
        // Robolectric delivers broadcasts on the main looper, so it must be idled before the
        // widget shows the redraw.
        idleMainLooper(0)
        assertTheme(widgetId, dark = true)
        dartWrites("light")
        // A configuration change also redraws, picking up the light mode written just before.
        app.sendBroadcast(Intent(Intent.ACTION_CONFIGURATION_CHANGED))
        idleMainLooper(0)
        assertTheme(widgetId, dark = false)
    }
}
