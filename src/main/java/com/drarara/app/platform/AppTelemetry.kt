/*
 * Sends a fixed set of analytics events through Firebase Analytics and records non-fatal errors
 * through Crashlytics. initialize must run first, because it sets up the default FirebaseApp and
 * stores the analytics instance. Until then every analytics?.logEvent call silently does nothing.
 * Most event methods check their string inputs against the private allow-lists or cut them to a
 * length cap before building the Bundle. They return without logging when a required value is not
 * allowed. Crashlytics is fetched fresh in each call rather than held in a field.
 */
package com.drarara.app.platform

import android.content.Context
import android.os.Bundle

import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.drarara.app.model.RecommendationSignal

object AppTelemetry {
    /**
     * Null until initialize runs, and every event method reads it with ?., so events before that
     * point are dropped.
     */
    private var analytics: FirebaseAnalytics? = null

    fun initialize(context: Context) {
        // The default FirebaseApp, from the google_app_id etc. resource strings (none without them).
        FirebaseApp.initializeApp(context.applicationContext)
        analytics = FirebaseAnalytics.getInstance(context.applicationContext)
        // Enables collection and tags every crash report with fixed build_type and version_name
        // keys.
        FirebaseCrashlytics.getInstance().apply {
            setCrashlyticsCollectionEnabled(true)
            setCustomKey("build_type", "release")
            setCustomKey("version_name", "1.1.0-beta")
        }
    }

    fun appOpened() {
        analytics?.logEvent("app_open", null)
    }

    fun authSucceeded(flow: String, accountType: String) {
        // Only the two known flows are logged: login keeps the name login, signup becomes sign_up,
        // and anything else returns early.
        if (flow !in setOf("login", "signup")) return
        analytics?.logEvent(
            if (flow == "login") "login" else "sign_up",
            Bundle().apply {
                putString("method", "firebase")
                // Caps the account type at 24 characters, so a 30-character value keeps only its
                // first 24.
                putString("account_type", accountType.take(24))
            },
        )
    }

    fun screenViewed(destination: String) {
        // Unknown destinations return before logging, so only names in ALLOWED_SCREENS ever reach
        // analytics.
        val safeDestination = destination.takeIf { it in ALLOWED_SCREENS } ?: return
        analytics?.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            Bundle().apply {
                putString(FirebaseAnalytics.Param.SCREEN_NAME, safeDestination)
                putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Meet4NeedApp")
            },
        )
    }

    fun contentPublished(contentType: String, mediaType: String, clubScoped: Boolean) {
        val safeType = contentType.takeIf { it in ALLOWED_CONTENT_TYPES } ?: return
        // An unknown media type falls back to none and the event is still sent, unlike an unknown
        // content type, which drops it.
        val safeMedia = mediaType.takeIf { it in ALLOWED_MEDIA_TYPES } ?: "none"
        analytics?.logEvent(
            "content_published",
            Bundle().apply {
                putString("content_type", safeType)
                putString("media_type", safeMedia)
                // The boolean is stored as 1 or 0 with putLong.
                putLong("club_scoped", if (clubScoped) 1L else 0L)
            },
        )
    }

    fun recommendationSignal(signal: RecommendationSignal) {
        analytics?.logEvent(
            "recommendation_signal",
            Bundle().apply {
                putString("action", signal.action.firestoreValue)
                putString("content_type", signal.contentType.take(40))
                putLong("signal_value", signal.signalValue.toLong())
            },
        )
    }

    fun searchCompleted(resultCount: Int) {
        // Negative counts are clamped, so -3 is logged as 0.
        simpleEvent("search_completed", "result_count", resultCount.coerceAtLeast(0).toLong())
    }

    fun flashViewed() = simpleEvent("flash_view", "viewed", 1L)

    fun mediaUploadCompleted(mediaType: String) {
        // Here an unknown media type drops the whole event instead of falling back to none.
        val safe = mediaType.takeIf { it in ALLOWED_MEDIA_TYPES } ?: return
        analytics?.logEvent("media_upload_completed", Bundle().apply { putString("media_type", safe) })
    }

    fun businessOpened() = simpleEvent("business_open", "opened", 1L)

    fun messageStarted(kind: String) {
        // Only direct and business conversations are logged; any other kind returns early.
        if (kind !in setOf("direct", "business")) return
        analytics?.logEvent("message_started", Bundle().apply { putString("conversation_type", kind) })
    }

    fun directionsOpened(contentType: String) {
        // Has no allow-list; the content type is only cut to 40 characters.
        analytics?.logEvent("directions_opened", Bundle().apply { putString("content_type", contentType.take(40)) })
    }

    fun recordNonFatal(area: String, error: Throwable) {
        FirebaseCrashlytics.getInstance().apply {
            // The key is set before recordException so this report carries the failing area,
            // capped at 40 characters.
            setCustomKey("failure_area", area.take(40))
            recordException(error)
        }
    }

    /**
     * Shared path for events that carry a single Long parameter.
     */
    private fun simpleEvent(name: String, key: String, value: Long) {
        analytics?.logEvent(name, Bundle().apply { putLong(key, value) })
    }

    /**
     * Allow-lists that decide which screen, content and media values may be logged.
     */
    private val ALLOWED_SCREENS = setOf("home", "explore", "messages", "citys_new", "profile", "clubs", "club_content", "events", "requests", "create_post")
    private val ALLOWED_CONTENT_TYPES = setOf("flash", "post", "need", "event", "club_post", "club_event")
    private val ALLOWED_MEDIA_TYPES = setOf("none", "image", "video", "audio")
}
