/*
 * Checks that ApiConfigManager's getters describe one consistent https endpoint for each build
 * type, and that printConfig logs only in debug. Robolectric's ShadowLog captures android.util.Log
 * output, so the test reads what was logged under the ApiConfigManager tag.
 */
package com.melnetro.mood.journal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ApiConfigManagerTest {

    @Test
    fun debugAndReleaseEachGiveConsistentUrls() {
        for (isDebug in listOf(true, false)) {
            val baseUrl = ApiConfigManager.getApiBaseUrl(isDebug)
            val host = ApiConfigManager.getHost(isDebug)
            assertEquals("$baseUrl/api/v1", ApiConfigManager.getFullApiUrl(isDebug))
            assertEquals(baseUrl, "https://$host")
            assertTrue(host.contains('.') && !host.contains('/'))
            assertEquals("https", ApiConfigManager.getProtocol(isDebug))
        }
        // Debug and release must point at different servers.
        assertNotEquals(ApiConfigManager.getApiBaseUrl(true), ApiConfigManager.getApiBaseUrl(false))
    }

    @Test
    fun printConfigLogsOnlyForDebug() {
        // Release runs first because logs pile up within a test, so an empty list here proves
        // release wrote nothing before debug adds entries.
        ApiConfigManager.printConfig(false)
        assertTrue(ShadowLog.getLogsForTag("ApiConfigManager").isEmpty())
        ApiConfigManager.printConfig(true)
        assertFalse(ShadowLog.getLogsForTag("ApiConfigManager").isEmpty())
    }
}
