/*
 * Runs Runnables and Callables on a fixed set of core threads, orders due work by task priority
 * and supports ScheduledExecutorService delays and repeats. Every submission becomes a
 * ScheduledTask with a trigger time measured from class load, a sequence number and, when the
 * wrapped task is Prioritized, that task's priority. The task is added straight to a
 * DelayedWorkQueue, followed by prestartCoreThread. The queue keeps tasks not yet due apart from
 * due ones and moves them across as their time comes, so workers take due tasks in priority order.
 * Periodic tasks put themselves back through requeue after each successful run, and shutdown is
 * checked both when a task is queued and when it runs.
 */
package com.teltano.loochadroid.utils.executor;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PriorityExecutor extends ThreadPoolExecutor implements ScheduledExecutorService {
	/**
	 * Among due tasks, a lower getPriority number runs first.
	 */
	public static interface Prioritized {
		int getPriority();
		void setPriority2(int priority);
	}

	static final long startNanos = System.nanoTime();
	/**
	 * Gives each ScheduledTask its creation-order tie-break number.
	 */
	static final AtomicLong sequence = new AtomicLong(0);
	volatile boolean removeOnCancel = false;
	private volatile boolean allowWhenShutdown;
	private volatile boolean acceptNewTasks = true;

	public PriorityExecutor(int workers,ThreadFactory factory) {
		// Core size is the worker count; tasks bypass ThreadPoolExecutor.execute, so threads start
		// only through prestartCoreThread, which adds none once the core size is reached.
		super(workers, Integer.MAX_VALUE, 0, TimeUnit.NANOSECONDS, new DelayedWorkQueue(),factory);
	}

	public void shutdown() {
		// Clearing the queue discards waiting tasks instead of letting workers run them.
		super.shutdown();
		super.getQueue().clear();
	}

	static long now() {
		// Measured from class load, so trigger times start near zero.
		return System.nanoTime() - PriorityExecutor.startNanos;
	}

	protected boolean canAccept(boolean shouldAllowWhileShutdown) {
		// Always true while running. After shutdown, periodic callers get allowWhenShutdown (false
		// by default) and others get acceptNewTasks (true by default).
		return isAcceptable(shouldAllowWhileShutdown ? allowWhenShutdown : acceptNewTasks);
	}

	private boolean isAcceptable(boolean allow) {
		return this.isShutdown() ? allow : true;
	}

	void requeue(ScheduledTask<?> task) {
		if (canAccept(true)) {
			super.getQueue().add(task);
			// Checked again after adding because shutdown may happen in between; a task that is
			// now refused and still found in the queue is cancelled, otherwise a core thread is
			// started if fewer than the core size are running.
			if (!canAccept(true) && remove(task))
				task.cancel(false);
			else
				prestartCoreThread();
		}
	}
	@Override
	public ScheduledFuture<?> schedule(Runnable command, long amount, TimeUnit unit) {
		if (command == null || unit == null){
			throw new NullPointerException();
		}

		long triggerTime = PriorityExecutor.computeTriggerTime(amount, unit);
		ScheduledTask<?> r = new ScheduledTask<Object>(command, null,
				triggerTime);
		enqueue(r);

		return r;
	}

	private static long computeTriggerTime(long amount, TimeUnit unit) {
		// Non-positive amounts mean now. Example: now() at 5,000 ns plus 2 ms gives 2,005,000.
		// toNanos saturates at Long.MAX_VALUE, so a huge delay wraps negative and is clamped.
		long triggerTime = PriorityExecutor.now()
				+ (amount > 0 ? unit.toNanos(amount) : 0);
		if (triggerTime < 0) // Check for overflow
			triggerTime = Long.MAX_VALUE;
		return triggerTime;
	}

	private void enqueue(ScheduledTask<?> r) {
		if (isShutdown())
			r.cancel(false);
		else {
			super.getQueue().add(r);
			// Covers a shutdown landing between the first check and the add; under the default
			// flags only periodic tasks are refused here.
			if (isShutdown() && !canAccept(r.isPeriodic()) && remove(r))
				r.cancel(false);
			else
				prestartCoreThread();
		}
	}
	@Override
	public <V> ScheduledFuture<V> schedule(Callable<V> callable,
			long delay, TimeUnit unit) {
		if (callable == null||unit ==null){
			throw new NullPointerException();
		}
		long triggerTime = PriorityExecutor.computeTriggerTime(delay, unit);
		ScheduledTask<V> task = new ScheduledTask<V>(callable, triggerTime);
		enqueue(task);
		return task;
	}
	@Override
	public ScheduledFuture<?> scheduleAtFixedRate(Runnable command,
			long initialDelay, long period, TimeUnit unit) {
		if (command == null || unit == null)
			throw new NullPointerException();
		if (period <= 0)
			throw new IllegalArgumentException();
		if (initialDelay < 0)
			initialDelay = 0;
		long triggerTime = PriorityExecutor.computeTriggerTime(
				initialDelay, unit);
		ScheduledTask<Object> sft = new ScheduledTask<Object>(command, null,
				triggerTime, unit.toNanos(period));
		sft.self = sft;
		enqueue(sft);
		return sft;
	}
	@Override
	public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command,
			long initialDelay, long delay, TimeUnit unit) {
		if (command == null || unit == null)
			throw new NullPointerException();
		if (delay <= 0)
			throw new IllegalArgumentException();
		long triggerTime = PriorityExecutor.computeTriggerTime(
				initialDelay, unit);
		ScheduledTask<Object> sft = new ScheduledTask<Object>(command, null,
				triggerTime, unit.toNanos(-delay));
		sft.self = sft;
		enqueue(sft);
		return sft;
	}

	@Override
	public boolean remove(Runnable command) {
		if(command ==null){
			throw new NullPointerException();
		}
		// A ScheduledTask is looked up as itself. Otherwise builds a probe that wraps the same
		// command. Because equals() compares wrapped tasks by identity, only queued tasks built
		// from this exact Runnable instance match.
		long triggerTime = computeTriggerTime(0, TimeUnit.NANOSECONDS);
		ScheduledTask<?> r = command instanceof ScheduledTask ? (ScheduledTask<?>) command
				: new ScheduledTask<Object>(command, null,triggerTime);
		return super.remove(r);
	}

	@Override
	public void execute(Runnable command) {
		// Each command is wrapped in a FutureTask, so an exception it throws is stored in that
		// future and does not reach the worker thread.
		schedule(command, 0, TimeUnit.NANOSECONDS);

	}
	@Override
	public Future<?> submit(Runnable task) {
		return  schedule(task, 0, TimeUnit.NANOSECONDS);
	}
	@Override
	public <T> Future<T> submit(Runnable task, T result) {
		// Executors.callable wraps the task, so the wrapper is not Prioritized and the task is
		// ordered at priority 0 even if it implements Prioritized.
		return schedule(Executors.callable(task, result), 0, TimeUnit.NANOSECONDS);
	}
	@Override
	public <T> Future<T> submit(Callable<T> task) {
		return schedule(task, 0, TimeUnit.NANOSECONDS);
	}
	private class ScheduledTask<V> extends FutureTask<V>
			implements Prioritized, ScheduledFuture<V> {
		int heapIndex;
		private Prioritized delegate = null;
		/**
		 * The wrapped Runnable or Callable, compared by identity in equals.
		 */
		Object task;
		private long triggerTime;
		String label = null;

		private ScheduledTask<V> self = this;

		private final long sequenceNumber;
		private final long period;

		ScheduledTask(Callable<V> task , long triggerTime) {
			super(task);
			this.task = task;
			this.label = task.getClass().toString();
			this.triggerTime = triggerTime;
			this.period = 0L;
			this.sequenceNumber = PriorityExecutor.sequence.getAndIncrement();
			if(task instanceof Prioritized){
				this.delegate = (Prioritized)task;
			}

		}

		ScheduledTask(Runnable r, V result, long ns, long period) {
			super(r, result);
			this.task = r;
			this.label = r.getClass().toString();
			this.triggerTime = ns;
			this.period = period;
			this.sequenceNumber = PriorityExecutor.sequence.getAndIncrement();
			if(r instanceof Prioritized){
				this.delegate = (Prioritized)r;
			}
		}



		ScheduledTask(Runnable r, V result, long ns) {
			super(r, result);
			this.task = r;
			this.label = r.getClass().toString();
			this.triggerTime = ns;
			this.period = 0;
			this.sequenceNumber = PriorityExecutor.sequence.getAndIncrement();
			if(r instanceof Prioritized){
				this.delegate = (Prioritized)r;
			}
		}

		@Override
		public boolean equals(Object obj) {
			// Two wrappers of the same task instance are equal; anything else falls back to
			// FutureTask's equals.
			if (obj instanceof ScheduledTask && task == ((ScheduledTask<?>) obj).task)
				return true;
			return super.equals(obj);
		}

		@Override
		public long getDelay(TimeUnit unit) {
			long d = triggerTime - PriorityExecutor.now();
			// Late tasks report 0 rather than how overdue they are.
			return d > 0 ? unit.convert(d, TimeUnit.NANOSECONDS) : 0;
		}

		public boolean isDue() {
			return getDelay(TimeUnit.NANOSECONDS) <= 0;
		}

		public int compareTo(Delayed other) {
			return compareDelay(other);
		}

		public int compareDelay(Delayed other) {
			if (other == this) // compare zero ONLY if same object
				return 0;
			// ScheduledTask is itself Prioritized, so two queued tasks always take this branch.
			// When both are due, the lower priority number sorts first (1 before 3); otherwise
			// trigger time and then sequence number decide. The ready heap holds only due tasks,
			// so priority rules there, while trigger time rules in the delayed heap.
			if(other instanceof Prioritized){
				if(getDelay(TimeUnit.NANOSECONDS)<=0&&other.getDelay(TimeUnit.NANOSECONDS)<=0){
					if(getPriority()<((Prioritized) other).getPriority()){
						return -1;
					}else if(getPriority()>((Prioritized) other).getPriority()){
						return 1;
					}
				}
			}else{
				// a due task with a positive priority goes after a non-prioritized one
				if(getPriority()>0&&getDelay(TimeUnit.NANOSECONDS)<=0){
					return 1;
				}
			}
			if (other instanceof ScheduledTask) {
				ScheduledTask<?> x = (ScheduledTask<?>) other;
				// Equal trigger times fall back to creation order, so distinct tasks never compare
				// 0. Example: trigger 100 with sequence 7 against trigger 100 with sequence 9
				// gives -1.
				long diff = triggerTime - x.triggerTime;
				if (diff < 0)
					return -1;
				else if (diff > 0)
					return 1;
				else if (sequenceNumber < x.sequenceNumber)
					return -1;
				else
					return 1;
			}
			// Reached only for a Delayed that is neither Prioritized nor a ScheduledTask.
			long d = (getDelay(TimeUnit.NANOSECONDS) - other
					.getDelay(TimeUnit.NANOSECONDS));
			return (d == 0) ? 0 : ((d < 0) ? -1 : 1);
		}

		public boolean isPeriodic() {
			return period != 0;
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			boolean canceled = super.cancel(mayInterruptIfRunning);
			// Without removeOnCancel the cancelled task stays queued, and FutureTask.run does
			// nothing when a worker reaches it.
			if (canceled && removeOnCancel && heapIndex >= 0)
				remove(this);
			return canceled;
		}

		@Override
		public void run() {
			boolean periodic = isPeriodic();
			// Shutdown is checked again at run time, so under the default flags a periodic task
			// stops repeating once the pool shuts down.
			if (!canAccept(periodic)){
				cancel(false);
			}else if (!periodic){
				// One-shot tasks complete their future here. runAndReset returns false if a
				// periodic run throws or was cancelled, so that task is not queued again and keeps
				// the exception in its future.
				ScheduledTask.super.run();
			}else if (ScheduledTask.super.runAndReset()) {
				// periodic task: compute the next trigger time and queue it again
				if (period > 0)
					triggerTime += period;
				else
					triggerTime = PriorityExecutor.now()- period;
				// Fixed rate adds the period to the previous trigger time, so a late run leaves
				// the next run already due (period 1 s and trigger 10 s gives 11 s, even if the
				// run ends at 11.5 s). Fixed delay counts from the end of this run.
				requeue(self);
			}
		}
		@Override
		public int getPriority() {
			// Non-Prioritized tasks rank as 0, so due tasks with a negative priority run ahead of
			// them and those with a positive priority after.
			return delegate!=null?delegate.getPriority():0;
		}

		@Override
		public void setPriority2(int priority) {

		}

		@Override
		public String toString() {
			return new StringBuilder(super.toString()).append(" contain: ").append(label).toString();
		}
	}

	/**
	 * Two priority heaps: tasks not yet due wait in delayed, due tasks sit in ready, and
	 * migrateDue moves due heads across before most reads. Size, emptiness, iteration, arrays and
	 * draining see only ready, while contains, remove, clear and retainAll cover both heaps. Every
	 * element must be a ScheduledTask, since routing and migration cast to it.
	 */
	static class DelayedWorkQueue implements BlockingQueue {

		private PriorityBlockingQueue<Runnable> delayed = new PriorityBlockingQueue<Runnable>();
		private PriorityBlockingQueue<Runnable> ready = new PriorityBlockingQueue<Runnable>();
		private final ReentrantLock lock = new ReentrantLock();
		/**
		 * Signalled after every insertion so a taker waiting for the delayed head checks again at
		 * once.
		 */
		private final Condition available = lock.newCondition();

		@Override
		public boolean add(Object object) {
			return addTask((Runnable) object);
		}
		@Override
		public boolean addAll(Collection collection) {
			lock.lock();
			try {
				boolean result = false;
				if (collection != null) {
					for (Iterator<Runnable> iterator = collection.iterator(); iterator
							.hasNext();) {
						Runnable runnable = iterator.next();
						// addTask is evaluated before ||, so every element is added even after one
						// succeeds.
						result = addTask(runnable) || result;
					}
				}
				return result;
			} finally {
				lock.unlock();
			}

		}

		@Override
		public void clear() {
			lock.lock();
			try {
				ready.clear();
				delayed.clear();
			} finally {
				lock.unlock();
			}
		}

		@Override
		public boolean contains(Object object) {
			lock.lock();
			try {
				if (ready.contains(object)) {
					return true;
				}
				return delayed.contains(object);
			} finally {
				lock.unlock();
			}

		}
		@Override
		public boolean containsAll(Collection collection) {
			lock.lock();
			try{
				for (Iterator<?> iterator = collection.iterator(); iterator
						.hasNext();) {
					Object object = iterator.next();
					if (!contains(object)) {
						return false;
					}
				}
				return true;
			}finally{
				lock.unlock();
			}
		}

		@Override
		public Object element() {
			return headTask();
		}

		public boolean isEmpty() {
			migrateDue();
			return ready.isEmpty();
		}

		@Override
		public boolean offer(Object object) {
			return offerTask((Runnable) object);
		}

		@Override
		public boolean offer(Object object, long time, TimeUnit timeUnit)
				throws InterruptedException {
			return offerTimed((Runnable) object, time, timeUnit);
		}

		@Override
		public Object peek() {
			return peekTask();
		}

		@Override
		public Object poll() {
			return pollTask();
		}

		@Override
		public Object poll(long timeout, TimeUnit unit)
				throws InterruptedException {
			return pollTimed(timeout, unit);
		}

		@Override
		public void put(Object olject) throws InterruptedException {
			putTask((Runnable) olject);
		}
		@Override
		public boolean remove(Object object) {
			lock.lock();
			try{
				if (ready.remove(object)) {
					return true;
				}
				return delayed.remove(object);
			}finally{
				lock.unlock();
			}

		}
		@Override
		public boolean removeAll(Collection collection) {
			lock.lock();
			try{
				boolean result = false;
				for (Iterator<?> iterator = collection.iterator(); iterator
						.hasNext();) {
					Object object = iterator.next();
					// remove is evaluated before ||, so every element is removed even after an
					// earlier match.
					result = remove(object) || result;
				}
				return result;
			}finally{
				lock.unlock();
			}

		}
		@Override
		public boolean retainAll(Collection collection) {
			lock.lock();
			try{
				// The non-short-circuit | trims both heaps even when the first one changed.
				if (delayed.retainAll(collection)|ready.retainAll(collection)) {
					return true;
				}
				return false;
			}finally{
				lock.unlock();
			}

		}
		@Override
		public Object remove() {
			return removeTask();
		}

		@Override
		public Object take() throws InterruptedException {
			return takeTask();
		}

		@Override
		public Object[] toArray() {
			lock.lock();
			try{
				migrateDue();
				return ready.toArray();
			}finally{
				lock.unlock();
			}

		}
		@Override
		public Object[] toArray(Object[] objects) {
			lock.lock();
			try{
				migrateDue();
				return ready.toArray(objects);
			}finally{
				lock.unlock();
			}
		}

		@Override
		public int remainingCapacity() {
			migrateDue();
			// Both heaps are unbounded PriorityBlockingQueues, so this is Integer.MAX_VALUE.
			return ready.remainingCapacity();
		}

		@Override
		public int drainTo(Collection collection) {
			migrateDue();
			return ready.drainTo(collection);
		}

		@Override
		public int drainTo(Collection collection, int size) {
			migrateDue();
			return ready.drainTo(collection, size);
		}

		@Override
		public Iterator iterator() {
			migrateDue();
			return ready.iterator();
		}

		@Override
		public int size() {
			migrateDue();
			return ready.size();
		}

		public boolean addTask(Runnable runnable) {
			try {
				// PriorityBlockingQueue is unbounded, so the zero timeout never makes the offer
				// fail.
				return offerTimed(runnable, 0, TimeUnit.NANOSECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return false;
			}
		}

		public Runnable removeTask() {
			lock.lock();
			try {
				migrateDue();
				return ready.remove();
			} finally {
				lock.unlock();
			}

		}

		public Runnable headTask() {
			lock.lock();
			try {
				migrateDue();
				return ready.element();
			} finally {
				lock.unlock();
			}
		}

		public Runnable pollTask() {
			migrateDue();
			return ready.poll();
		}

		private long delayUntilHead() {
			lock.lock();
			try {
				ScheduledTask<?> head = (ScheduledTask<?>) delayed.peek();
				// Long.MAX_VALUE means no delayed task, and callers then wait for a signal instead
				// of a timeout.
				if (head == null)
					return Long.MAX_VALUE;
				else
					return head.getDelay(TimeUnit.NANOSECONDS);
			} finally {
				lock.unlock();
			}
		}

		// moves every due task from the delayed queue to the ready queue
		private void migrateDue() {
			lock.lock();
			try {
				while (true) {
					ScheduledTask<?> head = (ScheduledTask<?>) delayed.peek();
					// Stops at the first head not yet due; later heads in the delayed heap have
					// trigger times no earlier.
					if (head == null || head.getDelay(TimeUnit.NANOSECONDS) > 0)
						break;
					delayed.poll();
					// If the caller already holds the lock, this unlock only lowers the hold
					// count.
					lock.unlock();
					try {
						ready.put(head);
					} finally {
						lock.lock();
					}
				}
			} finally {
				lock.unlock();
			}
		}

		public Runnable peekTask() {
			migrateDue();
			return ready.peek();
		}

		public boolean offerTask(Runnable runnable) {
			try {
				if (runnable != null) {
					// Routing happens once, at insertion: a task due now goes straight to ready,
					// and any other waits in delayed for migrateDue.
					if (((ScheduledTask<?>) runnable).isDue()) {
						return ready.offer((ScheduledTask<?>) runnable);
					} else {
						return delayed.offer((ScheduledTask<?>) runnable);
					}
				}
				return false;
			} finally {
				// In finally, so waiting takers wake even after a null or failed insert.
				lock.lock();
				available.signalAll();
				lock.unlock();
			}

		}

		public void putTask(Runnable runnable) throws InterruptedException {
			try {
				if (runnable != null) {
					if (((ScheduledTask<?>) runnable).isDue()) {
						ready.put((ScheduledTask<?>) runnable);
					} else {
						delayed.put((ScheduledTask<?>) runnable);
					}
				}
			} finally {
				lock.lock();
				available.signalAll();
				lock.unlock();
			}
		}

		public boolean offerTimed(Runnable runnable, long timeout,
				TimeUnit timeUnit) throws InterruptedException {
			try {
				if (runnable != null) {
					if (((ScheduledTask<?>) runnable).isDue()) {
						return ready.offer((ScheduledTask<?>) runnable,
								timeout, timeUnit);
					} else {
						return delayed.offer((ScheduledTask<?>) runnable,
								timeout, timeUnit);
					}
				}
				return false;
			} finally {
				lock.lock();
				available.signalAll();
				lock.unlock();
			}

		}

		public Runnable takeTask() throws InterruptedException {
			lock.lock();
			try {
				migrateDue();
				// With no delayed task it waits for a signal; otherwise it waits at most until the
				// delayed head is due (3 ms away gives a wait of up to 3 ms), then migrates.
				// Condition.await releases every hold of the reentrant lock while it waits.
				while (ready.isEmpty()) {
					lock.lock();
					try {
						long delay = delayUntilHead();
						if (delay == Long.MAX_VALUE)
							available.await();
						else if (delay > 0)
							available.await(delay, TimeUnit.NANOSECONDS);
					} finally {
						lock.unlock();
					}
					migrateDue();
				}
				return ready.take();
			} finally {
				lock.unlock();
			}

		}

		public Runnable pollTimed(long timeout, TimeUnit unit)
				throws InterruptedException {
			lock.lock();
			try {
				long start = PriorityExecutor.now();
				long timeoutNanos = unit.toNanos(timeout);
				migrateDue();
				long elapsed = PriorityExecutor.now() - start;

				// Each pass polls ready, and if it is empty waits the smaller of the time left and
				// the head's delay, then migrates. Example: a 10 ms timeout with a head due in 4
				// ms waits 4 ms first. Returns null once the timeout has passed.
				while (elapsed < timeoutNanos) {
					Runnable head = ready.poll();
					if (head != null) {
						return head;
					} else {
						elapsed = PriorityExecutor.now() - start;
						lock.lock();
						try {
							long delay = Math.min(timeoutNanos - elapsed, delayUntilHead());
							if (delay > 0)
								available.await(delay, TimeUnit.NANOSECONDS);
							migrateDue();
						} finally {
							lock.unlock();
						}
					}
				}
				return null;
			} finally {
				lock.unlock();
			}
		}
	}

}
