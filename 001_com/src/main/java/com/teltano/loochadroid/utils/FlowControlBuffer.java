/*
 * Sums flow-control entities into five slots keyed by type, adding their mobile and wifi receive
 * and send sizes. The first addition after a flush schedules a task 60 seconds ahead, which
 * empties every non-empty slot through StatisticsProcessor. addEntity and the flush task share the
 * slot array and the pending-future field under the buffer's monitor.
 */
package com.teltano.loochadroid.utils;

import com.teltano.loochadroid.model.FlowControlEntity;
import com.teltano.loochadroid.provider.processor.StatisticsProcessor;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 流量统计批量数据聚合器，减少IO次数
 */
public class FlowControlBuffer {

	public static FlowControlBuffer getInstance() {
		return instance;
	}

	private static FlowControlBuffer instance = new FlowControlBuffer();

	FlowControlEntity[] entries = new FlowControlEntity[5];
	private FlushTask flushTask = new FlushTask();
	ScheduledFuture<?> scheduledFlush;

	private FlowControlBuffer() {

	}

	public void addEntity(FlowControlEntity fce) {
		if (fce != null) {
			synchronized (this) {
				int pos = fce.type;
				// Example: an entity of type 7 is rewritten as type 4 and summed into slot 4
				// together with any type-4 entries.
				if (pos >= 5) {
					// out-of-range types are accumulated in the last slot
					pos = 4;
					fce.type = pos;
				}
				FlowControlEntity acc = entries[pos];
				if (acc == null) {
					// The first entity for a slot becomes the accumulator itself, so later
					// additions change that caller's object.
					entries[pos] = fce;
				} else {
					acc.addReceiveSizeMobile(fce.receiveSizeMobile);
					acc.addReceiveSizeWifi(fce.receiveSizeWifi);
					acc.addSendSizeMobile(fce.sendSizeMobile);
					acc.addSendSizeWifi(fce.sendSizeWifi);
				}
				// Only one flush is pending at a time; the task clears this field before draining,
				// so the next addition schedules another.
				if (scheduledFlush == null) {
					scheduledFlush = ThreadPool.getInstance().schedule(flushTask, 60L, TimeUnit.SECONDS);
				}
			}
		}
	}

	private class FlushTask implements Runnable {

		@Override
		public void run() {
			synchronized (FlowControlBuffer.this) {
				scheduledFlush = null;
				for (int i = 0; i < 5; i++) {
					FlowControlEntity fce = entries[i];
					if (fce != null) {
						entries[i] = null;
						persistEntity(fce);
					}
				}
			}
		}

		private void persistEntity(FlowControlEntity entity) {
			try {
				StatisticsProcessor.getInstance().recordFlow(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
