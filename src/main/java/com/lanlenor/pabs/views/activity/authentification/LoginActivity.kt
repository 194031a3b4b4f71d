/*
 * An activity with no members; the drawer's sign row opens it when signed out.
 */
package com.lanlenor.pabs.views.activity.authentification

import androidx.appcompat.app.AppCompatActivity

class LoginActivity : AppCompatActivity()
