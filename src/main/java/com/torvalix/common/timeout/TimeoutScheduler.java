package com.torvalix.common.timeout;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on background threads, now or after a delay in ms. A delayed task is keyed by its id
 * or by itself: scheduling under a pending key replaces that task, and cancel drops it.
 */
public class TimeoutScheduler {

	private static TimeoutScheduler instance;

	private final ThreadFactory threadFactory = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "TimeoutScheduler");
			thread.setDaemon(true);
			return thread;
		}
	};
	private final ExecutorService workers = Executors.newCachedThreadPool(threadFactory);
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(threadFactory);
	private final Map<Object, ScheduledFuture<?>> pending = new HashMap<>();

	public static synchronized TimeoutScheduler getInstance() {
		if (instance == null) {
			instance = new TimeoutScheduler();
		}
		return instance;
	}

	public void execute(Runnable task) {
		workers.execute(task);
	}

	public void schedule(Runnable task, long delayMs) {
		schedule((Object) task, delayMs, task);
	}

	public void schedule(int id, long delayMs, Runnable task) {
		schedule((Object) id, delayMs, task);
	}

	private synchronized void schedule(Object key, long delayMs, Runnable task) {
		cancelKey(key);
		PendingTask pendingTask = new PendingTask(key, task);
		pendingTask.future = timer.schedule(pendingTask, delayMs, TimeUnit.MILLISECONDS);
		pending.put(key, pendingTask.future);
	}

	public void cancel(int id) {
		cancelKey(id);
	}

	public void cancel(Runnable task) {
		cancelKey(task);
	}

	private synchronized void cancelKey(Object key) {
		ScheduledFuture<?> future = pending.remove(key);
		if (future != null) {
			future.cancel(false);
		}
	}

	/**
	 * Hands its task to the workers only while it is still the pending one for its key.
	 */
	private class PendingTask implements Runnable {
		private final Object key;
		private final Runnable task;
		private ScheduledFuture<?> future;

		PendingTask(Object key, Runnable task) {
			this.key = key;
			this.task = task;
		}

		@Override
		public void run() {
			synchronized (TimeoutScheduler.this) {
				if (pending.get(key) != future) {
					return;
				}
				pending.remove(key);
			}
			workers.execute(task);
		}
	}
}
