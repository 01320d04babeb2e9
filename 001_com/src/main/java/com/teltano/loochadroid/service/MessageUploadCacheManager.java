package com.teltano.loochadroid.service;

import android.text.TextUtils;

import com.teltano.loochadroid.model.server.MContent;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages the user has sent that the server has not confirmed yet, by upload type (the message
 * class's simple name) and local id. When the server's copy of one arrives (a sync or a push)
 * before the upload finished, the processors look up the local id here, so they replace the local
 * row instead of adding the message twice.
 */
public class MessageUploadCacheManager {

    /** A message that can be uploaded: who it goes to and what it holds. */
    public interface UploadMessage<T> {
        /** True when the logged-in user sent it. */
        boolean isSendMsg();

        /** The key of its kind; the message class's simple name. */
        String getUploadType();

        String getMessageId();

        String getReceiveId();

        T getMsgContents();
    }

    private static MessageUploadCacheManager instance;

    /** type -> (local id -> message), in the order they were sent. */
    private final Map<String, Map<String, UploadMessage<?>>> pending = new LinkedHashMap<>();

    public static synchronized MessageUploadCacheManager getInstance() {
        if (instance == null) {
            instance = new MessageUploadCacheManager();
        }
        return instance;
    }

    /** Keeps the message under its own id, as the local id of its upload. */
    public void cacheMessage(UploadMessage<?> message) {
        cacheMessage(message, message.getMessageId());
    }

    public synchronized void cacheMessage(UploadMessage<?> message, String localId) {
        if (message == null || localId == null) {
            return;
        }
        Map<String, UploadMessage<?>> byId = pending.get(message.getUploadType());
        if (byId == null) {
            byId = new LinkedHashMap<>();
            pending.put(message.getUploadType(), byId);
        }
        byId.put(localId, message);
    }

    /** Drops the upload once it was confirmed or given up. */
    public synchronized void removeMessage(String uploadType, String localId) {
        Map<String, UploadMessage<?>> byId = pending.get(uploadType);
        if (byId != null) {
            byId.remove(localId);
        }
    }

    /**
     * The local id of the pending upload the server's message is the copy of, or null. Only the
     * user's own messages match: same kind, same receiver and the same contents (the same types
     * in the same order, with equal messages; a local file's path becomes a server address on
     * upload, so for those only the type counts).
     */
    public synchronized String getLocalId(UploadMessage<?> serverMessage) {
        if (serverMessage == null || !serverMessage.isSendMsg()) {
            return null;
        }
        Map<String, UploadMessage<?>> byId = pending.get(serverMessage.getUploadType());
        if (byId == null) {
            return null;
        }
        Iterator<Map.Entry<String, UploadMessage<?>>> it = byId.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, UploadMessage<?>> entry = it.next();
            UploadMessage<?> local = entry.getValue();
            if (TextUtils.equals(local.getReceiveId(), serverMessage.getReceiveId())
                    && sameContents(local.getMsgContents(), serverMessage.getMsgContents())) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static boolean isLocalFile(String message) {
        return message != null && (message.startsWith("/") || message.startsWith("file://"));
    }

    private static boolean sameContents(Object a, Object b) {
        if (!(a instanceof List) || !(b instanceof List)) {
            return a == b;
        }
        List<?> la = (List<?>) a, lb = (List<?>) b;
        if (la.size() != lb.size()) {
            return false;
        }
        for (int i = 0; i < la.size(); i++) {
            Object x = la.get(i), y = lb.get(i);
            if (x instanceof MContent && y instanceof MContent) {
                MContent mx = (MContent) x, my = (MContent) y;
                if (!TextUtils.equals(mx.getType(), my.getType())) {
                    return false;
                }
                if (!TextUtils.equals(mx.getMessage(), my.getMessage()) && !isLocalFile(mx.getMessage())) {
                    return false;
                }
            } else if (x == null ? y != null : !x.equals(y)) {
                return false;
            }
        }
        return true;
    }
}
