package com.lanlenor.pabs.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanlenor.libs.Utils.MySharedPref
import com.lanlenor.pabs.model.profile.LoginUserModel

object SessionManager {
    /** The list stored under key as Gson JSON in the preferences file, or null when none is. */
    fun getList(context: Context, key: String): ArrayList<LoginUserModel>? {
        val json = MySharedPref.getString(context, key, "")
        if (json.isEmpty()) return null
        return Gson().fromJson(json, object : TypeToken<ArrayList<LoginUserModel>>() {}.type)
    }
}
