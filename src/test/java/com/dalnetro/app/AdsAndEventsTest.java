/*
 * Drives the reward-video and analytics actions through luaCallApp as Lua would, and checks the
 * JSON each handle receives. The video test follows the order the ad code needs. Load and show
 * before init fail, then init, load and show succeed, a second show fails, and the click flag
 * starts fresh with each load. The events test sends three events, stops the activity so the
 * analytics SDK writes them to its SQLite database, and reads them back.
 */
package com.dalnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnetro.app.ad.GdtRewardVideoAd;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13 reward video ads and J10 analytics events. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndEventsTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = AppHost.launch();
    }

    /**
     * Builds {"type":"lua_action_video_<action>"}; every call gets a fresh handle, because reply
     * reads only the lines for that handle.
     */
    private void video(String action, int funcId) throws Exception {
        host.call("luaCallApp", "{\"type\":\"lua_action_video_" + action + "\"}", String.valueOf(funcId));
    }

    @Test
    public void rewardVideoLoadsAndRewards() throws Exception {
        video("load", 50);
        JSONObject error = host.reply(50);
        // A load before init is answered with status -1 and error 2003.
        assertEquals("-1", error.getString("status"));
        assertEquals("2003", error.getString("error_code"));
        assertEquals("SDK is not initialised", error.getString("message"));
        video("show", 51);
        // A show with no loaded ad is answered with this fixed message.
        assertEquals("成功加载广告后再进行广告展示！", host.reply(51).getString("message"));

        video("init", 52);
        assertEquals("gdtmob", host.reply(52).getString("platform"));
        video("load", 53);
        assertEquals("0", host.reply(53).getString("status"));
        video("show", 54);
        JSONObject reward = host.reply(54);
        assertEquals("1", reward.getString("status"));
        // is_click is "-1" when no click was reported for the ad.
        assertEquals("-1", reward.getString("is_click"));
        video("show", 55);
        // The reward used up the loaded ad, so a second show fails.
        assertEquals("-1", host.reply(55).getString("status"));

        // The SDK reports a click on one ad; the next ad starts unclicked.
        Field sdk = GdtRewardVideoAd.class.getDeclaredField("adListener");
        // adListener is private, so it is opened by reflection to fire the SDK callback by hand.
        sdk.setAccessible(true);
        video("load", 56);
        // Draining the load's answer leaves only the show's call and release for reply, which
        // accepts exactly those two lines.
        host.lua();
        ((RewardVideoADListener) sdk.get(GdtRewardVideoAd.getInstance())).onADClick();
        video("show", 57);
        assertEquals("1", host.reply(57).getString("is_click"));
        video("load", 58);
        host.lua();
        video("show", 59);
        assertEquals("-1", host.reply(59).getString("is_click"));

        // A show that fails after its load was answered answers the show.
        video("load", 60);
        host.lua();
        // Finishing the activity makes the show fail, and the failure is answered on the show's
        // handle with 3001.
        host.activity().finish();
        video("show", 61);
        JSONObject failed = host.reply(61);
        assertEquals("-1", failed.getString("status"));
        assertEquals("3001", failed.getString("error_code"));
    }

    @Test
    public void eventsAreRecordedWithAndWithoutParams() throws Exception {
        StringBuilder longValue = new StringBuilder();
        // Twenty copies of the nine-letter "gold_pack" give a 180-character value.
        for (int i = 0; i < 20; i++) {
            longValue.append("gold_pack");
        }
        host.call("luaCallApp", "{\"type\":\"lua_um_event\",\"eventid\":\"buy_gold\",\"event_params\":{\"item\":\"" + longValue + "\"}}", "56");
        host.call("luaCallApp", "{\"type\":\"lua_um_event\",\"eventid\":\"buy_coin\",\"event_params\":{\"item\":\"g\"}}", "57");
        host.call("luaCallApp", "{\"type\":\"lua_um_event\",\"eventid\":\"buy_none\"}", "58");
        // Events give Lua no answer and release no handle.
        assertEquals(Collections.emptyList(), host.lua());
        // The analytics SDK writes its events to its database once the app leaves the foreground.
        host.controller.pause().stop();
        Map<String, Integer> events = new HashMap<>();
        File db = new File(host.app.getApplicationInfo().dataDir, "databases/ua.db");
        // Each round advances the main looper three seconds, and the loop stops once all three ids
        // have been read or after 100 rounds.
        for (int i = 0; i < 100 && events.size() < 3; i++) {
            host.run();
            SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = database.rawQuery("SELECT __e, length(__s) FROM __et WHERE __e IN (?, ?, ?)", new String[]{"buy_gold", "buy_coin", "buy_none"});
            while (cursor.moveToNext()) {
                events.put(cursor.getString(0), cursor.getInt(1));
            }
            cursor.close();
            database.close();
        }
        assertTrue(events.toString(), events.containsKey("buy_none"));
        // The params travel encoded in the event's record, so theirs is the longer one.
        assertTrue(events.toString(), events.get("buy_gold") >= events.get("buy_coin") + 100);
    }
}
