package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.MainHandler;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.model.CacheProfileStudent;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Asks the server for a student's realtime info (level, credit, title) and tells the registered
 * listeners of each result on the main thread. Listeners are held weakly, as they are views.
 */
public class CampusInfoManager {

	public interface InfoListener {
		void onProfileLoaded(CacheProfileStudent studentInfo);

		void onRealtimeInfoLoaded(StudentRealtimeInfo realtimeInfo);
	}

	private static CampusInfoManager instance;

	private final CopyOnWriteArrayList<WeakReference<InfoListener>> listeners = new CopyOnWriteArrayList<WeakReference<InfoListener>>();

	public static synchronized CampusInfoManager getInstance() {
		if (instance == null) {
			instance = new CampusInfoManager();
		}
		return instance;
	}

	/** A listener already registered is not added twice. */
	public void addInfoListener(InfoListener listener) {
		for (WeakReference<InfoListener> ref : listeners) {
			InfoListener l = ref.get();
			if (l == null) {
				listeners.remove(ref);
			} else if (l == listener) {
				return;
			}
		}
		listeners.add(new WeakReference<InfoListener>(listener));
	}

	/**
	 * Runs the request on the calling thread. Returns null when it fails; a result is also handed
	 * to the listeners.
	 */
	public StudentRealtimeInfo queryRealtimeInfo(String userId) {
		StudentRealtimeInfo info = null;
		try {
			info = ProcessorFactory.getProcessor(StudentService.class).getStudentRealtimeInfo(userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (info != null) {
			final StudentRealtimeInfo result = info;
			MainHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {
					for (WeakReference<InfoListener> ref : listeners) {
						InfoListener l = ref.get();
						if (l != null) {
							l.onRealtimeInfoLoaded(result);
						}
					}
				}
			});
		}
		return info;
	}
}
