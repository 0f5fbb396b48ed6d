package com.zenletia.fakegpslocation.instrumentation;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.Random;

/**
 * Helpers around the default SharedPreferences. Every put uses apply(), so it returns before the
 * write reaches disk.
 */
public class PreferencesUtils {


    public static final Boolean DEF_POKEMON_GO = false;
    /**
     * Numeric defaults are strings because these keys are read back with getString and parsed.
     */
    public static final String DEF_POKEMON_GO_INTERVAL = "25";
    public static final Boolean DEF_POKEMON_GO_AUTO_UPDATE = true;
    public static final String DEF_NORMAL_VELOCITY = "3";
    public static final String DEF_SLOW_VELOCITY = "1";
    public static final String DEF_FAST_VELOCITY = "6";
    public static final String DEF_UPDATE_LOCATION_TIME = "100";

    public static final String DEF_MIN_ACCURACY = "10";
    public static final String DEF_MAX_ACCURACY = "50";
    public static final String DEF_MIN_ALTITUDE = "3000";
    public static final String DEF_MAX_ALTITUDE = "3500";
    public static final String PREF_SHOW_TUTORIAL = "PREF_SHOW_TUTORIAL";
    private static final String PREF_IS_PRO = "PREF_IS_PRO";
    public static final String PREF_POKEMON_GO_AUTO_UPDATE = "PREF_POKEMON_GO_AUTO_UPDATE";
    public static final String PREF_POKEMON_GO = "PREF_POKEMON_GO";
    public static final String PREF_DEVELOPER_OPTIONS = "PREF_DEVELOPER_OPTIONS";
    public static final String PREF_MAX_ALTITUDE = "PREF_MAX_ALTITUDE";
    public static final String PREF_MIN_ALTITUDE = "PREF_MIN_ALTITUDE";
    public static final String PREF_MIN_ACCURACY = "PREF_MIN_ACCURACY";
    public static final String PREF_MAX_ACCURACY = "PREF_MAX_ACCURACY";
    public static final String PREF_NORMAL_VELOCITY = "PREF_NORMAL_VELOCITY";
    public static final String PREF_SLOW_VELOCITY = "PREF_SLOW_VELOCITY";
    public static final String PREF_FAST_VELOCITY = "PREF_FAST_VELOCITY";
    public static final String PREF_UPDATE_LOCATION_TIME = "PREF_UPDATE_LOCATION_TIME";
    public static final String PREF_VELOCITY_SELECTED = "PREF_VELOCITY_SELECTED";
    public static final String PREF_MOCK_LATITUDE = "PREF_MOCK_LATITUDE";
    public static final String PREF_MOCK_LONGITUDE = "PREF_MOCK_LONGITUDE";
    public static final String PREF_POKEMON_GO_INTERVAL = "PREF_POKEMON_GO_INTERVAL";
    public static final String PREF_LAST_GOTO_LOCATION = "PREF_LAST_GOTO_LOCATION";
    public static final String PREF_SERVICE_GPS_FINISH = "PREF_SERVICE_GPS_FINISH";
    public static final String PREF_LAST_SERVICE_STATUS = "PREF_LAST_SERVICE_STATUS";

    private static final String PREF_LAST_SERVICE_STATUS_JOYSTICK = "PREF_LAST_SERVICE_STATUS_JOYSTICK";
    private static final String PREF_JOYSTICK_LATITUDE = "PREF_JOYSTICK_LATITUDE";
    private static final String PREF_JOYSTICK_LONGITUDE = "PREF_JOYSTICK_LONGITUDE";
    private static final String PREF_INDEX_TRAVEL = "PREF_INDEX_TRAVEL";

    private static final String PREF_CURRENT_INDEX_TO_SHOW_INTERSTITIAL_AD = "PREF_CURRENT_INDEX_TO_SHOW_INTERSTITIAL_AD";
    /**
     * With a limit of 2, every third call to isShowInterstitialAd returns true.
     */
    private static final int MAX_INTERSTITIAL_VIEWS = 2;
    private static final String PREF_LAST_MOCK_LATITUDE = "PREF_LAST_MOCK_LATITUDE";
    private static final String PREF_LAST_MOCK_LONGITUDE = "PREF_LAST_MOCK_LONGITUDE";
    private static final String PREF_INDEX_POSITION = "PREF_INDEX_POSITION";


    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * SharedPreferences has no double type, so the value is stored as text. Read it back with
     * getDouble.
     */
    public static void putDouble(Context context, String key, double value) {
        getPreferences(context).edit().putString(key, String.valueOf(value)).apply();
    }

    /**
     * A missing key reads as 0.0. Only the lookup is inside the try; text that is not a number
     * still throws NumberFormatException from parseDouble.
     */
    public static double getDouble(Context context, String key) {
        String value = "0";
        try {
        value = getPreferences(context).getString(key, "0");
        } catch (Exception e) {

        }

        return Double.parseDouble(value);
    }

    public static String getString(Context context, String key) {
        // Returns null for a missing key. Callers that call isEmpty() need the key to be set.
        return getPreferences(context).getString(key, null);
    }

    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }


    public static void setLastState(Context context, int state) {
        putInt(context, PREF_LAST_SERVICE_STATUS, state);
    }

    public static int getLastState(Context context) {
        return getInt(context, PREF_LAST_SERVICE_STATUS);
    }

    public static void setLastStateJoystick(Context context, int state) {
        putInt(context, PREF_LAST_SERVICE_STATUS_JOYSTICK, state);
    }

    public static int getLastStateJoystick(Context context) {
        return getInt(context, PREF_LAST_SERVICE_STATUS_JOYSTICK);
    }

    public static int getIndexTravel(Context context) {
        return getInt(context, PREF_INDEX_TRAVEL);
    }

    public static void setIndexTravel(Context context, int indexTravel) {
        putInt(context, PREF_INDEX_TRAVEL, indexTravel);
    }

    public static int getIndexPosition(Context context) {
        return getInt(context, PREF_INDEX_POSITION);
    }

    public static void setIndexPosition(Context context, int indexPosition) {
        putInt(context, PREF_INDEX_POSITION, indexPosition);
    }

    /**
     * Both values are narrowed to float before storing, so the saved joystick point keeps only
     * float precision.
     */
    public static void setPointJoystick(Context context, double lat, double lng) {
        putDouble(context, PREF_JOYSTICK_LATITUDE, (float) lat);
        putDouble(context, PREF_JOYSTICK_LONGITUDE, (float) lng);
    }

    public static LatLng getPointJoystick(Context context) {
        return new LatLng(getDouble(context, PREF_JOYSTICK_LATITUDE), getDouble(context, PREF_JOYSTICK_LONGITUDE));
    }

    public static void setLastMockPosition(Context context, double lat, double lng) {
        putDouble(context, PREF_LAST_MOCK_LATITUDE, lat);
        putDouble(context, PREF_LAST_MOCK_LONGITUDE, lng);
    }

    /**
     * These keys take the same text form as putDouble, so getDouble can read them.
     */
    public static void setMockPosition(Context context, double lat, double lng) {
        putString(context, PreferencesUtils.PREF_MOCK_LATITUDE, String.valueOf(lat));
        putString(context, PreferencesUtils.PREF_MOCK_LONGITUDE, String.valueOf(lng));
    }

    public static LatLng getLastMockPosition(Context context) {
        return new LatLng(getDouble(context, PREF_LAST_MOCK_LATITUDE), getDouble(context, PREF_LAST_MOCK_LONGITUDE));
    }

    /**
     * The counter goes 1, 2, then exceeds 2, resets to 0 and returns true. So ads are shown on
     * calls 3, 6, 9 and so on.
     */
    public static boolean isShowInterstitialAd(Context context) {
        int index = getInt(context, PREF_CURRENT_INDEX_TO_SHOW_INTERSTITIAL_AD);
        index++;

        if (index > MAX_INTERSTITIAL_VIEWS) {
            putInt(context, PREF_CURRENT_INDEX_TO_SHOW_INTERSTITIAL_AD, 0);
            return true;
        }
        putInt(context, PREF_CURRENT_INDEX_TO_SHOW_INTERSTITIAL_AD, index);
        return false;
    }


    /**
     * Both accuracy keys must be present. An empty value counts as 1, and negative values are made
     * positive before the swap.
     */
    public static float getRandomAccuracy(Context context) {
        Random rn = new Random();
        String strMin = PreferencesUtils.getString(context, PREF_MIN_ACCURACY);
        String strMax = PreferencesUtils.getString(context, PREF_MAX_ACCURACY);

        int min = strMin.isEmpty() ? 1 : Integer.parseInt(strMin);
        min = Math.abs(min);
        int max = strMax.isEmpty() ? 1 : Integer.parseInt(strMax);
        max = Math.abs(max);
        if (min > max) {
            int temp = max;
            max = min;
            min = temp;
        }
        // Raising zero bounds to 1 means the result is never 0.
        if (min == 0) {
            min = 1;
        }
        if (max == 0) {
            max = 1;
        }
        // Math.abs of the remainder lies in [0, max-min-1]. For example, min 10 and max 50 give
        // 10..49, so max itself is never returned. Equal bounds use modulus 1 and always return
        // min.
        return min + Math.abs(rn.nextInt() % (max - min > 0 ? max - min : 1));
    }

    public static float getRandomAltitude(Context context) {
        Random rn = new Random();
        String strMin = PreferencesUtils.getString(context, PREF_MIN_ALTITUDE);
        String strMax = PreferencesUtils.getString(context, PREF_MAX_ALTITUDE);

        // Dropping non-digits turns "-3000" into 3000 and "3.5" into 35. A value with no digits
        // becomes "", and parseInt throws on it.
        int min = strMin.isEmpty() ? 1 : Integer.parseInt(strMin.replaceAll("[^0-9]",""));
        min = Math.abs(min);
        int max = strMax.isEmpty() ? 1 : Integer.parseInt(strMax.replaceAll("[^0-9]",""));
        max = Math.abs(max);
        if (min > max) {
            int temp = max;
            max = min;
            min = temp;
        }
        if (min == 0) {
            min = 1;
        }
        if (max == 0) {
            max = 1;
        }
        return min + Math.abs(rn.nextInt() % (max - min > 0 ? max - min : 1));
    }

    /**
     * An empty or unparsable value gives 1. The key must exist, because a null value fails at
     * isEmpty().
     */
    public static int getIntegerValue(Context context, String key) {
        String value = getString(context, key);
        int result = 1;

        if (!value.isEmpty()) {

            try {
                result = Integer.parseInt(value);
            } catch (Exception e) {
                result = 1;
            }

        }

        return result;
    }

    public static boolean isPro(Context context) {
        return getBoolean(context, PREF_IS_PRO);
    }
}
