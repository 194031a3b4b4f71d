/*
 * Hands each call straight to ApiService and adds only the fixed device type android for
 * addDevice. Results and exceptions reach the caller unchanged.
 */
package com.lanlenor.pabs.repository

import com.lanlenor.pabs.network.ApiService

class AppRepository(private val api: ApiService) {
    suspend fun addDevice(deviceId: String?, userId: String?, token: String?) =
        api.addDevice(deviceId, "android", userId, token)

    suspend fun getEventDetail(eventId: String, token: String?) = api.getEventDetail(eventId, token)

    suspend fun addFavourite(eventId: String, token: String?) = api.addFavourite(eventId, token)
}
