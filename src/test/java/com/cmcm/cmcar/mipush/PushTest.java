/*
 * Runs the push flow inside Robolectric from initPushService onwards. Registration and alias
 * setting complete through broadcasts on the main looper, and pass-through messages end up as
 * MainPlugin log lines. Each step is observed by polling with until, which idles the main looper,
 * against shared state: the MiPushAlias preference, records cached per table and read through
 * TestRecords, and the plugin log. The steps must keep their order, because the record counts add
 * up over the whole test.
 */
package com.cmcm.cmcar.mipush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cmcm.cmcar.TestRecords;
import com.cmcm.cmcar.kinfoc.KInfocCommon;
import com.cmcm.cmcar.mipush.pushmessage.IMiPushReceiverListener;
import com.cmcm.cmcar.mipush.pushmessage.MiPushManager;
import com.cmcm.cmcar.util.system.AppMarketSharePreferences;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/**
 * Push as the service process starts it, after the app has started.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Runs the main looper, where broadcasts arrive, until the condition holds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds, before the final assertion fails the
        // test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static boolean pluginLogged(String text) {
        return ShadowLog.getLogsForTag("MainPlugin").stream().anyMatch(l -> l.msg.equals(text));
    }

    @Test
    public void registersSetsTheAliasAndHandsMessagesToTheMainPlugin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An old alias is stored first, so the start must replace it with the UUID and send an
        // unset for the old one.
        AppMarketSharePreferences.putString("MiPushAlias", "old-alias");
        MiPushManager manager = MiPushManager.getInstance(app);
        manager.initPushService();

        String uuid = KInfocCommon.getUUID(app);
        until(() -> uuid.equals(AppMarketSharePreferences.getString("MiPushAlias")));
        // The registration id is expected to be 40 characters and to be the same whether read live
        // or from storage.
        assertEquals(40, manager.getSavedRegId().length());
        assertEquals(manager.getSavedRegId(), manager.getRegId());
        assertEquals(uuid, manager.getAlias());
        // The unset-alias command appears as a broadcast carrying a MiPushCommandMessage extra.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getSerializableExtra("mipush_command") instanceof MiPushCommandMessage
                && MiPushClient.COMMAND_UNSET_ALIAS.equals(((MiPushCommandMessage) i.getSerializableExtra("mipush_command")).getCommand())));
        // Reading the cache can throw, which the supplier can't pass on, so a failure counts as
        // not yet done.
        until(() -> {
            try {
                return TestRecords.cached(app, "cmcar_mipush_user").size() == 3;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(1, TestRecords.cached(app, "cmcar_mipush_bjgcm").size());
        assertTrue(MiPushClient.getSubscribedTopics().contains("all"));

        // A notification message; the plugin line is built from pushid and news_title, and two
        // records are expected in cmcar_mipush_msg.
        MiPushClient.deliverPassThroughMessage(app, "m1",
                "{\"section\":\"notification\",\"pushid\":\"p7\",\"news_title\":\"Road closed\",\"action\":\"3\"}");
        until(() -> pluginLogged("push p7: Road closed"));
        assertEquals(2, TestRecords.cached(app, "cmcar_mipush_msg").size());

        // Not JSON, or no known section: parsed, reported, and no further.
        MiPushClient.deliverPassThroughMessage(app, "m2", "not json");
        MiPushClient.deliverPassThroughMessage(app, "m3", "{\"section\":\"other\",\"pushid\":\"p8\"}");
        // Each bad message adds two more records, 2 + 2 + 2 = 6, though neither reaches the
        // plugin.
        until(() -> {
            try {
                return TestRecords.cached(app, "cmcar_mipush_msg").size() == 6;
            } catch (Exception e) {
                return false;
            }
        });
        assertFalse(pluginLogged("push p8: null"));
        // The setters chain, and report caches a cmcar_news_push record carrying push_id=p7.
        new cmcar_news_push().setActtion(2).setPushID("p7").report();
        assertTrue(TestRecords.cached(app, "cmcar_news_push").get(0).contains("push_id=p7"));

        // A command needs its alias, and only the two alias commands count.
        manager.OnReceiveCommand(IMiPushReceiverListener.CMD_RECEIVE_ALIAS);
        // The alias command without an alias and unknown command 99 are expected to change
        // nothing; only the next call sets the alias.
        manager.OnReceiveCommand(99, "other");
        manager.OnReceiveCommand(IMiPushReceiverListener.CMD_RECEIVE_ALIAS, "confirmed");
        until(() -> "confirmed".equals(manager.getAlias()));
        assertEquals("confirmed", manager.getSavedAlias());

        // Stopped: what arrives later is not handled.
        manager.unitPushService();
        // After unitPushService a late registration id is not stored; the sleeps leave time for
        // any background handling before the check.
        Thread.sleep(300);
        manager.OnReceiveRegId("late");
        Thread.sleep(300);
        assertFalse("late".equals(manager.getSavedRegId()));
    }
}
