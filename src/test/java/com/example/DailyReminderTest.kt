/*
 * Checks the daily reminder end to end under Robolectric. Launching the main activity must
 * schedule exactly one repeating daily alarm. Delivering that alarm's intent to the receiver must
 * post a notification carrying the body text synced from the backend. The receiver must also
 * choose between streak texts and the daily defaults from the streak stored in shared preferences.
 * Both tests read posted notifications through the notification manager's shadow.
 */
package com.example

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ActivityScenario
import com.example.service.DailyReminderReceiver
import com.example.ui.util.AdMobManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The daily reminder: scheduled on start, and the texts its notification carries.
 */
@RunWith(RobolectricTestRunner::class)
class DailyReminderTest {
    private val stub = StubBackendRule()
    private val compose = appComposeRule()

    /**
     * The stub rule wraps the compose rule, so the stub's setup runs before the compose rule's and
     * its teardown runs after it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * A getter, so each read sees the notifications posted up to that moment rather than a list
     * captured when the test began.
     */
    private val notifications get() = shadowOf(stub.context.getSystemService(NotificationManager::class.java)).allNotifications

    private fun fireReminder() = DailyReminderReceiver().onReceive(stub.context, Intent(stub.context, DailyReminderReceiver::class.java))

    @Test
    fun startSchedulesTheReminderWhichPostsTheSyncedTexts() {
        stub.backend.adSettings["notif_daily_body"] = "Ten questions before dinner."
        // The config is reset to a default response before launch, so the wait below is met by the
        // value the launch syncs rather than by one left from an earlier test.
        AdMobManager.updateConfig(com.example.data.model.AdConfigResponse())
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(10_000) { AdMobManager.config?.notifDailyBody == "Ten questions before dinner." }

        // single() fails if start scheduled no alarm or more than one, and the interval must be
        // exactly one day.
        val alarm = shadowOf(stub.context.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        val intent = shadowOf(alarm.operation).savedIntent
        DailyReminderReceiver().onReceive(stub.context, intent)

        val posted = notifications.single()
        assertEquals("Ten questions before dinner.", posted.extras.getString(NotificationCompat.EXTRA_TEXT))
    }

    @Test
    fun aStreakNotYetExtendedTodayGetsTheStreakTextsElseTheDailyDefaults() {
        // A 3-day streak last active yesterday is alive but not yet extended today, so the first
        // reminder titles it by its day count.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        stub.context.getSharedPreferences("solotutes_streak_prefs", Context.MODE_PRIVATE).edit()
            .putInt("streak_days", 3)
            .putString("last_active_date", SimpleDateFormat("yyyy-MM-dd", Locale.US).format(yesterday.time))
            .commit()
        fireReminder()
        assertEquals("Keep your 3-day streak alive!", notifications.last().extras.getString(NotificationCompat.EXTRA_TITLE))

        // Once a question is attempted today the streak counts as extended, and the next reminder
        // falls back to the daily default title.
        com.example.data.local.DailyStreakManager.getInstance(stub.context).recordQuestionAttempted()
        fireReminder()
        assertTrue(notifications.last().extras.getString(NotificationCompat.EXTRA_TITLE)!!.startsWith("Time for today"))
    }
}
