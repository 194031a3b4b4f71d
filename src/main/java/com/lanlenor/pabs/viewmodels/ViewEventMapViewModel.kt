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
    val eventDetailList = MutableLiveData<ArrayList<EventDetailModel>>()

    /** Asks for the event with this user's token, so that favorite is this user's. */
    suspend fun getEventDetail(
        context: Context,
        eventId: String,
        screenName: String
    ): MutableLiveData<ArrayList<EventDetailModel>> {
        try {
            val response = repository.getEventDetail(eventId, MyConstants.token)
            if (response.status == 1) {
                eventDetailList.postValue(response.data)
            } else {
                showError(context, screenName, response.message)
            }
        } catch (e: Exception) {
            Log.e(screenName, "getEventDetail: $e")
            showError(context, screenName, null)
        } finally {
            Utils.hideProgressDialog()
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
            try {
                val response = repository.addFavourite(eventId, token)
                if (response.status == 1) {
                    result.value = response
                } else {
                    showError(context, screenName, response.message)
                }
            } catch (e: Exception) {
                Log.e(screenName, "addFavourite: $e")
                showError(context, screenName, null)
            } finally {
                Utils.hideProgressDialog()
            }
        }
        return result
    }

    /** The server's message, or a network error when there is none. */
    private fun showError(context: Context, screenName: String, message: String?) {
        val text = message ?: context.getString(R.string.network_error)
        Log.e(screenName, text)
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
