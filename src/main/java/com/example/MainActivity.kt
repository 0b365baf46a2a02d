/*
 * Sets up the app's single activity: it builds a dependency container, installs a process-wide
 * Coil image loader that reuses the container's HTTP client, calls ad and reminder setup, then
 * renders the Compose UI. At the same time, a coroutine tied to the activity lifecycle fetches
 * remote config, passes it to the ad manager, stores non-blank notification texts and, if
 * maintenance is flagged, sets a Compose state field. Setting that field recomposes the content
 * and shows a dismissible dialog over the app. The container must exist before the image loader
 * and the UI read it.
 */
package com.example

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.ImageLoader
import coil.disk.DiskCache
import com.example.service.DailyReminderScheduler
import com.example.ui.navigation.SoloTutesApp
import com.example.ui.theme.SoloTutesTheme
import com.example.ui.theme.soloBackground
import com.example.ui.util.AdMobManager
import kotlinx.coroutines.launch

/**
 * Main host entry point for the SoloTutes Android Application.
 */
class MainActivity : ComponentActivity() {

    /**
     * Assigned first thing in onCreate; any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appContainer: SoloTutesAppContainer
    /**
     * Compose snapshot state: null means no dialog, and any text shows one. It lives on the
     * activity instance, so recreation resets it to null and the sync runs again.
     */
    private var maintenanceAlertMessage by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Initialize the lightweight DI container
        appContainer = SoloTutesAppContainer(this)

        // Activate edge-to-edge layout
        enableEdgeToEdge()

        // Configure the global Coil image loader with a disk cache
        val imageLoader = ImageLoader.Builder(this)
            .okHttpClient { appContainer.apiClient.okHttpClient }
            .diskCache {
                // Cache files sit under the app's cache directory, capped at 100 * 1024 * 1024 =
                // 104,857,600 bytes.
                DiskCache.Builder()
                    .directory(this.cacheDir.resolve("solotutes_image_cache"))
                    .maxSizeBytes(100 * 1024 * 1024) // 100 MB image cache
                    .build()
            }
            .crossfade(true)
            .build()
        // Replaces the global loader before setContent, so every image loaded in the UI uses this
        // client and cache.
        Coil.setImageLoader(imageLoader)

        // Initialize ads
        AdMobManager.initialize(this)

        // Schedule daily reminder
        DailyReminderScheduler.scheduleDailyReminder(this)

        // Sync remote ad config and maintenance state from the backend without blocking
        lifecycleScope.launch {
            try {
                // Runs in lifecycleScope, so the request is cancelled if the activity is destroyed
                // first.
                val config = appContainer.apiClient.apiService.getAdConfig()
                AdMobManager.updateConfig(config)

                // Save remote notification texts
                val notifPrefs = getSharedPreferences("solotutes_notif_config", MODE_PRIVATE).edit()
                // A null or blank remote value skips the put, which leaves any previously stored
                // text in place.
                config.notifStreakTitle?.let { if (it.isNotBlank()) notifPrefs.putString("notif_streak_title", it) }
                config.notifStreakBody?.let { if (it.isNotBlank()) notifPrefs.putString("notif_streak_body", it) }
                config.notifDailyTitle?.let { if (it.isNotBlank()) notifPrefs.putString("notif_daily_title", it) }
                config.notifDailyBody?.let { if (it.isNotBlank()) notifPrefs.putString("notif_daily_body", it) }
                // Nothing written above reaches the preferences until this asynchronous apply.
                notifPrefs.apply()
                // The flag only ever sets a message here and never clears it. A null message falls
                // back to the default text.
                if (config.maintenanceMode) {
                    maintenanceAlertMessage = config.message ?: "SoloTutes services are currently undergoing maintenance. Please try again shortly."
                }
            } catch (e: Exception) {
                // Any failure is logged and swallowed, so the UI still loads and no maintenance
                // dialog appears.
                Log.w("MainActivity", "Remote ad/notif config sync failed: ${e.message}")
            }
        }

        setContent {
            SoloTutesTheme {
                // Request Push Notification Permission for Android 13+
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    // The result is only logged; a denial changes nothing else.
                    val permissionLauncher = androidx.activity.compose.rememberLauncherForActivityResult(
                        contract = androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
                        onResult = { isGranted ->
                            android.util.Log.d("SoloTutesFCM", "Notification permission granted: $isGranted")
                        }
                    )
                    // Keyed on Unit, so the request fires once per composition entry, not on every
                    // recomposition.
                    LaunchedEffect(Unit) {
                        permissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
                    }
                }

                // Full-screen background surface hosting the app
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = soloBackground
                ) {
                    SoloTutesApp(container = appContainer)
                }

                // Maintenance alert dialog
                val alertMsg = maintenanceAlertMessage
                // The local copy gives a stable non-null value for the text lambda. Both dismissal
                // paths set the state to null, which removes the dialog.
                if (alertMsg != null) {
                    androidx.compose.material3.AlertDialog(
                        onDismissRequest = { maintenanceAlertMessage = null },
                        confirmButton = {
                            Button(onClick = { maintenanceAlertMessage = null }) { Text("Got it") }
                        },
                        title = { Text("Service Maintenance") },
                        text = { Text(alertMsg) }
                    )
                }
            }
        }
    }
}
