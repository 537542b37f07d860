/*
 * Exposes host configuration and the reporting module to plugins as numbered commands.
 * buildFancyCommands fills a SparseArray once, keyed by HostCommands ids. One command returns the
 * module from CMDHostCommanderFactory, five read boolean, int, long, float or string values from
 * ServiceConfigManager, and five write them. Every config command takes its arguments by position
 * as (data type, key, default or value), and only data type 1 is acted on. HostHelper registers an
 * instance of this class under the host commander key.
 */
package com.cmcm.cmcar.plugin;

import android.util.SparseArray;

import com.cm.plugincluster.host.HostCommands;
import com.cm.plugincluster.spec.BaseCommander;
import com.cm.plugincluster.spec.CommandInvoker;
import com.cmcm.cmcar.util.configmanager.ServiceConfigManager;

public class CMDHostCommanderImpl extends BaseCommander {

    /**
     * Builds the host command set: module lookup plus typed config getters and setters.
     */
    @Override
    protected synchronized SparseArray<CommandInvoker> buildFancyCommands() {
        // The map is built only on the first call, and the method is synchronized so concurrent
        // first calls cannot build two maps; later calls return the same instance.
        if (null == mCommandMap) {
            mCommandMap = new SparseArray<CommandInvoker>();
            // Takes no parameters; any that are passed are ignored.
            mCommandMap.put(HostCommands.GET_KINFOC_MODULE, new CommandInvoker() {
                @Override
                public Object invoke(Object... params) {
                    return CMDHostCommanderFactory.getModule();
                }
            });

            mCommandMap.put(HostCommands.GET_CFG_BOOLEAN, new CommandInvoker() {
                @Override
                public Object invoke(Object... params) {
                    // Stays null unless the data type matches, so a caller passing type 2 gets
                    // null back rather than its own default.
                    Boolean boolValue = null;
                    // params[0] must be an Integer: a missing array entry throws
                    // ArrayIndexOutOfBoundsException, and another boxed type throws
                    // ClassCastException.
                    final int dataType = (Integer)params[0];

                    switch (dataType) {
                        case 1:
                            final String key = (String)params[1];
                            // Unboxing means params[2] must be a non-null Boolean, and null throws
                            // NullPointerException. For invoke(1, "k", true) the result is
                            // getBooleanValue("k", true) boxed back into a Boolean.
                            final boolean def = (Boolean)params[2];
                            boolValue = ServiceConfigManager.getInstanse(null).getBooleanValue(key, def);
                            break;
                        default:
                            break;
                    }

                    return boolValue;
                }
            });

            mCommandMap.put(HostCommands.GET_CFG_INT, new CommandInvoker() {
                @Override
                public Object invoke(Object... params) {
                    // Same pattern as the boolean getter: the result is null for any data type
                    // other than 1.
                    Integer intValue = null;
                    final int dataType = (Integer)params[0];

                    switch (dataType) {
                        case 1:
                            final String key = (String)params[1];
                            // The default must be boxed as an Integer; a Long such as 5L fails the
                            // cast even though the value fits.
                            final int def = (Integer)params[2];
                            intValue = ServiceConfigManager.getInstanse(null).getIntValue(key, def);
                            break;
                        default:
                            break;
                    }

                    return intValue;
                }
            });

            mCommandMap.put(HostCommands.GET_CFG_LONG, new CommandInvoker() {
                @Override
                public Object invoke(Object... params) {
                    Long longValue = null;
                    final int dataType = (Integer)params[0];

                    switch (dataType) {
                        case 1:
                            final String key = (String)params[1];
                            // Here the default must be a Long: the int literal 5 boxes to Integer
                            // and throws ClassCastException, so callers need 5L.
                            final long def = (Long)params[2];
                            longValue = ServiceConfigManager.getInstanse(null).getLongValue(key, def);
                            break;
                        default:
                            break;
                    }

                    return longValue;
                }
            });

            mCommandMap.put(HostCommands.GET_CFG_FLOAT, new CommandInvoker() {
                @Override
                public Object invoke(Object... params) {
                    Float floatValue = null;
                    final int dataType = (Integer)params[0];

                    switch (dataType) {
                        case 1:
                            final String key = (String)params[1];
                            // Requires a Float; a Double such as 0.5 fails the cast, so callers
                            // pass 0.5f.
                            final float def = (Float)params[2];
                            floatValue = ServiceConfigManager.getInstanse(null).getFloatValue(key, def);
                            break;
                        default:
                            break;
                    }

                    return floatValue;
                }
            });

            mCommandMap.put(HostCommands.GET_CFG_STRING, new CommandInvoker() {
                @Override
                public Object invoke(Object... params) {
                    String stringValue = null;
                    int dataType = (Integer)params[0];

                    switch (dataType) {
                        case 1:
                            String key = (String)params[1];
                            // Unlike the primitive getters, this one accepts a null default, since
                            // casting null to String succeeds.
                            String def = (String)params[2];
                            stringValue = ServiceConfigManager.getInstanse(null).getStringValue(key, def);
                            break;
                        default:
                            break;
                    }

                    return stringValue;
                }
            });

            mCommandMap.put(HostCommands.SET_CFG_BOOLEAN, new CommandInvoker() {
                @Override
                public Object invoke(Object... params) {
                    // Setters return null whatever the data type, and an unsupported type writes
                    // nothing without telling the caller.
                    int dataType = (Integer)params[0];

                    switch (dataType) {
                        case 1:
                            String key = (String)params[1];
                            // The value is unboxed before the write, so a null value throws
                            // NullPointerException and nothing is stored.
                            boolean value = (Boolean)params[2];
                            ServiceConfigManager.getInstanse(null).setBooleanValue(key, value);
                            break;
                        default:
                            break;
                    }

                    return null;
                }
            });

            mCommandMap.put(HostCommands.SET_CFG_INT, new CommandInvoker() {
                @Override
                public Object invoke(Object... params) {
                    int dataType = (Integer)params[0];

                    switch (dataType) {
                        case 1:
                            String key = (String)params[1];
                            // Needs an Integer value, the same boxing rule as the int getter.
                            int value = (Integer)params[2];
                            ServiceConfigManager.getInstanse(null).setIntValue(key, value);
                            break;
                        default:
                            break;
                    }

                    return null;
                }
            });

            mCommandMap.put(HostCommands.SET_CFG_LONG, new CommandInvoker() {
                @Override
                public Object invoke(Object... params) {
                    int dataType = (Integer)params[0];

                    switch (dataType) {
                        case 1:
                            String key = (String)params[1];
                            // Needs a Long value; an Integer argument throws ClassCastException.
                            long value = (Long)params[2];
                            ServiceConfigManager.getInstanse(null).setLongValue(key, value);
                            break;
                        default:
                            break;
                    }

                    return null;
                }
            });

            mCommandMap.put(HostCommands.SET_CFG_FLOAT, new CommandInvoker() {
                @Override
                public Object invoke(Object... params) {
                    int dataType = (Integer)params[0];

                    switch (dataType) {
                        case 1:
                            String key = (String)params[1];
                            // Needs a Float value; a Double argument throws ClassCastException.
                            float value = (Float)params[2];
                            ServiceConfigManager.getInstanse(null).setFloatValue(key, value);
                            break;
                        default:
                            break;
                    }

                    return null;
                }
            });

            mCommandMap.put(HostCommands.SET_CFG_STRING, new CommandInvoker() {
                @Override
                public Object invoke(Object... params) {
                    int dataType = (Integer)params[0];

                    switch (dataType) {
                        case 1:
                            String key = (String)params[1];
                            // A null value passes the cast and is handed on to setStringValue as
                            // is.
                            String value = (String)params[2];
                            ServiceConfigManager.getInstanse(null).setStringValue(key, value);
                            break;
                        default:
                            break;
                    }

                    return null;
                }
            });
        }

        return mCommandMap;
    }

    /**
     * Null until buildFancyCommands first runs; after that it holds the one map shared by every
     * call on this instance.
     */
    private SparseArray<CommandInvoker> mCommandMap = null;

}
