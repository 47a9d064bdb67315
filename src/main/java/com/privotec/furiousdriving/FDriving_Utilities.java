/*
 * Keeps a small set of install-level strings (campaign name, deep link, user id, advertising id,
 * attribution text) and a second-open flag in one private SharedPreferences file, and reads them
 * back to build an HTTPS tracking URL. Every getter falls back to "" (or false), so the URL
 * builder runs even before anything is saved, just with empty parameters; values must be saved
 * first for them to appear. A per-install id is made once from an MD5 hash and then reused.
 * Helpers also report network state and check that the stored campaign starts with a UUID.
 */
package com.privotec.furiousdriving;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.adjust.sdk.Adjust;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Pattern;

public class FDriving_Utilities {
    /**
     * Name of the one preferences file that every getter and setter here opens; the keys below are
     * entries inside it.
     */
    public static final String FuriousD_PREF_SETTINGS_NAME = "FuriousD_pref_settings";
    public static final String FuriousD_PREF_KEY_LINK = "FuriousD_pref_link";
    public static final String FuriousD_PREF_KEY_CAMPAIGN = "FuriousD_pref_campaign";
    public static final String FuriousD_PREF_KEY_SECOND_TIME = "FuriousD_pref_second_time";
    public static final String FuriousD_USER_UUID = "user_uuid";
    public static final String FuriousD_PREF_KEY_GPS_ADID = "FuriousD_pref_gps_adid";
    public static final String FuriousD_PREF_KEY_ADJUST_ATTRIBUTE = "FuriousD_pref_adjust_attribute";
    public static final String FuriousD_PARAM_FIREBASE_INSTANCE_ID = "firebase_instance_id";

    // Config variables
    public static final String FuriousD_END_POINT = "tracking.example";
    public static final String FuriousD_ADJUST_TOKEN = "YOUR_ADJUST_APP_TOKEN";
    public static final String FuriousD_EVENT_TOKEN = "YOUR_ADJUST_EVENT_TOKEN";
    public static final String FuriousD_EVENT_PARAM_KEY = "eventValue";

    /**
     * Setters with a null Context do nothing, while the getters have no null check and would
     * throw. apply() updates the in-memory preferences at once and writes to disk in the
     * background.
     */
    public static void saveFuriousD_link(Context context, String link) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(FuriousD_PREF_SETTINGS_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(FuriousD_PREF_KEY_LINK, link);
            editor.apply();
        }
    }

    /**
     * Returns "" when no link has been saved, so callers get an empty string rather than null.
     */
    public static String getFuriousD_link(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FuriousD_PREF_SETTINGS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(FuriousD_PREF_KEY_LINK, "");
    }

    public static String getFuriousD_Campaign(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FuriousD_PREF_SETTINGS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(FuriousD_PREF_KEY_CAMPAIGN, "");
    }

    public static void saveFuriousD_Campaign(Context context, String campaign) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(FuriousD_PREF_SETTINGS_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(FuriousD_PREF_KEY_CAMPAIGN, campaign);
            editor.apply();
        }
    }

    public static String getFuriousD_GPSADID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FuriousD_PREF_SETTINGS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(FuriousD_PREF_KEY_GPS_ADID, "");
    }

    public static void saveFuriousD_GPSADID(Context context, String gpsid) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(FuriousD_PREF_SETTINGS_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(FuriousD_PREF_KEY_GPS_ADID, gpsid);
            editor.apply();
        }
    }

    public static void saveFuriousD_AdjustAttribute(Context context, String attribute) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(FuriousD_PREF_SETTINGS_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(FuriousD_PREF_KEY_ADJUST_ATTRIBUTE, attribute);
            editor.apply();
        }
    }

    public static String getFuriousD_AdjustAttribute(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FuriousD_PREF_SETTINGS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(FuriousD_PREF_KEY_ADJUST_ATTRIBUTE, "");
    }

    public static void saveFuriousD_User_uuid(Context context, String uuid) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(FuriousD_PREF_SETTINGS_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(FuriousD_USER_UUID, uuid);
            editor.apply();
        }
    }

    public static String getFuriousD_User_uuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FuriousD_PREF_SETTINGS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(FuriousD_USER_UUID, "");
    }

    /**
     * Stays false until saveFuriousD_SecondOpen(context, true) has been called.
     */
    public static boolean isFuriousD_SecondOpen(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FuriousD_PREF_SETTINGS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(FuriousD_PREF_KEY_SECOND_TIME, false);
    }

    /**
     * Unlike the other setters, this one does not skip a null Context.
     */
    public static void saveFuriousD_SecondOpen(Context context, boolean isSecondOpen) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FuriousD_PREF_SETTINGS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(FuriousD_PREF_KEY_SECOND_TIME, isSecondOpen);
        editor.apply();
    }


    /**
     * Returns the saved id when one exists. Otherwise it hashes a fresh random UUID joined to the
     * current epoch milliseconds and saves the result, so later calls return the same 32-character
     * hex string. A hash is computed on every call even when the saved id wins.
     */
    public static String createFuriousD_User_UUID(Context context) {
        String generatedUUID = UUID.randomUUID().toString();
        long time = new Date().getTime();
        String user_uuid = md5(generatedUUID + time);
        String savedUUID = getFuriousD_User_uuid(context);
        if (savedUUID == null || savedUUID.isEmpty()) {
            saveFuriousD_User_uuid(context, user_uuid);
        } else {
            return savedUUID;
        }

        return user_uuid;
    }

    /**
     * Returns the 32 lowercase hex digits of the MD5 of the string's default-charset bytes, or ""
     * if MD5 is unavailable.
     */
    private static String md5(String s) {
        try {
            // Create md5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer md5HexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte into 0..255 before formatting, e.g. byte
                // -1 becomes "ff"; each byte gives two digits, e.g. 4 becomes "04".
                md5HexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            }
            return md5HexString.toString();

        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the stored values plus the Adjust id and the package name and joins them into one
     * query string. Campaign, link and attribution are URL-encoded, while click_id, gps_adid, adid
     * and package are inserted as they are.
     */
    public static String myFuriousD_Link(Context context) {
        String attributionStringify = "";
        try {
            String naming = URLEncoder.encode(getFuriousD_Campaign(context), "utf-8");
            String deeplink = URLEncoder.encode(getFuriousD_link(context), "utf-8");
            String clickId = getFuriousD_User_uuid(context);
            String gpsAdid = getFuriousD_GPSADID(context);
            String adid = Adjust.getAdid();
            String adjustAttribution = URLEncoder.encode(getFuriousD_AdjustAttribute(context), "utf-8");
            String packageName = context.getPackageName();
            // The variable is assigned only after every part has been built, so any exception
            // leaves the method returning "" rather than a partial URL. Example: campaign "a b"
            // with nothing else stored gives "...?naming=a+b&deeplink=&click_id=&...".
            attributionStringify = "https://" + FuriousD_END_POINT + "?naming=" + naming + "&deeplink=" + deeplink + "&click_id=" + clickId + "&gps_adid=" + gpsAdid + "&adid=" + adid + "&adjust_attribution=" + adjustAttribution + "&package=" + packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attributionStringify;
    }

    public static boolean hasFuriousD_InternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when the service exists, there is an active network, and that network is
        // connected or connecting. Any missing piece yields false.
        if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    // The campaign name is valid when its part before the first "_" is a UUID
    public static boolean isValidFuriousD_Campaign(Context context) {
        try {
            String campaign = getFuriousD_Campaign(context);
            // Without a "_" the whole campaign is tested. An empty campaign splits to [""], which
            // fails the empty check.
            String adidStr = campaign.split("_")[0];
            // Allows an optional "{" and "}" around an 8-4-4-4-12 hex group; each brace is
            // optional on its own. Example: "123e4567-e89b-12d3-a456-426614174000_summer" keeps
            // the part before "_", which matches, so the result is true.
            Pattern uuidRegex = Pattern.compile("^[{]?[0-9a-fA-F]{8}-([0-9a-fA-F]{4}-){3}[0-9a-fA-F]{12}[}]?$");
            return !adidStr.isEmpty() && uuidRegex.matcher(adidStr).matches();
        } catch (Exception e) {
            // Any exception while reading or matching counts as an invalid campaign.
            return false;
        }
    }
}
