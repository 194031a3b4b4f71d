/*
 * One stored login entry; SessionManager.getList decodes a list of these.
 */
package com.lanlenor.pabs.model.profile

class LoginUserModel {
    var user: User? = null

    class User {
        var username: String? = null
    }
}
