package com.lanlenor.pabs.utils;

/** The running session: who is signed in and what the event screen has found out. */
public class MyConstants {
    public static String token = "";
    public static String userId = "";
    public static String username = "";
    public static boolean isDrawerOpen = false;
    public static boolean scheduleAvailable = false;

    public static void setToken(String value) {
        token = value;
    }

    public static void setUserId(String value) {
        userId = value;
    }

    public static void setUsername(String value) {
        username = value;
    }

    public static String getUsername() {
        return username;
    }
}
