/*
 * Loads an event's detail and toggles its favourite mark, both through request. request runs the
 * call, hides the progress dialog, and either passes a status-1 answer on or logs and toasts an
 * error. getEventDetail posts into the shared eventDetailList, so observers see every later load.
 * addFavourite launches on the main thread itself and returns a fresh LiveData per call, which
 * gets a value only on success.
 */
package com.lanlenor.pabs.viewmodels

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lanlenor.pabs.R
import com.lanlenor.pabs.model.ApiResponse
import com.lanlenor.pabs.model.EventDetailModel
import com.lanlenor.pabs.repository.AppRepository
import com.lanlenor.pabs.utils.Coroutines
import com.lanlenor.pabs.utils.MyConstants
import com.lanlenor.pabs.utils.Utils

class ViewEventMapViewModel(private val repository: AppRepository) : ViewModel() {
    /**
     * Set only on success, so a failed load leaves the previous list in place.
     */
    val eventDetailList = MutableLiveData<ArrayList<EventDetailModel>>()

    /** Asks for the event with this user's token, so that favorite is this user's. */
    suspend fun getEventDetail(
        context: Context,
        eventId: String,
        screenName: String
    ): MutableLiveData<ArrayList<EventDetailModel>> {
        request(context, screenName, { repository.getEventDetail(eventId, MyConstants.token) }) {
            // postValue works from any thread, so this is correct whichever dispatcher the
            // caller's coroutine runs on.
            eventDetailList.postValue(it.data)
        }
        return eventDetailList
    }

    fun addFavourite(
        context: Context,
        eventId: String,
        token: String,
        screenName: String
    ): LiveData<ApiResponse<Boolean>> {
        val result = MutableLiveData<ApiResponse<Boolean>>()
        Coroutines.main {
            // setValue is allowed here because Coroutines.main runs on the main thread.
            request(context, screenName, { repository.addFavourite(eventId, token) }) { result.value = it }
        }
        return result
    }

    /**
     * Hands an answer of status 1 to onSuccess; else toasts the server's message, or a network
     * error. The progress dialog is hidden either way.
     */
    private suspend fun <T> request(
        context: Context,
        screenName: String,
        call: suspend () -> ApiResponse<T>,
        onSuccess: (ApiResponse<T>) -> Unit
    ) {
        val message = try {
            val response = call()
            if (response.status == 1) {
                onSuccess(response)
                // Returning inside try still runs finally, so the dialog is hidden on success too,
                // and the toast below is skipped.
                return
            }
            response.message
        } catch (e: Exception) {
            Log.e(screenName, e.toString())
            null
        } finally {
            Utils.hideProgressDialog()
        }
        // A status-0 answer without a message gets the same network_error text as a thrown
        // exception. ServerJobsTest sees a server message such as Event not found toasted as it
        // came.
        val text = message ?: context.getString(R.string.network_error)
        Log.e(screenName, text)
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
