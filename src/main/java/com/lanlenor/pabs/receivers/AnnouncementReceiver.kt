package com.lanlenor.pabs.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** The target of ViewEventMapActivity's announcement alarm; the app gives a tick no work yet. */
class AnnouncementReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}
}
