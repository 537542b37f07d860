/*
 * Shared id ranges: host commands run from 0x10000000 to 0x10FFFFFF and main plugin commands from
 * 0x11000000 to 0x11FFFFFF; CommanderManager picks a commander by the range an id falls in.
 */
package com.cm.plugincluster.spec;

public class BaseCommands {
    protected static final int IDX_HOST_BEGIN = 0x10000000;
    protected static final int IDX_HOST_END = IDX_HOST_BEGIN+0x00FFFFFF;

    protected static final int IDX_MAIN_PLUGIN_BEGIN = 0x11000000;
    protected static final int IDX_MAIN_PLUGIN_END = 0x11FFFFFF;

    static
    {
        //安全验证
        if(CommanderManager.isDebug()) {
            throw new RuntimeException("Some command id is not constants");
        }
    }
}
