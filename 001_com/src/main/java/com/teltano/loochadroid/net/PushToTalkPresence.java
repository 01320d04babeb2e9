/*
 * Holds, as one process-wide observable, the set of user ids reported online and this user's own
 * presence mode. changeOnlineData replaces the set and notifies observers. updateSelfOnlineMode
 * stores a new mode, sends it through LoochaPushClient when ConnectionService is connected, and
 * then notifies. Observers get no argument and read the state back through the getters.
 */
package com.teltano.loochadroid.net;

import java.util.Observable;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushToTalkPresence extends Observable {

    private static PushToTalkPresence instance = new PushToTalkPresence();
    private Set<String> htOnlineUserId = new HashSet<>();
    private LoochaOnlineMode mSelfMode = LoochaOnlineMode.ONLINE;

    private PushToTalkPresence() {
    }

    public static PushToTalkPresence getInstance() {
        return instance;
    }

    public Collection<String> getOnlineUserId() {
        synchronized (this) {
            // Returns a copy taken under the lock, so callers can iterate it while the set is
            // being replaced.
            return new HashSet<>(htOnlineUserId);
        }
    }

    public void changeOnlineData(List<String> csl) {
        // A null or empty list is ignored: the old set is kept and observers hear nothing.
        // Duplicate ids in the list collapse into one entry.
        if (csl != null && !csl.isEmpty()) {
            htOnlineUserId.clear();
            synchronized (this) {
                for (String s : csl)
                    htOnlineUserId.add(s);
            }
            this.setChanged();
            this.notifyObservers();
        }
    }

    public boolean isOnline(String loochaUserId) {

        if (loochaUserId == null)
            return false;
        else
            return htOnlineUserId.contains(loochaUserId);
    }

    @Override
    public boolean hasChanged() {
        // Always reports a change to callers. notifyObservers reads its own flag instead, so each
        // change marks it with setChanged first.
        return true;
    }

    public boolean updateSelfOnlineMode(LoochaOnlineMode newMode) {

        boolean bRet = true;

        try {
            // Passing the current mode returns true without sending anything. The new mode is
            // stored before the connection check, so when offline the call returns false, and a
            // later call with that same mode sees no change and sends nothing.
            if (newMode != mSelfMode) {
                mSelfMode = newMode;

                if (!ConnectionService.getInstance().isConnected())
                    bRet = false;
                else {
                    try {
                        if (ConnectionService.getInstance().isConnected())
                            LoochaPushClient.getInstance().sendPresence(mSelfMode.getMode());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    getInstance().setChanged();
                    getInstance().notifyObservers();

                    bRet = true;
                }
            }
        } catch (Exception e) {
            bRet = false;
        }

        return bRet;
    }

    public boolean sendPresenceToExactFriend(String fUserId) {

        boolean bRet = false;

        try {
            if (ConnectionService.getInstance().isConnected()) {

                LoochaPushClient.getInstance().sendPresence(fUserId, mSelfMode.getMode());
                bRet = true;
            } else
                bRet = false;
        } catch (Exception e) {
            bRet = false;
        }

        return bRet;
    }

    public enum LoochaOnlineMode {
        ONLINE(Mode.chat),
        DND(Mode.dnd),
        /**
         * Invisible is sent as away presence.
         */
        INVISIBLE(Mode.away);

        private Mode mode;

        private LoochaOnlineMode(Mode mode) {
            this.mode = mode;
        }

        public Mode getMode() {
            return this.mode;
        }
    }
}
