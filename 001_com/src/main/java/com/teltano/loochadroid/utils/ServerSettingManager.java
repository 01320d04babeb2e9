/*
 * Keeps one ServerSetting for the process. The constructor decrypts it from a .sn file under the
 * camera data directory, takes the device id from a .did file or from preferences, and drops stale
 * login accounts. refreshSettingIfExpired requests server values on a background thread;
 * applySysSettingInfo copies the numbered keys into the setting, then writes the setting and
 * device id back to their files. saveDeviceId signals the public condition when the first device
 * id is stored.
 */
package com.teltano.loochadroid.utils;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.SysSettingInfo;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.utils.crypto.SecurityCodec;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 服务器设定管理 负责管理Debug模式和保存登录账号信息和服务器设定相关的文件IO 使用单例模式，防止并发读写IO
 */
public class ServerSettingManager {
	public static final String TAG = ServerSettingManager.class.getSimpleName();
	public static final String cameraDataDir = FileUtils.SD_CARD_PATH + "/Android/data/com.android.camera";
	private static String snFileName = ".sn";
	private static String didFileName = ".did";
	public static boolean debug = false;
	/**
	 * volatile so the double-checked locking in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile ServerSettingManager instance;
	/**
	 * Never null after construction; getSetting returns this same object, so callers see later
	 * changes made here.
	 */
	ServerSetting setting;

	public static ServerSettingManager getInstance() {
		if (instance == null) {
			synchronized (ServerSettingManager.class) {
				if (instance == null) {
					instance = new ServerSettingManager();
				}
			}
		}
		return instance;
	}

	private ServerSettingManager() {
		synchronized ("PLACEHOLDER_SETTINGS_KEY") {
			// Device id precedence: the .did file overrides the id stored in .sn, and the
			// key_server_did preference is used only when both are empty.
			if (setting == null) {
				setting = loadSettingSecure();
				if (setting != null) {
					String did = readDeviceId();
					if (!TextUtils.isEmpty(did)) {
						setting.deviceId = did;
					}
				}
			}
			// Without a readable .sn file a fresh ServerSetting is built; login accounts are
			// trimmed only for a loaded setting.
			if (setting == null) {
				setting = new ServerSetting();
				String did = readDeviceId();
				if (!TextUtils.isEmpty(did)) {
					setting.deviceId = did;
				}
			} else {
				logDebug("read ServerSetting success : did ",setting.deviceId);
				trimLoginAccounts();
			}
			if (TextUtils.isEmpty(setting.deviceId)) {
				setting.deviceId = ApplicationUtil.getLoochaString(LoochaApplication.getInstance(), "key_server_did");
			}

		}
	}

	public ServerSetting getSetting() {
		return setting;
	}

	/**
	 * 本地已有配置信息，但超过 1小时重新从服务器重新获取
	 */
	public void refreshSettingIfExpired() {
		long current = System.currentTimeMillis();
		// 3600000 ms is one hour: a queryTime of 10:00 and a current time of 11:00:01 triggers a
		// fetch. queryTime is set before the request, so a failed fetch waits another hour unless
		// the device id is empty.
		if (TextUtils.isEmpty(setting.deviceId) || setting.queryTime + 3600000L < current) {
			setting.queryTime = current;
			fetchFromCloud();
		}
	}

	private void fetchFromCloud() {
		// Sends user_id 0 and one parameter after=1 to UrlConstant.bindText; a null response or
		// missing sysSettingInfo leaves the setting as it is, and exceptions are only printed.
		ThreadPool.getHighInstance().execute(new Runnable() {
			@Override
			public void run() {
				logDebug("get ServerSetting from cloud : did ",setting.deviceId);
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("user_id", "0");
					List<ParamEntity> params = new ArrayList<ParamEntity>();
					ParamEntity entity = new ParamSendEntity();
					entity.setParaName("after");
					entity.setContenBody("1");
					params.add(entity);
					ServerResponse response = NewBaseProcessor.queryFromCloud(map, UrlConstant.bindText, params, ServerResponse.class);
					if (response != null && response.sysSettingInfo != null) {
						applySysSettingInfo(response.sysSettingInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * When info.setting is null only the final device-id check runs. Otherwise info.uuid is
	 * offered as device id first, each known numeric key is copied into its setting field, unknown
	 * keys are ignored, the setting is saved on a pool thread and the device id is written on this
	 * thread.
	 */
	void applySysSettingInfo(SysSettingInfo info) {
		Map<Integer, String> settings = info.setting;
		if (settings != null) {
            logDebug(" response SettingInfo : ",info.toString());
			saveDeviceId(info.uuid);
			Set<Integer> keys = settings.keySet();
			if (keys != null) {
				for (int key : keys) {
					switch (key) {
					case 2:
						setting.homeSetting = settings.get(key);
						break;
					case 6:
						setting.wifiTimeOut = ConvertUtil.stringToLong(settings.get(key));
						break;
					case 3:
						long validTime = ConvertUtil.stringToLong(settings.get(key));
						setValidTime(validTime);
						break;
					case 4:
						// Key 4 is offered only when the response has no uuid, and saveDeviceId
						// still ignores it if an id is already set.
						if (TextUtils.isEmpty(info.uuid)) {
							saveDeviceId(settings.get(key));
						}
						break;
					case 1:
						int max = ConvertUtil.stringToInt(settings.get(key));
						// A value of 0 leaves maxAccounts unchanged; a negative value becomes 5 in
						// setMaxAccounts.
						if (max != 0) {
							setMaxAccounts(max);
						}
						break;
					case 9:
						setting.groupPickupDelay = ConvertUtil.stringToLong(settings.get(key));
						break;
					case 10:
						setting.groupPickupCountLimit = ConvertUtil.stringToLong(settings.get(key));
						break;
					case 11:
						setting.qrcodeScanerUserPre = settings.get(key);

						// Example: a prefix abc is stored as abc?, while abc? and an empty value
						// are kept as they are.
						if (!TextUtils.isEmpty(setting.qrcodeScanerUserPre) && !setting.qrcodeScanerUserPre.endsWith("?")) {
							setting.qrcodeScanerUserPre = setting.qrcodeScanerUserPre + "?";
						}
						break;
					case 12:
						setting.saveMainPageWebUrl(settings.get(key));
						break;
					case 13:
						setting.mainPageWaterfallType = ConvertUtil.stringToInt(settings.get(key));
						break;
					case 14:
						setting.inviteSmsCenterNumber = settings.get(key);
						break;
					case 15:
						setting.inviteSmsContent = settings.get(key);
						break;
					case 16:
						setting.serverSyncTime = ConvertUtil.stringToLong(settings.get(key));
						break;
					case 17:
						setting.savePasswordPhoneNumber(settings.get(key));
						break;
					case 18:
						setting.savePasswordRePhoneNumber(settings.get(key));
						break;
					case 19:
						setting.chinaTelecomPswBottomAdShow = ConvertUtil.stringToInt(settings.get(key));
						break;
					case 20:
						// Only the exact string 1 turns this on; null or any other value turns it
						// off.
						if (TextUtils.equals("1", settings.get(key))) {
							setting.hasHeartDistance = true;
						} else {
							setting.hasHeartDistance = false;
						}
						break;
					case 21:
						setting.setWifiTestingUrl(settings.get(key));
						break;
					case 22:
						setting.wifiExpPhoneNumber = settings.get(key);
						break;
					case 23:
						setting.hotgroupQueryTimeGap = ConvertUtil.stringToLong(settings.get(key));
						break;
					case 24:
						setting.switchValue = ConvertUtil.stringToInt(settings.get(key));
						break;
					case 25:
						setting.telecomWifiDelayTime = ConvertUtil.stringToInt(settings.get(key), 2000);
						break;
				case 26:
					setting.invideSms = settings.get(key);
					break;
				case 27:
					// value is "regex^description"
					if (settings.get(key) != null && settings.get(key).split("\\^").length > 1) {
						setting.reportRegx = settings.get(key).split("\\^")[0];
						setting.reportDesc = settings.get(key).split("\\^")[1];
					}
					break;
				case 28:
					// A null value keeps the previously stored version.
					if(settings.get(key)!=null) {
						setting.sensitiveWordsVersion = settings.get(key);
					}
					break;
				case 30:
					setting.getFixFlowId = settings.get(key);
					break;
				case 31:
					setting.filterMessage = settings.get(key);
					break;
				case 32:
						setting.bitmapRatio = ConvertUtil.stringToInt(settings.get(key),4);
						break;
				case 33:
					setting.signFeeSwitch = ConvertUtil.stringToInt(settings.get(key));
					break;
				case 34:
					String appAdsStr = settings.get(key);
					// Every backslash is removed, so a\/b becomes a/b.
					setting.appAdsStr = appAdsStr == null ? null : appAdsStr.replace("\\", "");
					break;
				case 35:
						setting.advertRatio = (float)ConvertUtil.stringToDouble(settings.get(key),1.0);
					break;
				case 36:
					setting.alibabaPosition= ConvertUtil.stringToInt(settings.get(key));
					break;
				default:
					break;
					}
				}
			}

			saveSettingAsync();
			saveDeviceIdToFile(setting.deviceId);
		}
		// Also runs when info.setting is null, flagging that no device id has been obtained yet.
		if (TextUtils.isEmpty(setting.deviceId)) {
			ServerSetting.firstQuery = true;
		}
	}

	/**
	 * saveDeviceId takes this lock and signals all waiters on condition after storing a device id.
	 */
	public final ReentrantLock lock = new ReentrantLock(false);
	public final Condition condition = lock.newCondition();

	private void saveDeviceId(String did) {
		// Only the first non-empty id is kept; it is also stored under the key_server_did
		// preference, the constructor's last fallback.
		if (TextUtils.isEmpty(setting.deviceId) && !TextUtils.isEmpty(did)) {
			final ReentrantLock lock = this.lock;
			lock.lock();
			try {
				setting.deviceId = did;
				ApplicationUtil.setLoochaString(LoochaApplication.getInstance()
						, "key_server_did", did);
				condition.signalAll();
			} finally {
				lock.unlock();
			}
		}
	}

	private void setMaxAccounts(int max) {
		// Example: max -3 stores 5, max 8 stores 8; an existing account list is trimmed to the new
		// limit at once.
		setting.maxAccounts = max <= 0 ? 5 : max;

		if (setting.loginAccounts == null) {
			setting.loginAccounts = new ArrayList<ServerSetting.Account>(setting.maxAccounts);
		} else {
			trimLoginAccounts();
		}
	}

	private void setValidTime(long validTime) {
		setting.validTime = validTime;

		// Accounts whose loginTime plus the new validTime is already past are dropped immediately.
		trimLoginAccounts();
	}

	private Comparator<ServerSetting.Account> loginTimeComparator = new Comparator<ServerSetting.Account>() {
		@Override
		public int compare(ServerSetting.Account l, ServerSetting.Account r) {
			// Orders by ascending loginTime, oldest first, comparing instead of subtracting so
			// large longs cannot overflow.
			return l.loginTime < r.loginTime ? -1 : (l.loginTime == r.loginTime ? 0 : 1);
		}

	};

	/**
	 * 剔除非法账号
	 */
	public void trimLoginAccounts() {

		// Loops over a copy so accounts can be removed from loginAccounts during iteration. An
		// account goes when isPass is false or loginTime plus validTime is before now; then, if
		// loginSize exceeds maxAccounts, the list is sorted oldest first and the surplus removed.
		// Example: 7 accounts and maxAccounts 5 give waste 2, dropping the two with the smallest
		// loginTime.
		if (setting.loginAccounts != null) {
			long current = System.currentTimeMillis();

			ArrayList<ServerSetting.Account> trash = new ArrayList<ServerSetting.Account>(setting.loginAccounts);

			for (ServerSetting.Account acc : trash) {
				if (!acc.isPass() || acc.loginTime + setting.validTime < current) {
					setting.loginAccounts.remove(acc);
				}
			}

			int waste = setting.loginSize() - setting.maxAccounts;
			if (waste > 0) {
				trash.clear();
				Collections.sort(setting.loginAccounts, loginTimeComparator);

				for (int i = 0; i < waste; i++) {
					trash.add(setting.loginAccounts.get(i));
				}

				setting.loginAccounts.removeAll(trash);
			}
		}
	}

	/**
	 * loadSettingSecure, readDeviceId, writeSettingFile and saveDeviceIdToFile all synchronize on
	 * this manager, so none of them runs alongside another.
	 */
	private synchronized ServerSetting loadSettingSecure() {
		ServerSetting secu = loadSettingWithRetry();

		if (secu != null) {
			logDebug("read from security new success : ", secu.toString());
		} else {
			secu = null;
		}

		return secu;
	}

	private ServerSetting loadSettingWithRetry() {
		// Up to three passes (retry 0, 1, 2), stopping at the first non-null setting; when
		// getSnFile returns null or the file does not exist every pass does nothing and null is
		// returned.
		int retry = 0;
		ServerSetting secu = null;

		File snFile = getSnFile();
		do {
			if (snFile != null && snFile.exists()) {
				try {
					secu = readSettingFile(snFile);
					if (secu != null) {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} while (++retry <= 2);

		return secu;
	}

	private ServerSetting readSettingFile(File file) throws Exception {
		ServerSetting secu = null;
		RandomAccessFile raf = null;
		try {
			// Reads the whole file into one buffer, decrypts it with the same key string
			// writeSettingFile encrypts with, and parses the JSON; an empty file yields null.
			raf = new RandomAccessFile(file, "r");
			int length = (int) raf.length();
			if (length != 0) {
				byte[] buffer = new byte[length];
				raf.read(buffer);

				String dec = SecurityCodec.decrypt(buffer, "PLACEHOLDER_SETTINGS_KEY");
				secu = JsonUtil.getObject(dec, ServerSetting.class);
			}
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return secu;
	}
	private synchronized String readDeviceId(){
		// Any exception or empty id from the .did file gives null, letting callers fall back to
		// other sources.
		try {
			String did = readDeviceIdFile(new File(cameraDataDir + "/" + didFileName));

			if (!TextUtils.isEmpty(did)) {
				return did;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	private String readDeviceIdFile(File file) throws Exception {
		String did = null;
		if (file != null && file.exists()) {
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(file, "r");
				int length = (int) raf.length();
				if (length != 0) {
					byte[] buffer = new byte[length];
					raf.read(buffer);
                    try {
                        did = new String(buffer, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        did =  new String(buffer);
                    }
					logDebug("read did: ",did);
					// Accepted only if made entirely of ASCII letters, digits and hyphens;
					// anything else, a trailing newline included, makes the result null.
					if(!did.matches("([0-9]|[a-z]|[A-Z]|\\-)+")){
						logDebug("not a valid did: ",did);
						did = null;
					}
				}
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return did;
	}

	/**
	 * 立即清除缓存的登录账号，在管理员模式下手动清除，立即生效
	 */
	public void clearCache() {
		// Runs on a pool thread. suc stays true only if every existing file was deleted, and
		// missing files count as success. Login accounts and the history_accounts preference are
		// cleared either way before the toast reports the outcome.
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				boolean suc = true;
				try {
					String fname = cameraDataDir + "/" + didFileName;
					File file = new File(fname);
					if (file.exists()) {
						suc = file.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					String fname = cameraDataDir + "/" + snFileName;
					File file = new File(fname);
					if (file.exists()) {
						// delete() comes before && so the .sn file is removed even when deleting
						// .did failed.
						suc = file.delete() && suc;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ServerSetting.getServerSetting().loginAccounts.clear();
				ApplicationUtil.setString(LoochaApplication.getInstance(), "history_accounts", "", "user_setting_");
				ApplicationUtil.showToast(LoochaApplication.getInstance().getString(suc ? R.string.str_admin_clean_ok : R.string.str_admin_clean_fail), 0, 1);
			}
		});
	}

	public void saveSettingAsync() {
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Up to three attempts; the first one that returns without exception ends the
				// loop, even if nothing was written because getSnFile gave null or a missing file.
				int retry = 0;

				do {
					try {
						File snFile = getSnFile();
						writeSettingFile(snFile);
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (++retry <= 2);
			}
		});
	}

	synchronized void writeSettingFile(File file) throws Exception {
		// Replaces the file's contents with the encrypted JSON of setting, the form
		// readSettingFile decodes; a null or missing file is left alone.
		if (file != null && file.exists()) {
			BufferedOutputStream bf = null;
			try {
				byte[] buffer = SecurityCodec.encrypt(JsonUtil.toString(setting), "PLACEHOLDER_SETTINGS_KEY");
				bf = new BufferedOutputStream(new FileOutputStream(file));
				bf.write(buffer);
				bf.flush();
				logDebug("write to file setting : ",file.getName()," ",setting.toString());
			} finally {
				if (bf != null) {
					try {
						bf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	synchronized void saveDeviceIdToFile(String did){
		// Runs on the calling thread, unlike saveSettingAsync; an empty id is never written, so an
		// existing .did file is kept.
		if (!TextUtils.isEmpty(did)) {
			try {
				File f = FileUtils.createFile(cameraDataDir + "/" + didFileName);
				writeStringToFile(f, did);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes content as UTF-8 bytes, the encoding readDeviceIdFile decodes with, replacing earlier
	 * contents.
	 */
	private void writeStringToFile(File file, String content) throws Exception {
		if (file != null && file.exists()) {
			BufferedOutputStream bf = null;
			try {
				bf = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    bf.write(content.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    bf.write(content.getBytes());
                }
				bf.flush();
				logDebug("write to file did : ",file.getName()," ",content);
			} finally {
				if (bf != null) {
					try {
						bf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	File getSnFile() {
		// Returns null when the camera data directory is not writable or file creation throws;
		// callers treat null as no file.
		File file = null;
		if (FileUtils.checkDirectoryWritable(cameraDataDir)) {
			try {
				file = FileUtils.createFile(cameraDataDir + "/" + snFileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	public static void logDebug(Object... args) {
		try {
			boolean enabled = debug;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
