/*
 * Holds app-wide flags and one shared progress dialog. The view models hide that dialog in their
 * finally blocks once a request ends.
 */
package com.lanlenor.pabs.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.view.inputmethod.InputMethodManager

object Utils {
    var defaultEventFlag = false
    var isRoute = 0

    private var progressDialog: ProgressDialog? = null

    /** Shows one modal progress dialog: one already shown is replaced, never stacked. */
    fun showProgressDialog(context: Context, message: String) {
        // Hiding first dismisses the dialog from an earlier call instead of leaving it on screen
        // behind the new one.
        hideProgressDialog()
        progressDialog = ProgressDialog(context).apply {
            setMessage(message)
            setCancelable(false)
            show()
        }
    }

    fun hideProgressDialog() {
        progressDialog?.let { if (it.isShowing) it.dismiss() }
        // Cleared even when the dialog is not showing, so a second hide does nothing.
        progressDialog = null
    }

    fun hideSoftKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }
}
