/*
 * Finds the current process's name in three steps. First it reads the first line of
 * /proc/self/cmdline. If that fails, on Lollipop and later it looks for this pid among the running
 * app processes. Otherwise it falls back to the application's declared process name.
 */
package com.cmcm.cmcar.util.system;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ProcessUtil {
    public static String getProcessName(Context base) {
        String procName;

        File file = new File("/proc/self/cmdline");
        if (file.exists() && !file.isDirectory()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader =
                        new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                // Entries in cmdline are separated by NUL characters. trim() strips trailing NULs
                // too, since it removes every character at or below a space.
                procName = bufferedReader.readLine();
                if (!TextUtils.isEmpty(procName)) {
                    return procName.trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The running-process lookup is tried only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = ((ActivityManager) base.getSystemService(Context.ACTIVITY_SERVICE));
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
                if (processInfoList != null) {
                    for (ActivityManager.RunningAppProcessInfo app : processInfoList) {
                        if (app.pid == android.os.Process.myPid()) {
                            return app.processName.trim();
                        }
                    }
                }
            }
        }

        // Last resort: this is the app's default process name from its ApplicationInfo, which may
        // not be the process actually running.
        return base.getApplicationInfo().processName;
    }
}
