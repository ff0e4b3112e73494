/*
 * Launches MainActivity under Robolectric and plays the Dart side of its method channels through
 * the engine's messenger. invokeFromDart calls a method and returns the Reply, and sentToDart
 * lists what the activity invoked toward Dart. The channel names, dartOf and idleMainLooper are
 * top-level so that MoodWidgetProviderTest, in the same package, reuses them. dartOf needs an
 * activity whose onCreate has run, since the engine is created there.
 */
package com.melnetro.mood.journal

import android.app.Activity
import android.content.Intent
import android.os.Looper
import io.flutter.embedding.android.FlutterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

const val WIDGET_CHANNEL = "com.melnetro.mood.journal/widget"
const val API_CONFIG_CHANNEL = "com.melnetro.mood.journal/api_config"
const val CHANNEL_INFO_CHANNEL = "com.melnetro.mood.journal/channel_info"

fun dartOf(activity: FlutterActivity) = activity.flutterEngine.dartExecutor.binaryMessenger

/**
 * Advances Robolectric's paused main looper and runs each task due by then, so a post delayed 200
 * ms runs after 199 plus 1.
 */
fun idleMainLooper(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun startFromLauncher(): MainActivity {
        // Fails unless the manifest declares a launcher activity, and the next line requires it to
        // be MainActivity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    }

    @Test
    fun launcherStartsMainActivityWithItsThreeChannels() {
        val dart = dartOf(startFromLauncher())
        for (channel in listOf(WIDGET_CHANNEL, API_CONFIG_CHANNEL, CHANNEL_INFO_CHANNEL)) {
            // An unknown method answering notImplemented proves a handler is registered, since a
            // channel without one leaves kind null.
            assertEquals("notImplemented", dart.invokeFromDart(channel, "noSuchMethod").kind)
        }
    }

    @Test
    fun apiConfigChannelAnswersTheReleaseConfigAndTheDevUrl() {
        val dart = dartOf(startFromLauncher())
        val config = dart.invokeFromDart(API_CONFIG_CHANNEL, "getApiConfig").value as Map<*, *>
        val baseUrl = config["baseUrl"] as String
        // The activity answers with the release base URL, and fullUrl, host and protocol must
        // relate to it exactly as ApiConfigManager's getters do.
        assertEquals(ApiConfigManager.getApiBaseUrl(false), baseUrl)
        assertEquals("$baseUrl/api/v1", config["fullUrl"])
        assertEquals(baseUrl, "https://${config["host"]}")
        assertEquals("https", config["protocol"])
        assertEquals(false, config["isDebug"])
        assertEquals(ApiConfigManager.getDevApiUrl(), dart.invokeFromDart(API_CONFIG_CHANNEL, "getDevApiUrl").value)
    }

    @Test
    fun channelInfoAnswersTheManifestChannel() {
        val reply = dartOf(startFromLauncher()).invokeFromDart(CHANNEL_INFO_CHANNEL, "getChannel")
        assertEquals("success", reply.kind)
        // The CHANNEL meta-data that ChannelUtil reads must equal the build flavor name.
        assertEquals(BuildConfig.FLAVOR, reply.value)
    }

    @Test
    fun openMoodSelectorReachesDart200msAfterCreateOrNewIntentWithTheExtraOnly() {
        val selector = Intent(MoodWidgetProvider.ACTION_OPEN_MOOD_SELECTOR).putExtra("open_mood_selector", true)
        val controller = Robolectric.buildActivity(MainActivity::class.java, selector).setup()
        val sent = dartOf(controller.get()).sentToDart(WIDGET_CHANNEL)
        // sent is the messenger's live list, so it fills in place; empty at 199 ms and filled at
        // 200 ms shows a 200 ms delay after creation.
        idleMainLooper(199)
        assertEquals(emptyList<String>(), sent)
        idleMainLooper(1)
        assertEquals(listOf("openMoodSelector"), sent)

        // The action alone and the extra alone each send nothing; only the full selector intent
        // sends again through onNewIntent.
        controller.newIntent(Intent(MoodWidgetProvider.ACTION_OPEN_MOOD_SELECTOR))
        controller.newIntent(Intent(Intent.ACTION_MAIN).putExtra("open_mood_selector", true))
        idleMainLooper(200)
        assertEquals(1, sent.size)
        controller.newIntent(selector)
        idleMainLooper(200)
        assertEquals(2, sent.size)
    }

    @Test
    fun weChatReturnStartsWXEntryActivityFromTheManifest() {
        val intent = Intent().setClassName(BuildConfig.APPLICATION_ID, "${BuildConfig.APPLICATION_ID}.wxapi.WXEntryActivity")
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        // Exported so another app can start it; it is then loaded by its manifest name and must be
        // a FlutterActivity with an engine.
        assertTrue(info.exported)
        val activityClass = Class.forName(info.name).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get() as FlutterActivity
        assertNotNull(activity.flutterEngine)
    }
}
