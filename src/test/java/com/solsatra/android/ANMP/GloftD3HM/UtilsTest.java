package com.solsatra.android.ANMP.GloftD3HM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solsatra.android.ANMP.GloftD3HM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftD3HM.GLUtils.Encrypter;
import com.solsatra.android.ANMP.GloftD3HM.GLUtils.SUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Context context;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        SUtils.setContext(context);
    }

    @Test
    public void preferencesKeepTypesPerFile()
    {
        SUtils.setPreference("count", 3, "GLGamePrefs");
        SUtils.setPreference("wifi", true, "GLGamePrefs");
        SUtils.setPreference("SDFolder", "/sd", "GLGamePrefs");
        assertEquals(3, SUtils.getPreferenceInt("count", 0, "GLGamePrefs"));
        assertTrue(SUtils.getPreferenceBoolean("wifi", false, "GLGamePrefs"));
        assertEquals("/sd", SUtils.getPreferenceString("SDFolder", "GLGamePrefs"));
        assertEquals(0, SUtils.getPreferenceInt("count", 0, "OtherPrefs"));
        assertSame("", SUtils.getPreferenceString("absent", "GLGamePrefs")); // callers compare with ==
    }

    @Test
    public void filesRawResourcesAndQaOverrides()
    {
        String path = folder.getRoot() + "/prefs/qaTestingConfigs.txt";
        assertTrue(SUtils.WriteFile(path, "DATA_LINK = http://127.0.0.1/pack\r\nWIFI_MODE=1\n"));
        assertEquals("http://127.0.0.1/pack", SUtils.getOverriddenSetting(path, "DATA_LINK"));
        assertEquals("1", SUtils.getOverriddenSetting(path, "WIFI_MODE"));
        assertNull(SUtils.getOverriddenSetting(path, "OTHER"));
        assertNull(SUtils.getOverriddenSetting(folder.getRoot() + "/absent.txt", "WIFI_MODE"));
        assertTrue(SUtils.ReadFile(R.drawable.icon).contains("PNG"));
        assertNull(SUtils.ReadFile(0));
    }

    @Test
    public void deviceIdFallsBackFromTelephonyToAndroidIdToSdFile()
    {
        ShadowTelephonyManager telephony = shadowOf(context.getSystemService(TelephonyManager.class));
        telephony.setDeviceId("356938035643809");
        assertEquals("356938035643809", Device.getDeviceId());

        telephony.setReadPhoneStatePermission(false);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", Device.getDeviceId());

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        SUtils.setPreference("SDFolder", folder.getRoot().getPath(), "GLGamePrefs");
        String made = Device.getDeviceId();
        assertEquals(32, made.length());
        assertEquals(made, SUtils.ReadFile(folder.getRoot() + "/.nomedia"));
        assertEquals(made, Device.getDeviceId());
    }

    @Test
    public void encrypterRoundTrip()
    {
        String plain = "user=h\u00e9ros&pass=a b/c?+";
        String sent = Encrypter.crypt(plain);
        assertTrue(sent.matches("[A-Za-z0-9_-]+"));
        assertEquals(plain, Encrypter.decrypt(sent));
    }
}
