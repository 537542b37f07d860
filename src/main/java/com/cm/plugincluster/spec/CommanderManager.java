/*
 * Routes an integer command to the commander registered for the module whose id range contains it.
 * Commanders are stored by module number through putCommander, and each invoke variant derives the
 * module from the id, fetches that commander and calls its invoke. The variants differ only in how
 * they fail: returning a fallback value, throwing, or returning null.
 */
package com.cm.plugincluster.spec;

import android.util.Log;
import android.util.SparseArray;

public class CommanderManager {
    /**
     * Keyed by module number from CommanderModule, not by command id; reads and writes go through
     * the synchronized getCommander and putCommander.
     */
    private static SparseArray<ICommander> sCommanderMap = new SparseArray<>();

    private static class ModuleEntry {
        private int cmdBegin;
        private int cmdEnd;
        private int moduleId;

        ModuleEntry(int _cmdBegin, int _cmdEnd, int _moduleId){
            cmdBegin = _cmdBegin;
            cmdEnd = _cmdEnd;
            moduleId = _moduleId;
        }
    }

    /**
     * Ranges are checked in order and the first match wins; for example 0x10000001 lies in the
     * host range and maps to module 1.
     */
    private static ModuleEntry[] sModuleEntryList = new ModuleEntry[]{
            new ModuleEntry(BaseCommands.IDX_HOST_BEGIN, BaseCommands.IDX_HOST_END, CommanderModule.COMMANDER_HOST)
            , new ModuleEntry(BaseCommands.IDX_MAIN_PLUGIN_BEGIN, BaseCommands.IDX_MAIN_PLUGIN_END, CommanderModule.COMMANDER_MAIN_PLUGIN)
    };

    private static boolean sDEBUG = false;

    private static synchronized ICommander getCommander(int commanderModule)  {
        return sCommanderMap.get(commanderModule);
    }

    public static synchronized void putCommander(int commanderModule, ICommander commander) {
        sCommanderMap.put(commanderModule, commander);
    }

    /**
     * If no commander is found, an error is logged when debug is on.
     * If the command is not declared, a RuntimeException is thrown when debug is on.
     *
     * @return Command Returned Object, or expirableNotNullObj if the command could not be performed
     */
    public static Object invokeCommand(int cmd, Object expirableNotNullObj, Object... args) {
        // An id outside every range makes getCommanderByCMD throw a RuntimeException, which this
        // catch does not take, so it reaches the caller.
        try {
            ICommander commander = getCommanderByCMD(cmd);
            if (commander != null) {
                return commander.invoke(cmd, args);
            } else {
	            if(sDEBUG) {
		            Log.e("PluginCMD", "Can not found CMD: 0x" + Integer.toHexString(cmd));
	            }
            }
        } catch (NoSuchMethodException e) {
	        if(sDEBUG) {
		        throw new RuntimeException("Perform CMD: 0x" + Integer.toHexString(cmd) + " Error!", e);
	        }
        }
        // Reached when no commander is registered for the module, or when the commander lacks the
        // command and debug is off.
        return expirableNotNullObj;
    }

    public static Object invokeCommandProblematic(int cmd, Object... args) throws Exception {
        ICommander commander = getCommanderByCMD(cmd);
        if (commander != null) {
            return commander.invoke(cmd, args);
        } else {
            throw new NoSuchMethodException("[simple invokeCommand] Perform CMD: 0x" + Integer.toHexString(cmd) + " Error!");
        }
    }

    /**
     * Does´t throw Exception;Return Null Obj if an exception occurs
     */
    public static Object invokeCommandExpNull(int cmd, Object... args) {
        // Catches every Exception, including an id in no known range and a failing invoker, so
        // null and the debug log are the only signs of failure.
        try {
            ICommander commander = getCommanderByCMD(cmd);
            if (commander != null) {
                return commander.invoke(cmd, args);
            } else {
                if(sDEBUG) {
                    Log.e("PluginCMD", "invokeCommandExpNull Can not found CMD: 0x" + Integer.toHexString(cmd));
                }
            }
        } catch (Exception e) {
            //ignore it;
        }
        return null;
    }

    private static ICommander getCommanderByCMD(int cmd) {
        int cmdModule = getCommandModule(cmd);
        if(cmdModule == CommanderModule.COMMANDER_UNKNOWN) {
            throw new RuntimeException("Unknow Commander Module!");
        }
        return getCommander(cmdModule);
    }

    /**
     * Linear scan over the two entries: 0x11000005 misses the host range and matches the main
     * plugin range, giving 2, while 0x12000000 matches neither and gives COMMANDER_UNKNOWN.
     */
    private static int getCommandModule(int cmd) {
        for(ModuleEntry moduleEntry : sModuleEntryList) {
            if(moduleEntry.cmdBegin <=cmd && cmd <= moduleEntry.cmdEnd) {
                return moduleEntry.moduleId;
            }
        }
        return CommanderModule.COMMANDER_UNKNOWN;
    }

    public static boolean isDebug() {
        return sDEBUG;
    }

    public static void setDebug(boolean sDEBUG) {
        CommanderManager.sDEBUG = sDEBUG;
    }
}
