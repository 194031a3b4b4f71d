/*
 * An AppCompatActivity subclass that declares no members of its own.
 */
package com.lanlenor.pabs.views.activity.singleleague

import androidx.appcompat.app.AppCompatActivity

class HistoryActivity : AppCompatActivity()
