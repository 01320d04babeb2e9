/*
 * Sends runnables to the DatabaseTasks executor, reading a name from DatabaseTask or PriorityTask;
 * tasks named for a message queue first get priority -2 when they are Prioritized.
 */
package com.teltano.loochadroid.utils;

import android.text.TextUtils;

import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.utils.executor.PriorityExecutor;
import com.teltano.loochadroid.utils.executor.ThreadPool;

public class TaskDispatcher {

	/**
	 * Both branches use the same executor and differ only in the priority change; a task of
	 * neither type has a null name and resolves to queue 1.
	 */
	public static void dispatch(final Runnable r) {
		String name = null;
		if (r instanceof DatabaseTasks.DatabaseTask) {
			name = ((DatabaseTasks.DatabaseTask) r).getName();
		} else if (r instanceof ThreadPool.PriorityTask) {
			name = ((ThreadPool.PriorityTask) r).getTaskName();
		}
		if (resolveQueue(name) == 0) {
			if (r instanceof PriorityExecutor.Prioritized) {
				((PriorityExecutor.Prioritized) r).setPriority2(-2);
			}
			DatabaseTasks.getInstance().execute(r);
		} else {
			DatabaseTasks.getInstance().execute(r);
		}
	}

	/**
	 * Returns 10 for every queue name.
	 */
	public static int getPriority(String queueName) {
		if (resolveQueue(queueName) == 0)
			return 10;
		return 10;
	}

	// 0 for the message queues, 1 for everything else.
	private static int resolveQueue(String name) {
		if (TextUtils.equals(name, "_chat_room_message_v2")
				|| TextUtils.equals(name, "_personal_messages")) {
			return 0;
		}
		return 1;
	}
}
