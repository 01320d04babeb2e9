/*
 * Provides three shared PriorityExecutor pools of 2, 3 and 4 workers, each built on first access
 * through a holder class and given a thread factory by its Priority constant. PriorityTask is a
 * base for round-based work. Each run does rounds on a worker thread at an adjusted OS thread
 * priority. While runRound returns true the task either loops in place or is submitted again, and
 * onFinished runs after the last round.
 */
package com.teltano.loochadroid.utils.executor;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.utils.Logger2;
import com.teltano.loochadroid.utils.TaskDispatcher;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadPool extends PriorityExecutor {

	static final String TAG = ThreadPool.class.getSimpleName();

	public static enum Priority {
		HIGH {
			@Override
			public ThreadFactory newThreadFactory() {
				return new HighPriorityThreadFactory();
			}
		},
		NORMAL {
			@Override
			public ThreadFactory newThreadFactory() {
				return Executors.defaultThreadFactory();
			}
		},
		LOW {
			@Override
			public ThreadFactory newThreadFactory() {
				return new LowPriorityThreadFactory();
			}
		};
		public abstract ThreadFactory newThreadFactory();
	}

	/**
	 * A task with a fixed priority: only getPriority is its own.
	 */
	public interface Task extends Prioritized {
		default void setPriority2(int priority) {
		}
	}

	private static class LowHolder {
		private static ThreadPool instance = new ThreadPool(2, Priority.LOW);
	}

	private static class NormalHolder {
		private static ThreadPool instance = new ThreadPool(3, Priority.NORMAL);
	}

	private static class HighHolder {
		private static ThreadPool instance = new ThreadPool(4, Priority.HIGH);
	}

	public static ThreadPool getInstance() {
		// The two-worker LOW pool, which PriorityTask also uses for every requeue.
		return LowHolder.instance;
	}

	public static ThreadPool getNormalInstance() {
		return NormalHolder.instance;
	}

	public static ThreadPool getHighInstance() {
		return HighHolder.instance;
	}

	private ThreadPool(int worker, Priority priority) {
		super(worker,priority.newThreadFactory());
	}
	@Override
	public void execute(Runnable command) {
		super.execute(command);
	}

	public static abstract class PriorityTask implements
			Prioritized, Runnable {
		private boolean stopped = false;
		private boolean finished = false;
		private int priority = 0;

		@Override
		public final int getPriority() {
			return this.priority;
		}

		@Override
		public final void setPriority2(int priority) {
			this.priority = priority;
		}



		public boolean requiresLogin() {
			return false;
		}

		public abstract boolean runRound() throws Exception;

		public String getTaskName() {
			return null;
		}

		@Override
		public void run() {
			// A task that needs a login and finds none returns before any round and without
			// onFinished.
			if(requiresLogin()&&!LoochaCookie.isLoggedIn()){
				return;
			}
			// The worker's OS priority is saved and restored in finally, since pool threads go on
			// to run other tasks.
			int old = android.os.Process.getThreadPriority(android.os.Process.myTid());
			android.os.Process.setThreadPriority(TaskDispatcher.getPriority(getTaskName()));
			boolean requeued = false;
			try {
				// priority -2 keeps running rounds on this thread; others are requeued after each round
				if (getPriority() == -2) {
					do {
						// Checked before each round, so a task already stopped runs no round.
						if (stopped) {
							break;
						}
					} while (runRound());
					finished = true;
				} else {
					if (!stopped && runRound()) {
						// Requeued on the LOW pool whichever pool ran this round. Example:
						// runRound returning true, true, false gives three runs and one
						// onFinished.
						ThreadPool.getInstance().execute(this);
						requeued = true;
					} else {
						finished = true;
					}
				}
			} catch (Throwable throwable) {
				// An exception ends the task; it is logged and onFinished still runs.
				finished = true;
				throwable.printStackTrace();
				Logger2.debug(TAG, new Object[]{"RoundRobin exception: ", getClass().getSimpleName(), ": ", throwable.toString()});
			} finally {
				// Runs only after the last round, not after rounds that queued the task again.
				if (!requeued) {
					onFinished();
				}
				android.os.Process.setThreadPriority(old);
			}
		}

		public void onFinished() {}

		protected String getUserId() {
			return LoochaCookie.getLoochaUserId();
		}
	}

}
