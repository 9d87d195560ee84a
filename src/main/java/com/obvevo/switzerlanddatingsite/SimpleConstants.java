/*
 * Holds the fixed strings shared across the app: ad unit and push sender IDs, chat server and
 * profile API endpoints, image base URLs, and package-prefixed message names. Each endpoint is
 * built by joining constant values: the chat ones from MELON_URL, the profile ones from SIMPLE_URL
 * and SIMPLE_CODE. Because all of them are compile-time constants, callers get the joined values
 * inlined.
 */
package com.obvevo.switzerlanddatingsite;

public class SimpleConstants {

    public static final String AD_UNIT_ID_BANNER="YOUR_AD_UNIT_ID_BANNER";
    public static final String AD_UNIT_ID_INTERSTITIAL="YOUR_AD_UNIT_ID_INTERSTITIAL";

    public static final String GCM_SENDER_ID_MELON = "YOUR_GCM_SENDER_ID_MELON";

    public static final String GCM_SENDER_ID_MELON_NEW = "YOUR_GCM_SENDER_ID_MELON_NEW";



    /**
     * Same value as SIMPLE_CODE but written as a separate literal, so changing SIMPLE_CODE alone
     * leaves this unchanged.
     */
    public static final String MELON_NAMESPACE = "simple_switzerland";


    public static final String MELON_MESSAGE_TO_SERVER="com.obvevo.switzerlanddatingsite.message_to_server";
    public static final String MELON_MESSAGE_TO_CLIENT="com.obvevo.switzerlanddatingsite.message_to_client";
    public static final String MELON_DOMAIN="chat.example";
    public static final String MELON_URL="https://chat.example";
    public static final String MELON_WS_URL="wss://chat.example/chatsocket";
    public static final String MELON_API_CREATE_USER=MELON_URL+"/api/1/create_user";
    public static final String MELON_API_UPDATE_GCM_ID_WITH_NAMESPACE=MELON_URL+"/api/1/update_gcm_id_with_namespace";
    public static final String MELON_API_GET_USER_TOKEN=MELON_URL+"/api/1/get_user_token";


    /**
     * Qualifying the name makes this forward reference legal, and because SIMPLE_CODE is a
     * compile-time constant the value here is simple_switzerland, not null.
     */
    public static final String CAYIR_CODE = SimpleConstants.SIMPLE_CODE;
    /**
     * The room name is the code with .g appended: simple_switzerland.g.
     */
    public static final String CAYIR_ROOM = SimpleConstants.SIMPLE_CODE+".g";
    public static final String CAYIR_MESSAGE_TO_SERVER="com.obvevo.switzerlanddatingsite.cayir_message_to_server";
    public static final String CAYIR_MESSAGE_TO_CLIENT="com.obvevo.switzerlanddatingsite.cayir_message_to_client";


    public static final String GCM_SENDER_ID_SIMPLE = "YOUR_GCM_SENDER_ID_SIMPLE";
    public static final String SIMPLE_CODE="simple_switzerland";
    /**
     * Callers append a username and .jpg, as both profile screens do for the full-size photo.
     */
    public static final String SIMPLE_IMAGE_PROFILE_URL="https://images.example/apps/"+SIMPLE_CODE+"/images/profile/";
    public static final String SIMPLE_IMAGE_PROFILE_50_URL="https://images.example/apps/"+SIMPLE_CODE+"/images/profile_50/";
    public static final String PACKAGE="com.obvevo.switzerlanddatingsite";
    public static final String ANALYTICS_PROPERTY_ID=".";

    public static final String SIMPLE_DOMAIN="api.example:8081";
    public static final String SIMPLE_URL="https://api.example:8081";
    public static final String SIMPLE_API_MELON_SIGNIN=SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/melon_signin";
    public static final String SIMPLE_API_SEARCH_PROFILES=SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/search_profiles";
    public static final String SIMPLE_API_SEARCH_PROFILES_WITH_USERNAME=SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/search_profile_with_username";
    public static final String SIMPLE_API_LATEST_PROFILES=SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/latest_profiles";
    /**
     * Unlike the other SIMPLE_API endpoints, this one ends in a slash, so a value can be appended
     * as the last path segment.
     */
    public static final String SIMPLE_API_GET_PROFILE_INFO=SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/get_profile_info/";
    public static final String SIMPLE_API_PROFILE_UPDATE=SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/profile_update";
    public static final String SIMPLE_API_FEEDBACK_ADD=SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/feedback_add";
    public static final String SIMPLE_API_FAVORITE_ADD=SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/favorite_add";
    public static final String SIMPLE_API_FAVORITE_DELETE=SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/favorite_delete";
    public static final String SIMPLE_API_FAVORITE_LIST=SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/favorite_list";
    public static final String SIMPLE_API_FAVORITED_ME_LIST=SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/favorited_me_list";
    public static final String SIMPLE_API_IS_FAVORITED=SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/is_favorited";
    public static final String SIMPLE_API_NOTIFICATION_LIST=SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/notification_list";
    public static final String SIMPLE_API_PROFILE_PHOTO_UPDATE=SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/profile_photo_update";
    public static final String SIMPLE_API_UPDATE_LAST_SEEN=SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/update_last_seen";
    public static final String SIMPLE_API_GET_PLACES=SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/get_places";

}
