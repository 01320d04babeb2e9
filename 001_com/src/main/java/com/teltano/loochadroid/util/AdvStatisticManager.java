/*
 * Counts ad shows and clicks per position and advert id pair, collecting them in pendingStats and
 * moving copies to a file on a background executor. recordShow and recordClick merge into the
 * list. After a show leaves more than 50 entries, or when flushPending is called, a copy is
 * written by writeToFile and the list is cleared; restoreStats puts the copy back if the write
 * fails. drainStats returns the in-memory entries if there are any, and otherwise the merged file
 * contents; deleteFile removes the file.
 */
package com.teltano.loochadroid.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.receiver.AdvStasAndWifiReceiver;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.model.server.AdvertStats;
import com.teltano.loochadroid.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Buffers ad show and click counts in memory under one lock and spills them to an append-only file
 * of serialized AdvertStats. A repeating alarm broadcasts to AdvStasAndWifiReceiver every 300000
 * ms, which is 5 minutes.
 */
public class AdvStatisticManager {

	private static AdvStatisticManager instance;
	/**
	 * The name is appended with no separator, so the file sits inside appDataPath only when that
	 * path ends with one.
	 */
	private static final String statsFilePath = LoochaCookie.appDataPath + "adv_statistics_log";
	/**
	 * Holds at most one entry per position and advert id pair, because every addition goes through
	 * mergeStat.
	 */
	private List<AdvertStats> pendingStats;
	/**
	 * Reentrant, so restoreStats and writeToFile can take it again from code that already holds
	 * it. The background tasks take it on the executor thread.
	 */
	final ReentrantLock lock = new ReentrantLock();

    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

	private AdvStatisticManager() {
        cancelAlarm();
		pendingStats = new ArrayList<AdvertStats>();
        alarmManager = (AlarmManager) LoochaApplication.getInstance().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(LoochaApplication.getInstance(), AdvStasAndWifiReceiver.class);
        intent.setAction(BroadcastActions.advStatisticsAction);
        // Request code 0 with FLAG_UPDATE_CURRENT yields an equal PendingIntent each time, and
        // setRepeating with an equal intent replaces the earlier alarm. The first broadcast is due
        // at once, and RTC alarms do not wake a sleeping device.
        alarmIntent = PendingIntent.getBroadcast(LoochaApplication.getInstance().getApplicationContext(),
                0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // 5分钟统计一次
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 300000, alarmIntent);
	}

	/**
	 * The first call builds the manager and schedules the alarm; later calls return the same
	 * object.
	 */
	public static AdvStatisticManager getInstance() {
		if (instance == null) {
			synchronized (AdvStatisticManager.class) {
				if (instance == null) {
					instance = new AdvStatisticManager();
				}
			}
		}
		return instance;
	}

    /**
     * Does nothing while either field is still null.
     */
    public void cancelAlarm(){
        if(null != alarmManager && null != alarmIntent){
            alarmManager.cancel(alarmIntent);
        }
    }

	/**
	 * Adds one view for the pair. Only this method checks the size limit, so clicks on their own
	 * never start a write. Example: when the 51st distinct pair is added, the size becomes 51,
	 * which is more than 50, so all 51 entries are copied for the background write and the list is
	 * emptied.
	 */
	public void recordShow(int position,long id,int type) {
		LogUtil.d("AdvStatisticManager", "action:show, p:" + position + ",id:" + id+",type:"+type);
        lock.lock();
        AdvertStats stats = null;
        try{
            stats = new AdvertStats();

            stats.advertId = id;
            stats.type = type;
            stats.v = 1;
            stats.p = position;

            mergeStat(stats, pendingStats);

            if (pendingStats.size() > 50) {
                final List<AdvertStats> memStats = new ArrayList<AdvertStats>();
                memStats.addAll(pendingStats);
                DatabaseTasks.getSecondaryInstance().execute(new Runnable() {
                    @Override
                    public void run() {
						if (!writeToFile(memStats)) {
							restoreStats(memStats);
						}
                    }
                });
                // Clearing happens before the background write runs, which is why the task works
                // on memStats rather than on pendingStats.
                pendingStats.clear();
            }
        }finally {
            lock.unlock();
        }
	}

	/**
	 * 合并统计项，将指定统计项合并进入列表中
	 *
	 * @param toSave
	 *            需要合并的统计项
	 * @param statsList
	 *            需要合并到的列表
	 */
	private void mergeStat(AdvertStats toSave, List<AdvertStats> statsList) {
		// Entries match on position and advert id only. Type is not compared, so the first entry's
		// type is kept. Example: an entry with v=2 and c=0, merged with a click of c=1 and v=0,
		// becomes v=2 and c=1.
		boolean matched = false;
		for (AdvertStats stats : statsList) {
			if (stats.p == toSave.p && stats.advertId == toSave.advertId) {
				matched = true;
				stats.c += toSave.c;
				stats.v += toSave.v;
				// A clicked entry gets at least one view. Two clicks on the same pair with no show
				// give c=2 and v=1, while a single unmatched click is added as it is, with v=0.
				if (stats.c > 0 && stats.v <= 0) {
					stats.v = 1;
				}
				break;
			}
		}
		if (!matched) {// 如果内存中没有先保存，等待异步存入文件中
			// The passed object itself goes into the list, so later merges change it in place.
			statsList.add(toSave);
		}
	}


    /**
     * 保存广告展示点击统计数据到本地
     */
	public void flushPending(){
        // The snapshot is taken under the lock, so the background write sees no later additions.
        // If the write fails, the snapshot is merged back so its counts are not lost.
        lock.lock();
        try{
            if (pendingStats != null && pendingStats.size()>0){
                final List<AdvertStats> memStats = new ArrayList<AdvertStats>();
                memStats.addAll(pendingStats);
                DatabaseTasks.getSecondaryInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!writeToFile(memStats)) {
                            restoreStats(memStats);
                        }
                    }
                });
                pendingStats.clear();
            }
        }finally {
            lock.unlock();
        }
    }

	/**
	 * 增加广告点击次数
	 */
	public void recordClick(int position,long id, int type) {
		// Clicks only merge into memory. They leave it through the next show overflow, through
		// flushPending, or when drainStats hands them over.
		LogUtil.d("AdvStatisticManager", "action:click, p:" + position + ",id:" + id+",type:"+type);
        lock.lock();
        try{
            AdvertStats stats = new AdvertStats();
            stats.advertId = id;
            stats.type = type;
            stats.c = 1;
            stats.p = position;

            mergeStat(stats, pendingStats);
        }finally {
            lock.unlock();
        }
	}

	/**
	 * 写内存中数据到本地文件
	 */
	private boolean writeToFile(List<AdvertStats> stats) {
		LogUtil.d("AdvStatisticManager", "writeDataToLocalFile");
		// Runs on the executor thread. Holding the lock there means drainStats and deleteFile
		// cannot reach the file in the middle of an append.
		lock.lock();

		FileOutputStream fout = null;
		ObjectOutputStream objectOutput = null;
		try {
			File directory = new File(LoochaCookie.appDataPath);
			if (!directory.exists()) {
				directory.mkdir();
			}
			// Opened in append mode and created if absent, so batches build up in the file until
			// deleteFile removes it.
			fout = new FileOutputStream(statsFilePath, true);

			File file = new File(statsFilePath);
			// The full stream header is written only into an empty file. Later batches use
			// NoHeaderObjectOutputStream, so the whole file reads back as one continuous object
			// stream.
			if (file != null && file.length() < 1) {
				objectOutput = new ObjectOutputStream(fout);
			} else {
				objectOutput = new NoHeaderObjectOutputStream(fout);
			}
			for (AdvertStats stat : stats) {
				objectOutput.writeObject(stat);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// A failure while closing is only printed and does not change an earlier true result
			// to false.
			try {
				if (objectOutput != null) {
					objectOutput.close();
				}
				if (fout != null) {
					fout.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			lock.unlock();
		}
	}

    /**
     * Memory entries come first: when pendingStats has entries the file is not read, and file
     * entries wait for a later call that finds memory empty. Returns null when memory is empty and
     * the file is missing or cannot be opened.
     */
    public List<AdvertStats> drainStats() {
        LogUtil.d("AdvStatisticManager", "getAdvDataList");
        lock.lock();
        try{
            List<AdvertStats> result = null;
            if (pendingStats != null && pendingStats.size() > 0) {
                result = new ArrayList<AdvertStats>();
                result.addAll(pendingStats);
                pendingStats.clear();
            } else {
                result = readFromFile();
            }
            return result;
        }finally {
            lock.unlock();
        }
    }

    /**
     * 从本地文件读取数据到内存
     */
	public ArrayList<AdvertStats> readFromFile() {
		// Takes no lock itself; drainStats calls it while holding the lock. Entries from all
		// appended batches are merged, so a pair written in three batches comes back as one entry
		// with summed v and c.
		LogUtil.d("AdvStatisticManager", "readDataFromLocalFile");
		ArrayList<AdvertStats> stats = new ArrayList<AdvertStats>();
		FileInputStream fileIn = null;
		ObjectInputStream objectIn = null;
		try {
			File file = new File(statsFilePath);
			if (!file.exists()) {
				return null;
			} else {
				try {
					fileIn = new FileInputStream(statsFilePath);
					objectIn = new ObjectInputStream(fileIn);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				try {
					while (true) {
						// Any record that fails to read or is not an AdvertStats ends the loop the
						// same way end of file does, returning what has been merged so far.
						AdvertStats stat = (AdvertStats) objectIn.readObject();
						mergeStat(stat, stats);
					}
				} catch (Exception e) {
					// reading stops with an exception once no entries are left
					return stats;
				}
			}
		} finally {
			try {
				if (objectIn != null) {
					objectIn.close();
				}
				if (fileIn != null) {
					fileIn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 删除上传后文件
	 */
	public void deleteFile() {
		try {
			// Holding the lock means any background write has either finished or not yet started
			// when the file is removed.
			lock.lock();
			File file = new File(statsFilePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
            lock.unlock();
        }
	}

	/**
	 * 将统计数据合并回内存列表中
	 *
	 * @param stats  需要恢复的统计数据
     */
	public void restoreStats(List<AdvertStats> stats) {
		// Merging rather than appending adds counts recorded while the write was pending onto the
		// restored counts for the same pair.
		lock.lock();
		try {
			for (AdvertStats stat : stats) {
				mergeStat(stat, pendingStats);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * ObjectInputStream reads the stream header only once, when it opens the file. A second header
	 * in the middle of the file would break reading, so only the first batch writes one.
	 */
	class NoHeaderObjectOutputStream extends ObjectOutputStream {
		public NoHeaderObjectOutputStream(OutputStream out) throws IOException {
			super(out);
		}

		@Override
		protected void writeStreamHeader() throws IOException {
			// appended records must not repeat the stream header
		}
	}

}
