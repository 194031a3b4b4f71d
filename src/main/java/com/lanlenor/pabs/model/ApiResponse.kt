package com.lanlenor.pabs.model

/** The server's answer to every call: status 1 on success, else 0 with a message. */
class ApiResponse<T>(val status: Int, val message: String?, val data: T?)
