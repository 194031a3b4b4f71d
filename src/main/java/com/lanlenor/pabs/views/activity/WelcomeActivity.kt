/*
 * An activity with no members; sign-out starts it as a new, cleared task.
 */
package com.lanlenor.pabs.views.activity

import androidx.appcompat.app.AppCompatActivity

class WelcomeActivity : AppCompatActivity()
