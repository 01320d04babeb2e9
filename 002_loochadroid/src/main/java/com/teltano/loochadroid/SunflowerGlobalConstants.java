/*
 * Keeps string key names in one place so callers share the same keys; fields of the NameConstants
 * interface are implicitly public static final.
 */
package com.teltano.loochadroid;

public class SunflowerGlobalConstants {
    public interface NameConstants {
        public String ACTIVITY_ID="activity_id";
        public String ORDER_ID="order_id";
        public String TYPE="type";
        public String LINK="link";
        public String LEVEL="level";

        /**
         * Camel case here matches the signCount fields of the server models, unlike the snake-case
         * keys around it.
         */
        public String SIGN_COUNT = "signCount";
        public String TIME="time";

        public String BUTTON="button";
        public String TEXT="text";
        public String NEED_FLAG = "need_flag";
        public String INDEX = "index";
        public String SUN_WAVE_BG_TOKEN = "sun_wave_bg_token";
        public String SUN_SHARE_TOKEN = "sun_share_token";
        public String SUN_WATER_TOKEN = "sun_water_token";

        public String INTENT_URL = "intent_url";
    }
}
