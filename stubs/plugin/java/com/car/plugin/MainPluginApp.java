/*
 * Stand-in for the main plugin (com.car.plugin.main), which can't be had: its entry point registers
 * the main-plugin commander, whose GET_MAIN_PLUGIN_MODULE gives a module that logs what it is handed.
 */
package com.car.plugin;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.cm.plugincluster.interfaces.IPushMsg;
import com.cm.plugincluster.plugin0.IMainPluginModule;
import com.cm.plugincluster.plugin0.MainCommands;
import com.cm.plugincluster.spec.BaseCommander;
import com.cm.plugincluster.spec.CommandInvoker;
import com.cm.plugincluster.spec.CommanderManager;
import com.cm.plugincluster.spec.CommanderModule;

public class MainPluginApp {

    private static final String TAG = "MainPlugin";

    private static final IMainPluginModule sModule = new IMainPluginModule() {
        @Override
        public void handleNotificationMsg(IPushMsg msg) {
            Log.i(TAG, "push " + msg.getValue("pushid") + ": " + msg.getValue("news_title"));
        }

        @Override
        public void syncPush(String regid) {
            Log.i(TAG, "push reg id " + regid);
        }
    };

    public static void init(Context context) {
        CommanderManager.putCommander(CommanderModule.COMMANDER_MAIN_PLUGIN, new BaseCommander() {
            @Override
            protected SparseArray<CommandInvoker> buildFancyCommands() {
                SparseArray<CommandInvoker> commands = new SparseArray<CommandInvoker>(1);
                commands.put(MainCommands.GET_MAIN_PLUGIN_MODULE, new CommandInvoker() {
                    @Override
                    public Object invoke(Object... params) {
                        return sModule;
                    }
                });
                return commands;
            }
        });
        Log.i(TAG, "main plugin initialised in " + context.getPackageName());
    }
}
