/*
 * Tests the push rules that need no running push service. PushMessage is parsed from JSON and its
 * start and end window is judged against the current time in seconds. MiPushMessageHandler
 * forwards messages, observed through MainPlugin log lines that start with "push ". MiPushRpt
 * decides from stored preferences whether a registration id must be reported.
 * FunctionHandleManager keeps one handle per channel number, given as an instance or as a class
 * name.
 */
package com.cmcm.cmcar.mipush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cmcm.cmcar.mipush.hander.FunctionHandleManager;
import com.cmcm.cmcar.mipush.pushapi.IPushHandle;
import com.cmcm.cmcar.mipush.pushmessage.PushMessage;
import com.cmcm.cmcar.util.VersionUtils;
import com.cmcm.cmcar.util.system.AppMarketSharePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    /**
     * It is public and static with the implicit no-argument constructor, so registration by class
     * name can build instances of it.
     */
    public static class ChannelHandle implements IPushHandle {
        @Override
        public void process(PushMessage msg) {
        }

        @Override
        public String getChannelName() {
            return "news";
        }
    }

    /**
     * Ignores the boolean from load, so it is used only with JSON the test expects to parse.
     */
    private static PushMessage message(String json) {
        PushMessage msg = new PushMessage();
        msg.load(json);
        return msg;
    }

    @Test
    public void pushMessageFieldsAndTimeWindow() {
        PushMessage msg = new PushMessage();
        // Section "inside" maps to TYPE_Pipe, and numeric strings become numbers; the non-numeric
        // report_ratio "x" is expected to read as 100.
        assertTrue(msg.load("{\"section\":\"inside\",\"action\":\"12\",\"pushid\":\"p\",\"news_id\":\"n\",\"news_title\":\"t\",\"report_ratio\":\"x\",\"starttime\":\"100\",\"endtime\":\"200\"}"));
        assertEquals(PushMessage.MessageType.TYPE_Pipe, msg.getMsgType());
        assertEquals(12, msg.getAction());
        assertEquals("p", msg.getID());
        assertEquals("n", msg.getNewsId());
        assertEquals("t", msg.getNewsTitle());
        assertEquals(100, msg.getReportRatio());
        assertEquals("n", msg.getValue("news_id"));
        assertNull(msg.getValue("missing"));
        // The window from 100 to 200 seconds after the epoch is long past, so the message is not
        // available.
        assertFalse(msg.isTimeAvailable());
        assertFalse(new PushMessage().load("not json"));

        // Times are in seconds, hence the division by 1000; a missing start or end is expected to
        // leave that side open, as the next four cases show.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(message("{}").isTimeAvailable());
        assertTrue(message("{\"starttime\":\"" + (now - 10) + "\",\"endtime\":\"" + (now + 10) + "\"}").isTimeAvailable());
        assertTrue(message("{\"endtime\":\"" + (now + 10) + "\"}").isTimeAvailable());
        assertFalse(message("{\"starttime\":\"" + (now + 10) + "\"}").isTimeAvailable());
        assertFalse(message("{\"endtime\":\"" + (now - 10) + "\"}").isTimeAvailable());
    }

    @Test
    public void onlyTheRawEntryPointForwardsPipeMessages() {
        RuntimeEnvironment.getApplication();
        MiPushMessageHandler handler = new MiPushMessageHandler();
        // Messages handed over as PushMessage objects: the "inside" one (pipe1) is expected to be
        // dropped and the "notification" one (note1) logged.
        handler.onMsgReceive(message("{\"section\":\"inside\",\"pushid\":\"pipe1\",\"news_title\":\"a\"}"));
        handler.onMsgReceive(message("{\"section\":\"notification\",\"pushid\":\"note1\",\"news_title\":\"b\"}"));
        // The Object entry point parses a string itself and forwards even a pipe message, while a
        // non-string such as 42 logs nothing.
        handler.onMsgReceive((Object) "{\"section\":\"inside\",\"pushid\":\"pipe2\",\"news_title\":\"c\"}");
        handler.onMsgReceive((Object) 42);
        assertEquals("[push note1: b, push pipe2: c]", ShadowLog.getLogsForTag("MainPlugin").stream()
                .filter(l -> l.msg.startsWith("push ")).map(l -> l.msg).toList().toString());
    }

    @Test
    public void regIdIsReportedWhenNewOnANewVersionOrADayLater() {
        Application app = RuntimeEnvironment.getApplication();
        // An empty new id never needs a report, while an id that differs from the old one does.
        assertFalse(MiPushRpt.checkNeedRptBjGcm(app, "", "old"));
        assertTrue(MiPushRpt.checkNeedRptBjGcm(app, "id1", ""));
        // After id1 is reported, the same id is quiet until the saved report time is over a day
        // old or the saved version is below the current package version.
        MiPushRpt.rptBjGcm(app, "id1", "");
        assertFalse(MiPushRpt.checkNeedRptBjGcm(app, "id1", "id1"));
        assertTrue(MiPushRpt.checkNeedRptBjGcm(app, "id2", "id1"));

        // 25 hours before now is past one day, so the same id needs reporting again.
        AppMarketSharePreferences.setLong(AppMarketSharePreferences.MIPUSH_BJ_RPT_TIME, System.currentTimeMillis() - 25 * 3600 * 1000L);
        assertTrue(MiPushRpt.checkNeedRptBjGcm(app, "id1", "id1"));
        // The time is reset to now, so only the lowered version can trigger the next report.
        AppMarketSharePreferences.setLong(AppMarketSharePreferences.MIPUSH_BJ_RPT_TIME, System.currentTimeMillis());
        AppMarketSharePreferences.setInt(AppMarketSharePreferences.MIPUSH_BJ_RPT_VER, VersionUtils.getPackageVersionCode() - 1);
        assertTrue(MiPushRpt.checkNeedRptBjGcm(app, "id1", "id1"));
    }

    @Test
    public void functionHandlesOnePerChannel() {
        Application app = RuntimeEnvironment.getApplication();
        // No manager without a context.
        assertNull(FunctionHandleManager.getInstance(null));
        FunctionHandleManager manager = FunctionHandleManager.getInstance(app);
        IPushHandle handle = new ChannelHandle();
        assertTrue(manager.registerHandler(handle, 1));
        // Channel 1 is taken, so registering there by class name fails; the same handle is also
        // refused on channel 0.
        assertFalse(manager.registerHandler(ChannelHandle.class.getName(), 1));
        assertFalse(manager.registerHandler(handle, 0));
        assertSame(handle, manager.getFunctionHandle(1));

        // A handle registered by class name is built anew on each lookup, so two lookups give
        // different objects.
        assertTrue(manager.registerHandler(ChannelHandle.class.getName(), 2));
        IPushHandle built = manager.getFunctionHandle(2);
        assertNotNull(built);
        assertNotSame(built, manager.getFunctionHandle(2));
        // Registration by name accepts any string; an unknown class, or one that is not an
        // IPushHandle, only shows up as null on lookup.
        assertTrue(manager.registerHandler("no.such.Handle", 3));
        assertNull(manager.getFunctionHandle(3));
        assertTrue(manager.registerHandler(String.class.getName(), 4));
        assertNull(manager.getFunctionHandle(4));
        // An unregistered channel also yields null.
        assertNull(manager.getFunctionHandle(-1));
    }
}
