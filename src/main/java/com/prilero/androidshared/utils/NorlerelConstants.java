package com.prilero.androidshared.utils;

import java.util.ArrayList;

/**
 * Process-wide configuration held in static fields. The final fields are compile-time constants.
 * The non-final ones are mutable global state that any class can read or overwrite at run time.
 */
public class NorlerelConstants {
    /**
     * Remain 0 until some caller assigns the real screen size.
     */
    public static int SCREENHEIGHT = 0;
    public static int SCREENWIDTH = 0;

    public static final int GAEVENT_VALUE = 1;
    public static final String WEBSOCKET_PREFIX = "ws://";
    public static final String WEBSOCKET_POSTFIX = "/ws_mcm/";

    /**
     * False unless set at run time.
     */
    public static boolean SMS_AUTH = false;


    public static final String VERSION = "app-android-082912.apk";
    public static String PASSWORD = "PASSWORD_PLACEHOLDER";

    /**
     * The server host and port values are strings and can be reassigned at run time, for example
     * to point at another host.
     */
    public static String SERVER_ROOT_URL = "chat.example";
    public static String AGW_URL = "chat.example";
    public static String WEBSOCKET_PORT = "443";
    public static String HTTP_PORT = "80";
    public static String DOMAIN_NAME = "chat.example";
    public static String AGW_HTTP_PORT = "80";


    public static final String PROFILE_AVATAR_LOCATION_IN_PKG_DIR = "/data/users/profiles/avatar/avatar.png";

    public static final String ME = "Me";

    public static final String PROFILE_AVATAR_LOCATION_ON_EXT_STORAGE = "/App/data/";

    public static final String NO_TOPIC = "NO_TOPIC_4392947830r82093";
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public final static String FILE_INFO_HEADER = "content-description";
    public final static String DELIVERED_NETWORK = "DELIVERED_NETWORK";
    /**
     * Starts at 0, meaning no time offset, until it is assigned.
     */
    public static long servertime_difference = 0;
    public static String OLD_MSISDN;
    /**
     * Null until assigned, so readers must check before use.
     */
    public static ArrayList<String> MSISDN_LIST;
    public static boolean getHistorySessions = false;
    public static boolean getHistoryGroups = false;

    /**
     * -1 is the starting value, before any history type has been chosen.
     */
    public static int historyTypeSessions = -1;
    public static int historyTypeGroups = -1;


}
