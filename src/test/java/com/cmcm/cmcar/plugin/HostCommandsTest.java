/*
 * Drives CommanderManager, the command dispatch that plugins use to reach the host. It covers
 * config get and set commands and numbers outside every range, undeclared or without a commander.
 * It also covers the hook order of the SimpleCommandInvoker and SimpleFunctionCallback helpers.
 * The invoke variants differ on failure: invokeCommand throws outside every range but otherwise
 * falls back to its default unless debug is on. invokeCommandExpNull returns null, and
 * invokeCommandProblematic throws NoSuchMethodException.
 */
package com.cmcm.cmcar.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.cm.plugincluster.host.HostCommands;
import com.cm.plugincluster.host.HostInfocDelegate;
import com.cm.plugincluster.host.IHostCommanderModule;
import com.cm.plugincluster.plugin0.MainCommands;
import com.cm.plugincluster.spec.CommanderManager;
import com.cm.plugincluster.spec.SimpleCommandInvoker;
import com.cm.plugincluster.spec.SimpleFunctionCallback;
import com.cmcm.cmcar.TestRecords;
import com.cmcm.cmcar.kinfoc.HostInfocEnv;
import com.cmcm.cmcar.kinfoc.SupportWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Host commands as a plugin invokes them, after the app has started.
 */
@RunWith(RobolectricTestRunner.class)
public class HostCommandsTest {

    @Test
    public void configCommandsGetAndSetEachType() {
        RuntimeEnvironment.getApplication();
        // The argument before the key keeps values apart: key i set to 9 under 2 still reads back
        // as 5 under 1.
        CommanderManager.invokeCommand(HostCommands.SET_CFG_BOOLEAN, null, 1, "b", true);
        CommanderManager.invokeCommand(HostCommands.SET_CFG_INT, null, 1, "i", 5);
        CommanderManager.invokeCommand(HostCommands.SET_CFG_LONG, null, 1, "l", 6L);
        CommanderManager.invokeCommand(HostCommands.SET_CFG_FLOAT, null, 1, "f", 1.5f);
        CommanderManager.invokeCommand(HostCommands.SET_CFG_STRING, null, 1, "s", "v");
        CommanderManager.invokeCommand(HostCommands.SET_CFG_INT, null, 2, "i", 9);

        // The value after the key is the default, returned for a missing key, as 7 shows.
        assertEquals(true, CommanderManager.invokeCommand(HostCommands.GET_CFG_BOOLEAN, null, 1, "b", false));
        assertEquals(5, CommanderManager.invokeCommand(HostCommands.GET_CFG_INT, null, 1, "i", 0));
        assertEquals(6L, CommanderManager.invokeCommand(HostCommands.GET_CFG_LONG, null, 1, "l", 0L));
        assertEquals(1.5f, CommanderManager.invokeCommand(HostCommands.GET_CFG_FLOAT, null, 1, "f", 0f));
        assertEquals("v", CommanderManager.invokeCommand(HostCommands.GET_CFG_STRING, null, 1, "s", null));
        assertEquals(7, CommanderManager.invokeCommand(HostCommands.GET_CFG_INT, null, 1, "missing", 7));
        // Passing -1 in place of null in that position makes the call return null instead of the 9
        // stored under 2.
        assertNull(CommanderManager.invokeCommand(HostCommands.GET_CFG_INT, -1, 2, "i", 0));
    }

    @Test
    public void commandsOutsideEveryRangeUndeclaredOrWithoutCommander() throws Exception {
        RuntimeEnvironment.getApplication();
        try {
            // 0x12000000 lies outside every command range, so plain invokeCommand throws;
            // invokeCommandExpNull returns null instead.
            CommanderManager.invokeCommand(0x12000000, null);
            fail();
        } catch (RuntimeException expected) {
        }
        assertNull(CommanderManager.invokeCommandExpNull(0x12000000));

        // A number 1000 past GET_KINFOC_MODULE is undeclared: invokeCommand returns its default
        // while invokeCommandProblematic throws NoSuchMethodException.
        int undeclared = HostCommands.GET_KINFOC_MODULE + 1000;
        assertEquals("default", CommanderManager.invokeCommand(undeclared, "default"));
        try {
            CommanderManager.invokeCommandProblematic(undeclared);
            fail();
        } catch (NoSuchMethodException expected) {
        }
        // With debug on, the same call throws; the finally turns debug off again even if the
        // assertion fails.
        CommanderManager.setDebug(true);
        try {
            CommanderManager.invokeCommand(undeclared, "default");
            fail();
        } catch (RuntimeException expected) {
        } finally {
            CommanderManager.setDebug(false);
        }

        // With null put for 2, GET_MAIN_PLUGIN_MODULE acts like an undeclared command: default,
        // null, or NoSuchMethodException.
        CommanderManager.putCommander(2, null);
        assertEquals("none", CommanderManager.invokeCommand(MainCommands.GET_MAIN_PLUGIN_MODULE, "none"));
        assertNull(CommanderManager.invokeCommandExpNull(MainCommands.GET_MAIN_PLUGIN_MODULE));
        try {
            CommanderManager.invokeCommandProblematic(MainCommands.GET_MAIN_PLUGIN_MODULE);
            fail();
        } catch (NoSuchMethodException expected) {
        }
    }

    @Test
    public void simpleWrappersRunTheirHooksInOrder() {
        final List<String> calls = new ArrayList<>();
        // invoke is expected to pass its arguments to invokeEmptyReturn, then call invokeOnly,
        // then return what invokeEmptyArgs gives.
        SimpleCommandInvoker invoker = new SimpleCommandInvoker() {
            @Override
            public void invokeEmptyReturn(Object... args) {
                calls.add("args " + args.length);
            }

            @Override
            public void invokeOnly() {
                calls.add("only");
            }

            @Override
            public Object invokeEmptyArgs() {
                calls.add("result");
                return "r";
            }
        };
        assertEquals("r", invoker.invoke(1, 2));
        assertEquals("[args 2, only, result]", calls.toString());

        calls.clear();
        SimpleFunctionCallback callback = new SimpleFunctionCallback() {
            @Override
            public void onCallbackEmptyReturn(Object... args) {
                calls.add("args " + args.length);
                // Index 3 of a one-element array throws ArrayIndexOutOfBoundsException, yet
                // perform returns null, so the exception does not escape it.
                Object unused = args[3];
            }
        };
        assertNull(SimpleFunctionCallback.perform(callback, 1));
        // A null callback also yields null, and the call list shows the callback ran once.
        assertNull(SimpleFunctionCallback.perform(null, 1));
        assertEquals("[args 1]", calls.toString());
    }
}
