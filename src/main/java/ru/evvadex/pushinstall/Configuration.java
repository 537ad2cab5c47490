package ru.evvadex.pushinstall;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Configuration {

    private static final String PREF_GCM_TOKEN = "gcm_token";
    private static final String PREF_LOGIN = "login";
    private static final String PREF_PASSWORD = "password";
    private static final String PREF_REGISTRATION_COMPLETED = "registration_completed";
    private static final String PREF_REGISTRATION_DEVICE_ID = "registration_device_id";

    private static Configuration sInstance;

    private SharedPreferences mSharedPreferences;

    /**
     * Initialize configuration singleton - NEED CALL FIRST!
     * @param context application context
     * @return singleton instance
     */
    public static Configuration init(Context context) {
        if (sInstance == null) {
            sInstance = new Configuration(
                    PreferenceManager.getDefaultSharedPreferences(context));
        }
        return sInstance;
    }

    /**
     * Get initialized configuration singleton instance
     * @return configuration singleton instance
     */
    public static Configuration get() {
        if (sInstance == null) {
            throw new IllegalStateException("Initialize configuration first");
        }
        return sInstance;
    }

    private Configuration(SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
    }

    public String getGcmToken() {
        return mSharedPreferences.getString(PREF_GCM_TOKEN, "");
    }

    public void setGcmToken(String token) {
        mSharedPreferences.edit().putString(PREF_GCM_TOKEN, token).apply();
    }

    public void setAuthData(String login, String password) {
        mSharedPreferences.edit()
                .putString(PREF_LOGIN, login)
                .putString(PREF_PASSWORD, password)
                .apply();
    }

    public String getLogin() {
        return mSharedPreferences.getString(PREF_LOGIN, "");
    }

    public String getPassword() {
        return mSharedPreferences.getString(PREF_PASSWORD, "");
    }

    public boolean isRegistrationCompleted() {
        return mSharedPreferences.getBoolean(PREF_REGISTRATION_COMPLETED, false);
    }

    public void setRegistrationCompleted(boolean completed) {
        mSharedPreferences.edit().putBoolean(PREF_REGISTRATION_COMPLETED, completed).apply();
    }

    public int getRegistrationDeviceId() {
        return mSharedPreferences.getInt(PREF_REGISTRATION_DEVICE_ID, 0);
    }

    public void setRegistrationDeviceId(int deviceId) {
        mSharedPreferences.edit().putInt(PREF_REGISTRATION_DEVICE_ID, deviceId).apply();
    }
}
