/*
 * Runs uname -a through the invisible, non-root wrapper; the command comes from a static method so
 * it can be passed to super.
 */
package com.sytanex.twoborange3.ToExecuteWrapper;

import android.content.Context;

public class ToExecuteWrapperKernel extends ToExecuteWrapperInvisible {

    public ToExecuteWrapperKernel(final Context context) {
        super(context, getCommand());
    }

    public static String getCommand() {
        return "uname -a";
    }
}
