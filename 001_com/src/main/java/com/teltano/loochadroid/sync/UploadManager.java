/*
 * Accepts send, update and delete requests for messages and content items, checks that each type
 * has a registered handler, and runs each request on its own thread through UploadTask. Requests
 * in state 2 are first stored as serialized blobs in the _uploads table. Any request left in state
 * 1 or 2 after its attempt has its id put on pendingUploadIds. A single worker thread takes ids
 * from that queue, reloads each upload from the table and repeats it, backing off on connection
 * failures and waiting for the network when offline. Table access is serialized on the static
 * lock, and handlers are looked up by class with one superclass fallback.
 */
package com.teltano.loochadroid.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.model.Upload;
import com.teltano.loochadroid.model.UploadProxy;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.net.NetworkNotificationListener;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UploadManager {

    private static volatile UploadManager instance = null;
    private static final Object lock = new Object();
    private static final String TAG = UploadManager.class.getSimpleName();
    /**
     * Bounded to 10000 ids; add on a full queue throws IllegalStateException.
     */
    BlockingQueue<Long> pendingUploadIds = new LinkedBlockingQueue<Long>(10000);
    private UploadWorker worker;
    /**
     * Handler maps are keyed by each handler's getEntityClass; lookups also try the direct
     * superclass.
     */
    private HashMap<Class<Object>, CacheProcessor<Object>> messageHandlers = new HashMap<Class<Object>, CacheProcessor<Object>>();
    private HashMap<Class<Object>, ContentConverter<Object>> contentHandlers = new HashMap<Class<Object>, ContentConverter<Object>>();
    private HashMap<Class<Object>, BaseHandler<Object>> retryHandlers = new HashMap<Class<Object>, BaseHandler<Object>>();

    /**
     * Puts the ids of all uploads stored in the database into the pending queue.
     */
    public void loadPendingIds() {
        synchronized (lock) {
            List<Long> ids = new ArrayList<Long>();
            Cursor c = OldDatabaseHelper.getInstance().rawQuery(" SELECT _id FROM _uploads");
            if (c != null) {
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // does not run.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    ids.add((long) c.getInt(c.getColumnIndex("_id")));
                    c.moveToNext();
                }
                c.close();
            }
            // Ids are not checked against those already queued, so a second call queues them
            // again.
            pendingUploadIds.addAll(ids);
        }
    }

    /**
     * Single background thread that retries stored uploads taken from pendingUploadIds, pausing on
     * connection failures until the network returns or the backoff delay passes.
     */
    private class UploadWorker extends Thread implements NetworkNotificationListener {
        /**
         * milliseconds
         */
        private int initialBackoffMs = 15 * 1000;
        /**
         * Backoff ceiling of eight minutes.
         */
        private int maxBackoffMs = 8 * 60 * 1000;
        /**
         * milliseconds
         */
        private int backoffMs;

        public UploadWorker() {
            super("Upload");
        }

        @Override
        public void run() {
            // Registered so that connect() can wake this thread while it waits below.
            ConnectionService.getInstance().registerNetworkNotificationListener(this);
            while (true) {
                try {
                    Upload upload = null;
                    // take blocks until an id is queued; ids whose row is missing or unreadable
                    // load as null and are skipped.
                    while (upload == null) {
                        upload = loadUpload(pendingUploadIds.take());
                    }
                    UploadTask task = new UploadTask(upload);
                    // Repeats the same upload until UploadTask leaves states 1 and 2; a finished
                    // upload ends in state 3.
                    while (task.getState() == 2
                            || task.getState() == 1) {
                        try {
                            task.execute();
                            resetBackoff();
                        } catch (ConnectException ce) {
                            increaseBackoff();
                            synchronized (this) {
                                // Offline, it waits with no timeout until connect() notifies;
                                // online, it waits backoffMs, or less if connect() arrives first.
                                if (!ConnectionService.getInstance().isConnected()) {
                                    // Block until connection is restored.
                                    try {
                                        wait();
                                    } catch (InterruptedException ie) {
                                        ie.printStackTrace();
                                    }
                                } else if (backoffMs > 0) {
                                    try {
                                        wait(backoffMs);
                                    } catch (InterruptedException ie) {
                                        ie.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any other failure abandons this upload; its row stays in the table
                            // with the recorded error and is not queued again until loadPendingIds
                            // runs.
                            e.printStackTrace();
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    // Interruption while waiting for an id ends the worker thread.
                    e.printStackTrace();
                    break;
                }
            }
        }

        private void resetBackoff() {
            backoffMs = 0;
        }

        /**
         * Starting from zero the delays go 15 s, 30 s, 60 s, 120 s, 240 s, 480 s and then stay at
         * 480 s.
         */
        private void increaseBackoff() {
            if (backoffMs == 0) {
                backoffMs = initialBackoffMs;
            } else if (backoffMs >= maxBackoffMs) {
                backoffMs = maxBackoffMs;
            } else {
                backoffMs *= 2;
            }
        }

        /**
         * Synchronized on the worker, the same monitor that run waits on, so notify wakes it; the
         * backoff restarts from zero after a reconnect.
         */
        @Override
        public void connect() {
            synchronized (this) {
                resetBackoff();
                this.notify();
            }
        }

        @Override
        public void disconnect() {
        }
    }

    /**
     * One short-lived thread per request, carrying the caller's listener for the first attempt.
     */
    private class UploadThread extends Thread {

        private UploadListener listener;
        private Upload upload;

        public UploadThread(Upload upload, UploadListener listener) {
            this.upload = upload;
            this.listener = listener;
        }

        @Override
        public void run() {
            // A new upload is stored before its first attempt
            if (upload.state == 2) {
                saveUpload(upload);
                // SQLiteDatabase.insert returns -1 on failure; such a request is dropped without
                // running and without a listener callback.
                if (upload.id == -1) {
                    return;
                }
            }
            UploadTask task = new UploadTask(upload, listener);
            // Exceptions are only logged here; the resulting state decides whether the worker
            // takes over.
            try {
                task.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unfinished uploads go to the worker, whose retries run with no listener.
            switch (task.getState()) {
                case 1:
                case 2:
                    pendingUploadIds.add(upload.id);
            }
        }

    }

    /**
     * The worker thread starts with the first getInstance call.
     */
    private UploadManager() {
        worker = new UploadWorker();
        worker.start();
    }

    /**
     * A later handler for the same class replaces the earlier one; returning this allows chained
     * registration.
     */
    public UploadManager registerContentHandler(ContentConverter handler) {
        contentHandlers.put(handler.getEntityClass(), handler);
        return this;
    }

    public UploadManager registerMessageHandler(CacheProcessor handler) {
        messageHandlers.put(handler.getEntityClass(), handler);
        return this;
    }

    public UploadManager registerRetryHandler(BaseHandler handler) {
        retryHandlers.put(handler.getEntityClass(), handler);
        return this;
    }

    public static UploadManager getInstance() {
        // Double-checked: the field is volatile and createInstance rechecks under the class lock,
        // so only one instance is built.
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    public void sendMessage(Object msg, List<Object> content, UploadListener listener) {
        enqueueSend(msg, content, 2, listener, false, false);
    }

    public void sendMessage(Object msg, List<Object> content, UploadListener listener, boolean deleteOnFail) {
        enqueueSend(msg, content, 2, listener, deleteOnFail, false);
    }

    public void sendMessage(Object msg, List<Object> content) {
        sendMessage(msg, content, null);
    }

    public void sendMessage(Object msg, List<Object> content, boolean isVisitorAnonymousUser, UploadListener listener) {
        enqueueSend(msg, content, 2, listener, false, isVisitorAnonymousUser);
    }

    public void updateMessage(Object message, List<Object> content,
                              UploadListener listener) {
        enqueueSend(message, content, 1, listener, false, false);
    }

    public void updateMessage(Object message, List<Object> content) {
        updateMessage(message, content, null);
    }

    /**
     * With no message, UploadTask reports result 0 without calling any message handler. Entities
     * that a retry handler keeps and no converter takes (notices, messages, friends) are kept
     * locally and synced through their retry handler.
     */
    public void sendContents(List<Object> content, UploadListener listener) {
        // Only the first element decides the route, so a mixed list is routed by its first item.
        if (content != null && !content.isEmpty() && content.get(0) != null
                && findContentHandler(content.get(0).getClass()) == null && findRetryHandler(content.get(0).getClass()) != null) {
            enqueueDelete(2, content, listener);
            return;
        }
        sendMessage(null, content, listener);
    }

    public void sendContents(List<Object> content) {
        sendContents(content, null);
    }

    public void deleteContents(List<Object> content) {
        deleteContents(content, (UploadListener) null);
    }

    public void deleteContents(List<Object> content, UploadListener listener) {
        enqueueDelete(2, content, listener);
    }


    private void enqueueDelete(int type, List<Object> content, UploadListener listener) {
        try {
            // Null content becomes an empty request; null items are skipped in the handler check.
            if (content == null) {
                content = new ArrayList<Object>(1);
            }
            for (Object c : content) {
                if (c == null) {
                    continue;
                }
                if (findRetryHandler(c.getClass()) == null) {
                    // This exception is caught below, so a list with an unhandled type is only
                    // logged: nothing is stored or run and the listener is never called.
                    throw new IllegalArgumentException("No Delete Handler for type " + c.getClass().getName());
                }
            }
            Upload request = new Upload(1, null, type, content, 1);
            UploadThread uploadThread = new UploadThread(request, listener);
            uploadThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enqueueSend(Object message, List<Object> contentArray, int type, UploadListener listener, boolean deleteOnFail, boolean isVisitorAnonymousUser) {
        // Unlike enqueueDelete, a missing handler here throws to the caller; a null message is
        // allowed and sends only contents.
        if (message != null && findMessageHandler(message.getClass()) == null) {
            throw new IllegalArgumentException("No MsgHandler for type " + message.getClass().getName());
        }
        if (contentArray != null) {
            for (Object content : contentArray) {
                if (content == null) {
                    continue;
                }
                if (findContentHandler(content.getClass()) == null) {
                    throw new IllegalArgumentException("No Handler for type " + content.getClass().getName());
                }
            }
        } else {
            contentArray = new ArrayList<Object>();
        }
        Upload request = new Upload(message, contentArray, type);
        request.deleteOnFail = deleteOnFail;
        request.isVisitorAnonymousUser = isVisitorAnonymousUser;
        UploadThread uploadThread = new UploadThread(request, listener);
        uploadThread.start();
    }

    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
    }

    /**
     * Tries the exact class, then only its direct superclass; a class two levels below a
     * registered one gets null.
     */
    public static ContentConverter<?> findContentHandler(Class<?> clazz) {
        ContentConverter<Object> handler = getInstance().contentHandlers.get(clazz);
        if (handler == null) {
            handler = getInstance().contentHandlers.get(clazz.getSuperclass());
        }
        return handler;
    }

    public static CacheProcessor<Object> findMessageHandler(Class<?> clazz) {
        CacheProcessor<Object> handler = getInstance().messageHandlers.get(clazz);
        if (handler == null) {
            handler = getInstance().messageHandlers.get(clazz.getSuperclass());
        }
        return handler;
    }

    public static BaseHandler<?> findRetryHandler(Class<?> clazz) {
        BaseHandler<Object> handler = getInstance().retryHandlers.get(clazz);
        if (handler == null) {
            handler = getInstance().retryHandlers.get(clazz.getSuperclass());
        }
        return handler;
    }

    /**
     * The whole Upload is serialized through UploadProxy into the _obj_data blob and the new row
     * id is written back to res.id; on an exception the id is left unchanged.
     */
    public static void saveUpload(Upload res) {
        synchronized (lock) {
            try {
                ContentValues cv = new ContentValues();
                UploadProxy uploadProxy = new UploadProxy();
                uploadProxy.initializeProxy(res);
                cv.put("_obj_data", uploadProxy.getContentBytes());
                res.id = OldDatabaseHelper.getInstance().getWritableDatabase().insert("_uploads", null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static int updateUpload(Upload res) {
        synchronized (lock) {
            SQLiteDatabase db = OldDatabaseHelper.getInstance()
                    .getWritableDatabase();
            ContentValues cv = new ContentValues();
            UploadProxy uploadProxy = new UploadProxy();
            uploadProxy.initializeProxy(res);
            cv.put("_obj_data", uploadProxy.getContentBytes());
            // Returns the number of rows rewritten, which is 0 if the row no longer exists;
            // exceptions reach the caller.
            return db.update("_uploads", cv, "_id=?", new String[]{String.valueOf(res.id)});
        }
    }

    public static int deleteUpload(long id) {
        synchronized (lock) {
            int result = 0;
            // -1 marks an upload that was never stored, so nothing is deleted and 0 is returned.
            if (-1 != id) {
                result = OldDatabaseHelper.getInstance()
                        .getWritableDatabase()
                        .delete("_uploads", "_id=?", new String[]{String.valueOf(id)});
            }
            return result;
        }
    }

    public static Upload loadUpload(long id) {
        if (-1 == id) {
            return null;
        }
        synchronized (lock) {
            Upload upload = null;

            // The id is a long, so only digits enter the query text.
            String SQL = "SELECT * FROM _uploads where _id = '" + id + "'";

            Cursor c = OldDatabaseHelper.getInstance().rawQuery(SQL);
            if (c == null) {
                return null;
            }
            try {
                // A missing row or a failed deserialization returns null, which the worker skips.
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex("_obj_data");
                    byte[] b = c.getBlob(columnIndex);
                    UploadProxy uploadProxy = new UploadProxy();
                    uploadProxy.setContentBytes(b);
                    upload = uploadProxy.convertProxy();
                    upload.id = id;
                    // Content is never null afterwards, so uploadContents can iterate it.
                    if (upload.content == null) {
                        upload.content = new ArrayList<Object>();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
            return upload;
        }
    }


}
