/*
 * Runs submitted tasks one at a time on a single worker thread, always taking the queued task with
 * the lowest priority number next. Each task is wrapped in a Job whose finally block calls
 * scheduleNext, so the next task is submitted only after the current one ends, even if it throws.
 */
package com.dramerio.redrawkeyboard.utils;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PriorityExecutor implements Executor {

	public static PriorityExecutor INSTANCE=new PriorityExecutor();

	public static int PRIORITY_NORMAL=100;

	private final PriorityQueue<Job> mQueue=
			new PriorityQueue<>(3, new Comparator<Job>() {
				public int compare(Job o1, Job o2) {
					// Ascending order: priority 50 runs before 100.
					return o1.mPriority-o2.mPriority;
				}
			});

	Runnable mActive=null;
	private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

	synchronized public void addJob(final Runnable r, int priority) {
		Job j=
		new Job(priority) {
			public void run() {
				try {
					r.run();
				}
				finally {
				  scheduleNext();
				}
			}
		};
		mQueue.offer(j);
		// mActive stays non-null while a job runs, so new jobs wait in the queue; only
		// scheduleNext finding the queue empty resets it to null.
		if (mActive==null) {
			scheduleNext();
		}
	}

	synchronized public void execute(final Runnable r) {
		addJob(r, (r instanceof Job) ? ((Job)r).mPriority : PRIORITY_NORMAL);
	}

	synchronized void scheduleNext() {
		Runnable toRun=mQueue.poll();
		mActive=toRun;
		if (toRun!=null) {
			mExecutorService.submit(toRun);
		}
	}

	static abstract class Job implements Runnable {
		final int mPriority;
		Job(int priority) { mPriority=priority; }
	}

}
