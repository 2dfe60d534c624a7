/*
 * Feeds two settings payloads to SettingsManager.applySettings and checks the in-memory switches
 * and also the values persisted through SharePrefHelper. The second payload is empty, which shows
 * that the checked switches are reset to their defaults on each apply rather than kept from the
 * one before.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.utils.SharePrefHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsManagerTest {

    /**
     * This is a getter, so each use fetches the current SharePrefHelper instance.
     */
    private val prefs get() = SharePrefHelper.getInstance()

    @Test
    fun settingsTurnSwitchesOnAndOffAndPersistThem() {
        // local_push_config is JSON held in a string, while excitation_ad_preload_config is an
        // object; both forms are read.
        SettingsManager.applySettings(JSONObject("""{"settings":{"is_gold_pendant":false,"enable_prerender":true,
            "local_push_config":"{\"enable\":true}","excitation_ad_preload_config":{"network_type":"wifi"}},
            "pop_config":{"dialog_close_count_down":-5,"dialog_close_type":5}}"""))
        assertFalse(SettingsManager.isGoldPendantEnabled)
        assertTrue(SettingsManager.isPrerenderEnabled)
        assertTrue(SettingsManager.getIsLocalPushEnabled())
        // Preload on Wi-Fi only: refused off Wi-Fi.
        assertTrue(SettingsManager.isExcitationAdEnable(true))
        assertFalse(SettingsManager.isExcitationAdEnable(false))
        // A negative count-down of -5 and a close type of 5 both come back as 0.
        assertEquals(listOf(0, 0), listOf(SettingsManager.dialogCloseCountDown, SettingsManager.dialogCloseType))
        // Each getPref default is the opposite of the expected value, so the assert passes only if
        // the value was really written.
        assertFalse(prefs.getPref("is_gold_pendant", true))
        assertTrue(prefs.getPref("enable_prerender", false))

        // Keys left out of the next payload fall back to their defaults, stored too.
        SettingsManager.applySettings(JSONObject("""{"settings":{}}"""))
        assertTrue(SettingsManager.isGoldPendantEnabled)
        assertFalse(SettingsManager.isPrerenderEnabled)
        assertFalse(SettingsManager.getIsLocalPushEnabled())
        assertTrue(prefs.getPref("is_gold_pendant", false))
        assertFalse(prefs.getPref("enable_prerender", true))
    }
}
