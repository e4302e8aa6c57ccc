package com.drarara.app.platform

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.toShareText

object LocalMomentShareHelper {
    /**
     * Opens the system share sheet with the moment's share text. False when no app can take it.
     */
    fun share(context: Context, moment: LocalMoment): Boolean {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, moment.toShareText())
        }
        val chooser = Intent.createChooser(send, "Share moment").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(chooser)
            true
        } catch (error: ActivityNotFoundException) {
            false
        }
    }
}
