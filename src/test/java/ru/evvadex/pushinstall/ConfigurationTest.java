/*
 * Checks under Robolectric that Configuration, once initialised with a context, keeps the push
 * token, login, password, registration flag and device id, and writes each one to the default
 * SharedPreferences under a fixed key.
 */
package ru.evvadex.pushinstall;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    @Test
    public void storesSettingsInDefaultPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        // init runs first and returns the instance, so the setter chains on it; the later calls
        // then reach the same instance through get().
        Configuration.init(context).setGcmToken("token-1");
        Configuration.get().setAuthData("alice", "secret");
        Configuration.get().setRegistrationCompleted(true);
        Configuration.get().setRegistrationDeviceId(42);

        Configuration configuration = Configuration.get();
        assertEquals("token-1", configuration.getGcmToken());
        assertEquals("alice", configuration.getLogin());
        assertEquals("secret", configuration.getPassword());
        assertTrue(configuration.isRegistrationCompleted());
        assertEquals(42, configuration.getRegistrationDeviceId());

        // Reading the default preferences directly pins the key names, so renaming a key in
        // Configuration fails here; the null, false and 0 defaults make a missing key fail too.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("token-1", preferences.getString("gcm_token", null));
        assertEquals("alice", preferences.getString("login", null));
        assertEquals("secret", preferences.getString("password", null));
        assertTrue(preferences.getBoolean("registration_completed", false));
        assertEquals(42, preferences.getInt("registration_device_id", 0));
    }
}
