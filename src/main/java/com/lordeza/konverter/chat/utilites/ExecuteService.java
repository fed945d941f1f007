/*
 * Runs the stored Runnable on a new thread each time startExecutor is called.
 */
package com.lordeza.konverter.chat.utilites;

public class ExecuteService {
	private Thread thread;
	private Runnable run;

	public ExecuteService(Runnable _run) {
		run = _run;
	}

	public void startExecutor() {
		thread = new Thread(run);
		thread.start();
	}
}
