package com.cmcm.cmcar.util.system;

/**
 * Knows which process this is; CarApp.attachBaseContext hands it the process name.
 */
public class RuntimeCheck {

    private static final String SERVICE_PROCESS_SUFFIX = ":service";

    private static boolean sIsServiceProcess = false;

    public static void Init(String procName) {
        sIsServiceProcess = procName != null && procName.endsWith(SERVICE_PROCESS_SUFFIX);
    }

    public static boolean IsServiceProcess() {
        return sIsServiceProcess;
    }

    /**
     * Throws outside the service process.
     */
    public static void CheckServiceProcess() {
        if (!sIsServiceProcess) {
            throw new IllegalStateException("must run in the service process");
        }
    }
}
