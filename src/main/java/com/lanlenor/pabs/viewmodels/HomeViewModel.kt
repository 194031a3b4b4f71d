/*
 * Registers the device with the server and records success in preferences under is_added_device.
 * The caller supplies the coroutine. The shared progress dialog is hidden however the call ends,
 * and errors reach only the log, tagged with screenName.
 */
package com.lanlenor.pabs.viewmodels

import android.content.Context
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.ViewModel
import com.lanlenor.libs.Utils.MySharedPref
import com.lanlenor.pabs.repository.AppRepository
import com.lanlenor.pabs.utils.MyConstants
import com.lanlenor.pabs.utils.Utils

class HomeViewModel(private val repository: AppRepository) : ViewModel() {

    /** Registers this device; is_added_device stays false on failure, so a later launch tries again. */
    suspend fun addDevice(context: Context, screenName: String) {
        try {
            // ANDROID_ID can be null, and ApiService then leaves device_id out of the form.
            // ServerJobsTest expects the server to refuse such a registration.
            val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            val response = repository.addDevice(deviceId, MyConstants.userId, MyConstants.token)
            if (response.status == 1) {
                MySharedPref.setBoolean(context, "is_added_device", true)
            } else {
                Log.e(screenName, "addDevice: ${response.message}")
            }
        } catch (e: Exception) {
            Log.e(screenName, "addDevice: $e")
        } finally {
            Utils.hideProgressDialog()
        }
    }
}
