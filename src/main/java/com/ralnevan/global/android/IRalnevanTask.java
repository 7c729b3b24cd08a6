package com.ralnevan.global.android;

import com.ralnevan.annotations.proguard.PublicAPI;

/**
 * The {@code IRalnevanTask} interface is the standard interface to be implemented by Ralnevan SDK
 * components to perform repeatable tasks. Implementers of this interface should provide
 * methods for starting and stopping a repeatable task.
 */
@PublicAPI
public interface IRalnevanTask {

	/**
	 * Start a repeatable task about to run.
	 */
	public void runTask();

	/**
	 * Stop a repeatable task.
	 */
	public void stopTask();
}
