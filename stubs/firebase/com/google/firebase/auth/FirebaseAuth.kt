// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry here serves.
// A sign-in service is not rebuilt: a non-empty email and password sign in, anything else fails.
// The Task it answers with is the real one of play-services-tasks.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (email.isEmpty() || password.isEmpty()) {
            return Tasks.forException(IllegalArgumentException("email and password must not be empty"))
        }
        currentUser = FirebaseUser()
        return Tasks.forResult(AuthResult())
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}

class AuthResult

class FirebaseUser
