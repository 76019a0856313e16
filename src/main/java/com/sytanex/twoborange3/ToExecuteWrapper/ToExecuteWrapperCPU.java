/*
 * Wraps the fixed shell command that reads the processor info and passes it to the invisible base
 * wrapper.
 */
package com.sytanex.twoborange3.ToExecuteWrapper;

import android.content.Context;

public class ToExecuteWrapperCPU extends ToExecuteWrapperInvisible {

	public ToExecuteWrapperCPU(Context context) {
		super(context, getCommand());
	}
	
	public static String getCommand() {
		return "cat /proc/cpuinfo";
	}
}
