package com.fenralix.jamaat.Utils;

/**
 * Class which has all the Constants of the App.
 */
public class AppConstants {

    /**
     * These fields are static but not final, so any code can reassign them.
     */
    public static String
            BASE_URL = "https://backend.example/",
            SEND_BIRD_API_ID = "YOUR_SENDBIRD_APP_ID";

}
