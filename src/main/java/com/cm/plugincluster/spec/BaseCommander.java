/*
 * Base for commanders: subclasses map command ids to invokers in buildFancyCommands, and invoke
 * looks the id up in that table and runs its invoker with the caller's arguments.
 */
package com.cm.plugincluster.spec;

import android.util.SparseArray;

public class BaseCommander implements ICommander {
    
    public BaseCommander() {
        if(CommanderManager.isDebug())
            buildFancyCommands();   //Just Validate
    }

    protected synchronized SparseArray<CommandInvoker> buildFancyCommands() {
        return new SparseArray<CommandInvoker>(0);
    }

    @Override
    public Object invoke(int cmd, Object... args) throws NoSuchMethodException {
        // The table is rebuilt on every call; an id missing from it raises NoSuchMethodException,
        // while an ArrayIndexOutOfBoundsException from the invoker is printed and yields null.
        SparseArray<CommandInvoker> commands = buildFancyCommands();
        CommandInvoker commandInvoker = commands.get(cmd);
        if (commandInvoker == null) {
            throw new NoSuchMethodException(String.format("command[%d] never declare!", cmd));
        }

        try {
            return commandInvoker.invoke(args);
        }catch (ArrayIndexOutOfBoundsException e) {
             e.printStackTrace();
        }
        return null;
    }

}
