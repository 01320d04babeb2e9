package com.teltano.loochadroid.database;

import com.teltano.loochadroid.utils.executor.PriorityExecutor;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Executors;

/**
 * The database threads: one worker each, so the writes on a queue run one after another, ordered
 * by the tasks' priority. The secondary queue takes the work that must not wait behind it.
 */
public class DatabaseTasks extends PriorityExecutor {

	private static class MainHolder {
		private static DatabaseTasks instance = new DatabaseTasks();
	}

	private static class SecondaryHolder {
		private static DatabaseTasks instance = new DatabaseTasks();
	}

	public static DatabaseTasks getInstance() {
		return MainHolder.instance;
	}

	public static DatabaseTasks getSecondaryInstance() {
		return SecondaryHolder.instance;
	}

	private DatabaseTasks() {
		super(1, Executors.defaultThreadFactory());
	}

	/**
	 * A unit of database work. execute returns true to run another round, as runRound does.
	 */
	public static abstract class DatabaseTask extends ThreadPool.PriorityTask {
		private int taskType;
		private int transactionMode;
		private int taskId;

		public boolean execute() throws Exception {
			return false;
		}

		@Override
		public boolean runRound() throws Exception {
			return execute();
		}

		public void setPriority(int priority) {
			setPriority2(priority);
		}

		/**
		 * The table the task writes; TaskDispatcher picks the queue by it. A task that a processor
		 * creates in its own code writes that processor's table, so by default this is the table
		 * of the nearest object the task was created in that has one (the processors' anonymous
		 * tasks call getTableName() meaning their processor's, a private static one too, as
		 * VideoCacheManager's).
		 */
		public String getTableName() {
			Object outer = this;
			while ((outer = enclosing(outer)) != null) {
				for (Class<?> cls = outer.getClass(); cls != null; cls = cls.getSuperclass()) {
					try {
						Method method = cls.getDeclaredMethod("getTableName");
						method.setAccessible(true);
						return (String) method.invoke(outer);
					} catch (ReflectiveOperationException e) {
						// no table there: look further up, then further out
					}
				}
			}
			return null;
		}

		// the object an inner class instance was created in (its synthetic this$ field)
		private static Object enclosing(Object inner) {
			for (Field field : inner.getClass().getDeclaredFields()) {
				if (field.isSynthetic() && field.getName().startsWith("this$")) {
					try {
						field.setAccessible(true);
						return field.get(inner);
					} catch (IllegalAccessException e) {
						return null;
					}
				}
			}
			return null;
		}

		public String getTag() {
			return getTableName();
		}

		public String getName() {
			return getTag();
		}

		@Override
		public String getTaskName() {
			return getName();
		}

		/**
		 * Tasks that save one page of a paged list return the key of that list.
		 */
		public String getTaskKey() {
			return null;
		}

		/** What the task is logged under: the key of its list, when it has one. */
		public String getTaskTag() {
			return getTaskKey();
		}

		public void setTaskType(int taskType) {
			this.taskType = taskType;
		}

		public void setTransactionMode(int transactionMode) {
			this.transactionMode = transactionMode;
		}

		public void setTaskId(int taskId) {
			this.taskId = taskId;
		}
	}
}
