/*
 * Declares the server calls as Retrofit suspend functions that post form fields, and builds the
 * client in invoke. Gson decodes each answer into ApiResponse and reads Date fields as yyyy-MM-dd.
 * MyApplication binds one instance as a singleton, and AppRepository wraps each call.
 */
package com.lanlenor.pabs.network

import com.google.gson.GsonBuilder
import com.lanlenor.pabs.BuildConfig
import com.lanlenor.pabs.model.ApiResponse
import com.lanlenor.pabs.model.EventDetailModel
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The app's server, at BuildConfig.API_URL. */
interface ApiService {
    @FormUrlEncoded
    @POST("device/add")
    suspend fun addDevice(
        @Field("device_id") deviceId: String?,
        @Field("device_type") deviceType: String,
        @Field("user_id") userId: String?,
        @Field("token") token: String?
    ): ApiResponse<Any>

    @FormUrlEncoded
    @POST("event/detail")
    suspend fun getEventDetail(
        @Field("event_id") eventId: String,
        @Field("token") token: String?
    ): ApiResponse<ArrayList<EventDetailModel>>

    /** Toggles this token's favourite mark on the event; data is the new state. */
    @FormUrlEncoded
    @POST("event/favourite")
    suspend fun addFavourite(
        @Field("event_id") eventId: String,
        @Field("token") token: String?
    ): ApiResponse<Boolean>

    companion object {
        // Retrofit.Builder throws unless the base URL ends in a slash, so BuildConfig.API_URL
        // needs one for the relative paths above to resolve. Each ApiService() call builds a new
        // client.
        operator fun invoke(): ApiService = Retrofit.Builder()
            .baseUrl(BuildConfig.API_URL)
            .addConverterFactory(
                GsonConverterFactory.create(GsonBuilder().setDateFormat("yyyy-MM-dd").create())
            )
            .build()
            .create(ApiService::class.java)
    }
}
