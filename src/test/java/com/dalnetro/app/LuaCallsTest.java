/*
 * Sends luaCallApp and other bridge calls through the host and checks what the Lua side receives.
 * The areas covered are the prize calculator, the keyboard dialog, orientation, zhiwen storage,
 * shake detection, the clipboard, push intents and malformed input. host.lua() lists each message
 * as "call <id> <argument>" then "release <id>", or as a global function call. host.reply(id)
 * reads the JSON argument of one call. Sensor readings are fed with host.sense, and recreation or
 * new intents go through host.controller. Replies that come from dialogs, results or intents are
 * read after host.run().
 */
package com.dalnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.SpannableString;
import android.widget.EditText;

import com.dalnetro.app.dialog.InputDialog;
import com.dalnetro.app.login.ShakeDetector;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Lua calls that run through the first commit's own code: J11, J12, J16 and J18 to J22. */
@RunWith(RobolectricTestRunner.class)
public class LuaCallsTest {
    /**
     * A keyboard request with a default text, button labels, a hint, a five-character limit and a
     * numeric keyboard.
     */
    private static final String KEYBOARD = "{\"type\":\"lua_action_local_keyboard\",\"default\":\"Bob\",\"confirm\":\"OK\",\"cancel\":\"Back\","
            + "\"hint\":\"Your name\",\"maxLength\":\"5\",\"keyboardType\":\"number\"}";
    private AppHost host;

    @Before
    public void setUp() {
        host = AppHost.launch();
    }

    /**
     * Sends one prize request with the given odds, parlay types and stake, and returns the result
     * string of the reply on funcId.
     */
    private String prize(String fileOrCode, String ggType, String golds, int funcId) throws Exception {
        host.call("luaCallApp", "{\"type\":\"lua_calculate_lq_min_max_prize\",\"fileorcode\":\"" + fileOrCode
                + "\",\"ggtype\":\"" + ggType + "\",\"golds\":\"" + golds + "\"}", String.valueOf(funcId));
        return host.reply(funcId).getString("result");
    }

    @Test
    public void prizeRangeOfParlays() throws Exception {
        // The expected range matches a stake of 2 per combination. The cheapest pair,
        // 1.50×1.72=2.58, doubles to 5.16. The three pairs plus the triple at the higher first
        // odds 2.10 sum to 3.15+3.612+2.58+5.418=14.76, which doubles to 29.52.
        assertEquals("5.16,29.52", prize("1.85/2.10,1.50,1.72", "2_1,3_1", "2.9", 60));
        // A 3_1 parlay over two matches gives an empty result, and so does a non-numeric odd.
        assertEquals("", prize("1.85,1.50", "3_1", "2", 62));
        assertEquals("", prize("1.85,odd", "2_1", "2", 63));
        // Without golds, no reply is sent at all.
        host.call("luaCallApp", "{\"type\":\"lua_calculate_lq_min_max_prize\",\"fileorcode\":\"1.5\",\"ggtype\":\"1_1\"}", "64");
        assertEquals(Collections.emptyList(), host.lua());
    }

    @Test
    public void keyboardSendsTheTypedTextWhenItCloses() throws Exception {
        host.call("luaCallApp", KEYBOARD, "65");
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText edit = dialog.findViewById(R.id.edt_pop_input);
        assertEquals("Bob", edit.getText().toString());
        assertEquals("Your name", edit.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
        // The five-character limit cuts seven typed digits down to 12345.
        edit.setText("1234567");
        assertEquals("12345", edit.getText().toString());

        // Once the keyboard is reported shown and then hidden, the dialog is gone and Lua receives
        // the field's text as content.
        dialog.adjustForKeyboard(true, 900, 1920);
        dialog.adjustForKeyboard(false, -900, 1920);
        host.run();
        assertEquals("{\"type\":\"lua_action_local_keyboard\",\"content\":\"12345\"}", host.reply(65).toString());
        assertFalse(dialog.isShowing());

        host.call("luaCallApp", KEYBOARD, "66");
        // Cancel still answers, with the field's default text.
        dialog.findViewById(R.id.tv_pop_cancel).performClick();
        host.run();
        assertEquals("Bob", host.reply(66).getString("content"));

        // A recreated activity shows a dialog of its own.
        host.controller.recreate();
        host.call("luaCallApp", KEYBOARD, "79");
        // After recreate, the new dialog is built on the current activity rather than the old one.
        assertSame(host.activity(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void orientationIsOneReading() throws Exception {
        host.call("luaCallApp", "{\"type\":\"lua_action_orientation\"}", "67");
        // Gravity split evenly between y and z (9.81/√2 ≈ 6.94 each) is a 45-degree tilt. With
        // this magnetic reading, the first angle comes out near -45 and the second near 0, within
        // half a degree.
        host.sense(Sensor.TYPE_ACCELEROMETER, 0f, 6.94f, 6.94f);
        host.sense(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f);
        String[] angles = host.reply(67).getString("orientation").split(",");
        assertEquals(3, angles.length);
        assertEquals(-45.0, Double.parseDouble(angles[0]), 0.5);
        assertEquals(0.0, Double.parseDouble(angles[1]), 0.5);
        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        // One reading is enough, and the listeners are unregistered after the reply.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        // A new reading waits for both sensors again, and a comma locale keeps the three numbers apart.
        Locale.setDefault(Locale.GERMANY);
        try {
            host.call("luaCallApp", "{\"type\":\"lua_action_orientation\"}", "80");
            host.sense(Sensor.TYPE_ACCELEROMETER, 0f, 6.94f, 6.94f);
            // An accelerometer reading alone sends nothing, so the second request waits for a
            // magnetic reading of its own.
            assertEquals(Collections.emptyList(), host.lua());
            host.sense(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f);
            String[] again = host.reply(80).getString("orientation").split(",");
            // Under a German locale, a decimal comma would split into more than three parts. Three
            // parts means the numbers are written without it.
            assertEquals(3, again.length);
            assertEquals(-45.0, Double.parseDouble(again[0]), 0.5);
        } finally {
            // Restores the default locale so later tests format numbers as before.
            Locale.setDefault(Locale.US);
        }
    }

    /**
     * Reads the zhiwen value that the app-version reply carries.
     */
    private String versionZhiwen() throws Exception {
        host.call("luaCallApp", "{\"type\":\"lua_action_app_version\"}", "68");
        return host.reply(68).getString("zhiwen");
    }

    @Test
    public void fingerprintIsSavedEverywhereAndCleared() throws Exception {
        // The three files under external storage where a saved zhiwen is written.
        File[] files = {new File(Environment.getExternalStorageDirectory(), "dalneTro/LMCID.OS"),
                new File(Environment.getExternalStorageDirectory(), "DCIM/LMCID.OS"),
                new File(Environment.getExternalStorageDirectory(), "Android/LMCID.OS")};
        // Saving twice checks that the second value overwrites the first in preferences, in all
        // three files and in the version reply.
        for (String id : new String[]{"fp-1", "fp-2"}) {
            host.call("luaCallApp", "{\"type\":\"lua_action_save_zhiwen\",\"zhiwen\":\"" + id + "\"}", "69");
            assertEquals("100", host.reply(69).getString("result"));
            assertEquals(id, PreferenceManager.getDefaultSharedPreferences(host.app).getString("zhiwen", ""));
            for (File file : files) {
                assertEquals(id, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
            assertEquals(id, versionZhiwen());
        }
        host.call("luaCallApp", "{\"type\":\"lua_action_clear_zhiwen\"}", "70");
        // Clearing sends no reply. It empties the preference and deletes all three files, and the
        // version reply then carries an empty zhiwen.
        assertEquals(Collections.emptyList(), host.lua());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(host.app).getString("zhiwen", "x"));
        for (File file : files) {
            assertFalse(file.exists());
        }
        assertEquals("", versionZhiwen());
    }

    @Test
    public void strongShakeCallsLuaUntilStopped() throws Exception {
        host.call("luaCallApp", "{\"type\":\"lua_action_sensor_start\"}", "71");
        // Two readings near rest stay under the shake threshold; the 300-unit jump on x and y
        // crosses it.
        host.sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f);
        host.sense(Sensor.TYPE_ACCELEROMETER, 1f, 1f, 9.8f);
        assertEquals(Collections.emptyList(), host.lua());
        host.sense(Sensor.TYPE_ACCELEROMETER, 300f, 300f, 9.8f);
        // The shake calls Lua with an empty argument and then releases callback 71.
        assertEquals(Arrays.asList("call 71 ", "release 71"), host.lua());

        host.call("luaCallApp", "{\"type\":\"lua_action_sensor_stop\"}", "72");
        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        // Stop unregisters the shared ShakeDetector instance from the sensor manager.
        assertFalse(shadowOf(sensors).hasListener(ShakeDetector.getInstance()));
    }

    @Test
    public void clipboardKeepsTheTrimmedText() throws Exception {
        // Copy trims the text before storing it and answers true.
        host.call("copyStringToPastBoard", "  invite-42 ", "73");
        assertEquals(Arrays.asList("call 73 true", "release 73"), host.lua());
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getText().toString());
        host.call("pasteStringFromPastBoard", "", "74");
        assertEquals(Arrays.asList("call 74 invite-42", "release 74"), host.lua());
        // A styled clip is pasted as its plain text.
        clipboard.setPrimaryClip(ClipData.newPlainText("", new SpannableString("styled-7")));
        host.call("pasteStringFromPastBoard", "", "81");
        assertEquals(Arrays.asList("call 81 styled-7", "release 81"), host.lua());
    }

    @Test
    public void pushIntentsReachLua() throws Exception {
        // A notify intent whose push extra holds JSON calls the global Lua function JPutilAppCall
        // with that JSON's url.
        host.controller.newIntent(new Intent().putExtra("type", "notify").putExtra("cn.jpush.android.EXTRA", "{\"url\":\"https://news.example/1\"}"));
        host.run();
        assertEquals(Collections.singletonList("global JPutilAppCall https://news.example/1"), host.lua());

        host.call("luaCallApp", "{\"type\":\"lua_action_jpush_rgid\"}", "75");
        host.call("luaCallApp", "{\"type\":\"lua_action_logout\"}", "76");
        // An intent typed lua_action_jpush_rgid answers the callback of the rgid request with its
        // rid.
        host.controller.newIntent(new Intent().putExtra("type", "lua_action_jpush_rgid").putExtra("rid", "r-9"));
        host.run();
        assertEquals("r-9", host.reply(75).getString("rid"));
        // An intent of another type answers the callback registered by the logout call, with its
        // extras as JSON.
        host.controller.newIntent(new Intent().putExtra("type", "share_done").putExtra("to", "friends"));
        host.run();
        JSONObject extras = host.reply(76);
        assertEquals("share_done", extras.getString("type"));
        assertEquals("friends", extras.getString("to"));
    }

    @Test
    public void badInputGetsNoReply() throws Exception {
        // Broken JSON and an empty type get no reply, and the activity does not finish.
        host.call("luaCallApp", "{not json", "77");
        host.call("luaCallApp", "{\"type\":\"\"}", "78");
        assertEquals(Collections.emptyList(), host.lua());
        assertFalse(host.activity().isFinishing());
    }
}
