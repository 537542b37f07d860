/*
 * Records may arrive before their env's client exists; report then parks them in sPending, and
 * init replays them once the client is built and registered. Both maps are guarded by the class
 * lock, while calls on a client run outside it.
 */
package com.cmcm.cmcar.kinfoc;

import android.content.Context;

import com.cmcm.cmcar.CarApp;
import com.cmcm.cmcar.util.configmanager.ServiceConfigManager;
import com.cmcm.support.KSupportClient;
import com.cmcm.support.base.KMapToString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reporting for the host and the plugins: one reporting client per env key. Each record goes to
 * its env's client and into the local infoc log; real-time records are priority 0 (any network, at
 * once), others priority 1 (Wi-Fi, batched). Records of an env not yet initialised wait for it.
 */
public class SupportWrapper {

    /**
     * Holds only clients whose init returned true, one per env key; a client is never replaced.
     */
    private static final Map<String, KSupportClient> sClients = new HashMap<>();
    /**
     * Records waiting per env key in arrival order, each stored as {table, data, priority}.
     */
    private static final Map<String, List<String[]>> sPending = new HashMap<>();

    public static void init(InfocSupportHelper helper, Context context) {
        String envKey = helper.getEnvKey();
        KSupportClient client;
        List<String[]> pending;
        synchronized (SupportWrapper.class) {
            // A second init for the same env key does nothing and keeps the first client.
            if (sClients.containsKey(envKey)) {
                return;
            }
            Context appContext = context.getApplicationContext();
            client = new KSupportClient(appContext, helper.getEnv());
            // On failure nothing is registered and the pending records stay, so a later init can
            // still deliver them.
            if (!client.init(helper.getPublicData(), ServiceConfigManager.getInstanse(appContext))) {
                return;
            }
            sClients.put(envKey, client);
            pending = sPending.remove(envKey);
        }
        if (pending != null) {
            for (String[] record : pending) {
                client.addRecord(record[0], record[1], Integer.parseInt(record[2]));
            }
        }
    }

    public static KSupportClient getClient(String envKey) {
        synchronized (SupportWrapper.class) {
            return sClients.get(envKey);
        }
    }

    public static void report(String table, Map<String, String> data) {
        // Host env and batched, so priority 1.
        report(HostInfocEnv.HOST_ENV_KEY, table, data, false);
    }

    public static void report(String envKey, String table, Map<String, String> data, boolean isRealTime) {
        report(envKey, table, KMapToString.mapToStr(data), isRealTime);
    }

    public static void report(String envKey, String table, String data, boolean isRealTime) {
        // Every record reaches the local log, including records that have to wait.
        InfocLog.log(CarApp.getAppContext(), table, data);
        // Kept as a string so it fits the pending String[] record; it is parsed back when handed
        // to the client.
        String priority = isRealTime ? "0" : "1";
        KSupportClient client;
        synchronized (SupportWrapper.class) {
            client = sClients.get(envKey);
            if (client == null) {
                List<String[]> pending = sPending.get(envKey);
                if (pending == null) {
                    pending = new ArrayList<>();
                    sPending.put(envKey, pending);
                }
                pending.add(new String[]{table, data, priority});
                return;
            }
        }
        client.addRecord(table, data, Integer.parseInt(priority));
    }
}
