/*
 * Keeps a saved set of enabled notice type numbers and tells observers whether any of the types
 * they follow is enabled. Each observer is registered under one or more types. The set is read
 * from a comma-separated preference string when the single instance is built, and each enableType
 * or disableTypes call writes it back. Every change path calls onStatusChanged with the observer's
 * combined status, not with the status of the one type that changed. The observers map serves as
 * the lock for registering and snapshotting observers, and the enabledTypes set serves as the lock
 * for reading and changing the enabled types.
 */
package com.teltano.loochadroid.service;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.ObserverSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MessageNoticeManager {
    /**
     * Implementations report the type numbers they follow. onStatusChanged receives true when at
     * least one of them is enabled, as isObserverEnabled computes it.
     */
    public interface NoticeObserver {
        int[] getObserverTypes();

        void onStatusChanged(boolean enabled);
    }

    private static MessageNoticeManager instance;
    /**
     * Maps a type number to the observers registered for it. Every method here checks the
     * looked-up set for null, so a key seeded with null behaves the same as a missing key until
     * registerObserver creates its set.
     */
    private Map<Integer, Set<NoticeObserver>> observers = new HashMap<Integer, Set<NoticeObserver>>();
    /**
     * Holds the enabled type numbers. It is also the lock for every read and write of them, and
     * the content that saveStatusList writes to preferences.
     */
    private Set<Integer> enabledTypes = new HashSet<Integer>();

    public static MessageNoticeManager getInstance() {
        if (instance == null) {
            instance = new MessageNoticeManager();
        }
        return instance;
    }

    private MessageNoticeManager() {
        observers.put(7, null);
        observers.put(1, null);
        observers.put(6, null);
        observers.put(2, null);
        observers.put(5, null);
        observers.put(4, null);
        observers.put(10, null);
        observers.put(11, null);
        observers.put(13, null);
        observers.put(14, null);
        observers.put(16, null);
        observers.put(18, null);
        observers.put(21, null);
        observers.put(23, null);
        observers.put(24, null);
        // Runs last, so the enabled set is filled before getInstance hands out the instance.
        loadStatusList();
    }

    /**
     * Only adds entries and never clears the set first. A type removed in memory but still present
     * in the saved string therefore comes back on the next reload.
     */
    private void loadStatusList() {
        String savedValue = ApplicationUtil.getLoochaString(LoochaApplication.getInstance(), "pref_skey_tatus_list");
        if (!TextUtils.isEmpty(savedValue)) {
            String[] array = savedValue.split(",");
            for (String s : array) {
                // Skips empty pieces, such as the middle piece of "1,,4".
                if (!TextUtils.isEmpty(s)) {
                    int nTemp = ConvertUtil.stringToInt(s);
                    // types 3, 8 and 9 are never restored from the saved list
                    if (nTemp != 3 && nTemp != 8 && nTemp != 9) {
                        enabledTypes.add(nTemp);
                    }
                }
            }
        }

    }

    /**
     * Adds the observer to the set of each type it reports, creating an ObserverSet where the map
     * holds none. It calls onStatusChanged once per type, all while holding the observers lock. An
     * observer that follows three types gets three calls, each with the same combined value.
     */
    public void registerObserver(NoticeObserver observer) {
        if (observer != null && observer.getObserverTypes() != null) {
            synchronized (observers) {
                for (int t : observer.getObserverTypes()) {
                    Set<NoticeObserver> obs = observers.get(t);
                    if (obs == null) {
                        obs = new ObserverSet<NoticeObserver>();
                        observers.put(t, obs);
                    }

                    obs.add(observer);
                    observer.onStatusChanged(isObserverEnabled(observer));
                }
            }
        }
    }

    /**
     * Removes the observer only from the sets of the types it reports now. If getObserverTypes
     * returns other types than it did at registration, the observer stays in the sets of the old
     * ones.
     */
    public void unregisterObserver(NoticeObserver observer) {
        if (observer != null && observer.getObserverTypes() != null) {
            synchronized (observers) {
                for (int t : observer.getObserverTypes()) {
                    Set<NoticeObserver> obs = observers.get(t);
                    if (obs != null) {
                        obs.remove(observer);
                    }
                }
            }
        }
    }

    /**
     * Copies the type's observers into an array while holding the observers lock, then calls them
     * after releasing it. Callbacks can therefore register or unregister without disturbing the
     * loop. Each observer receives its combined status, not the state of this type alone.
     */
    protected void notifyObservers(int type) {
        // Looked up before the lock is taken. A type that was never registered, or was seeded with
        // null, yields null, and no observer is called.
        Set<NoticeObserver> obs = observers.get(type);
        NoticeObserver[] observerArray = null;

        if (obs != null) {
            synchronized (observers) {
                if (!obs.isEmpty()) {
                    observerArray = new NoticeObserver[obs.size()];
                    obs.toArray(observerArray);
                }
            }

            if (observerArray != null) {
                for (NoticeObserver obj : observerArray) {
                    obj.onStatusChanged(isObserverEnabled(obj));
                }
            }
        }
    }

    /**
     * Stops at the first enabled type. Called with no arguments, it returns false.
     */
    public boolean containsAnyType(int... types) {
        boolean enabled = false;

        synchronized (enabledTypes) {
            for (int t : types) {
                if (enabledTypes.contains(t)) {
                    enabled = true;
                    break;
                }
            }
        }

        return enabled;
    }

    /**
     * Adds the type and saves while holding the enabledTypes lock, then notifies outside it.
     * Enabling a type that is already enabled still saves and notifies.
     */
    public void enableType(int type) {
        synchronized (enabledTypes) {
            enabledTypes.add(type);
            saveStatusList();
        }

        notifyObservers(type);
    }

    /**
     * Removes each given type, saves, and then tells each distinct observer of those types its new
     * combined status. For example, an observer following types 1 and 2 receives true after
     * disableTypes(1) while 2 is still enabled. An exception while collecting or calling observers
     * stops the remaining calls and is discarded.
     */
    public void disableTypes(int... types) {
        synchronized (enabledTypes) {

            for (int type : types) {
                enabledTypes.remove(type);
            }

            saveStatusList();

            try {
                // Using a HashSet means an observer listed under several of the given types is
                // called only once.
                Set<NoticeObserver> observerset = new HashSet<NoticeObserver>();
                for (int type : types) {
                    Set<NoticeObserver> temp = observers.get(type);
                    if (temp != null) {
                        observerset.addAll(temp);
                    }
                }

                for (NoticeObserver observer : observerset) {
                    observer.onStatusChanged(isObserverEnabled(observer));
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Works like disableTypes but does not rewrite the saved string, so the removal lasts only in
     * memory. A later loadStatusList, or a new instance, restores any of these types that are
     * still listed in preferences.
     */
    public void removeTypes(int... types) {
        synchronized (enabledTypes) {
            try {
                for (int type : types) {
                    enabledTypes.remove(type);
                }

                Set<NoticeObserver> observerset = new HashSet<NoticeObserver>();
                for (int type : types) {
                    Set<NoticeObserver> temp = observers.get(type);
                    if (temp != null) {
                        observerset.addAll(temp);
                    }
                }

                for (NoticeObserver observer : observerset) {
                    observer.onStatusChanged(isObserverEnabled(observer));
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Merges the saved list into the set, then calls notifyObservers for each enabled type while
     * holding the enabledTypes lock. An observer that follows two enabled types is notified twice,
     * and observers whose types are all disabled are not called.
     */
    public void reloadAndNotify() {
        synchronized (enabledTypes) {
            loadStatusList();
            Iterator<Integer> iterator = enabledTypes.iterator();

            while (iterator.hasNext()) {
                Integer type = iterator.next();
                notifyObservers(type.intValue());
            }
        }
    }

    public boolean isTypeEnabled(int type) {
        synchronized (enabledTypes) {
            return enabledTypes.contains(type);
        }
    }

    /**
     * Returns false for a null observer or a null type array. Each isTypeEnabled call takes the
     * enabledTypes lock separately.
     */
    public boolean isObserverEnabled(NoticeObserver observer) {
        boolean enabled = false;

        if (observer != null && observer.getObserverTypes() != null) {
            for (int t : observer.getObserverTypes()) {
                if (isTypeEnabled(t)) {
                    enabled = true;
                    break;
                }
            }
        }

        return enabled;
    }

    /**
     * Joins the set in HashSet iteration order, so {1, 4, 10} may be saved as "1,4,10" or in
     * another order. Both callers in this class hold the enabledTypes lock while calling it.
     */
    private void saveStatusList() {
        ApplicationUtil.setLoochaString(LoochaApplication.getInstance(), "pref_skey_tatus_list",
                TextUtils.join(",", enabledTypes.toArray()));
    }
}
