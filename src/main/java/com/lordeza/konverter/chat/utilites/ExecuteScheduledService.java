/*
 * Runs one Runnable repeatedly on a single-thread scheduler, with a fixed delay between the end of
 * one run and the start of the next. Starting again cancels the earlier schedule first, so at most
 * one schedule per instance is active.
 */
package com.lordeza.konverter.chat.utilites;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ExecuteScheduledService {
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	private ScheduledFuture futureScheduler = null;
	private Runnable run;

	public ExecuteScheduledService(Runnable _run) {
		run = _run;
	}

	public void stopScheduleExecutor() {
		if (futureScheduler != null) {
			// Passing true also interrupts a run that is in progress.
			futureScheduler.cancel(true);
		}
	}

	public void startScheduleExecutor(int timestart, int timeperio, TimeUnit tmpmiliscunt) {
		stopScheduleExecutor();
		futureScheduler = scheduler.scheduleWithFixedDelay(run, timestart, timeperio, tmpmiliscunt);
	}
}
