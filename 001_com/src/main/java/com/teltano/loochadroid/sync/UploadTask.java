/*
 * Runs one stored Upload as a loop over its cmd and state fields until it finishes or throws.
 * Command 1 passes the content items to their retry handlers for local and remote updates. Command
 * 0 passes a message and its converted contents to the message handler in two steps, uploadItems
 * then upload, and the message id from the first step is handed to the second. After the last step
 * the state becomes 3 and the row in _uploads is deleted. Progress and results go to the optional
 * listener, and failures update the stored row and are rethrown to UploadManager's threads.
 */
package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.exception.AccountException;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.Upload;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class UploadTask {

    private static final String TAG = UploadTask.class.getSimpleName();
    private Upload upload;
    private UploadListener listener;

    public UploadTask(Upload upload) {
        this(upload, null);
    }

    public UploadTask(Upload upload, UploadListener listener) {
        this.upload = upload;
        this.listener = listener;
    }

    public int getState() {
        return upload.state;
    }

    public void execute() throws Exception {

        try {
            while (true) {
                // Each pass runs the step for the current cmd and state, then the switch below
                // advances the state or finishes.
                switch (upload.cmd) {
                    case 1:
                        uploadContents(upload);
                        break;
                    case 0:
                        dispatchMessage(upload);
                }
                // Content path: state 1 does the local update, moves to 2 and loops; state 2 syncs
                // remotely, then finishes with state 3 and the stored row deleted.
                if (upload.cmd == 1) {
                    switch (upload.state) {
                        case 1:
                            upload.state = 2;
                            continue;
                        case 2:
                        case 3:
                            upload.cmd = -1;
                            upload.state = 3;
                            UploadManager.deleteUpload(upload.id);
                            return;
                        default:
                            continue;
                    }
                } else {
                    // Message path: state 2 (prepare through uploadItems) moves to 1 and is
                    // persisted, so a reload resumes at the send step; state 1 (send) finishes.
                    switch (upload.state) {
                        case 1:
                        case 3:
                            upload.cmd = -1;
                            upload.state = 3;
                            UploadManager.deleteUpload(upload.id);
                            return;
                        case 2:
                            upload.state = 1;
                            UploadManager.updateUpload(upload);
                            continue;
                        default:
                            continue;
                    }
                }
            }
        } catch (ConnectException e) {
            // A connection failure while in state 2 moves the upload to state 1 and persists it;
            // retryCount grows on each connection failure.
            if (upload.state == 2) {
                upload.state = 1;
                UploadManager.updateUpload(upload);
            }
            upload.retryCount++;
            throw e;
        } catch (Exception e) {
            // Other failures record the error text on the stored row and are rethrown.
            upload.setError(e.toString());
            UploadManager.updateUpload(upload);
            e.printStackTrace();
            throw e;
        }
    }

    private boolean dispatchMessage(Upload upload) throws Exception {
        boolean ret = true;
        if (upload.state == 2) {
            if (upload.msg != null) {
                final List<MContent> paramContents = convertContents(upload.content);
                CacheProcessor<Object> handler = UploadManager.findMessageHandler(upload.msg.getClass());
                Object messageId = handler.uploadItems(upload.msg, paramContents);
                upload.msgId = messageId;
                // Progress is the id only when it is an Integer; ChatRoomMessageHandler returns a
                // String, so its progress is 0.
                notifyProgress(messageId != null && messageId instanceof Integer ? (Integer) messageId : 0);
            }
        } else {
            try {
                // The list is null when no item converts to a non-null MContent.
                ArrayList<MContent> paramContents = convertContents(upload.content, upload.isVisitorAnonymousUser);
                if (upload.msg != null) {
                    CacheProcessor<Object> handler = UploadManager.findMessageHandler(upload.msg.getClass());
                    int result = handler.upload(upload.msg, paramContents, upload.msgId);
                    notifyResult(result);
                } else {
                    notifyResult(0);
                }
            } catch (AccountException e) {
                // An account failure is reported as -2 and swallowed, so execute goes on to finish
                // and delete the upload.
                notifyResult(-2);
            } catch (Exception e) {
                e.printStackTrace();
                if (upload != null && upload.msg != null) {
                    CacheProcessor<Object> handler = UploadManager.findMessageHandler(upload.msg.getClass());
                    if (e instanceof HttpRequestStatusException) {
                        String status = ((HttpRequestStatusException) e).getStatusCode();
                        // A status that is not a number becomes -1; -10001 also shows the
                        // invalid-file toast.
                        int error_code = ConvertUtil.stringToInt(status, -1);
                        if (error_code == -10001) {
                            String resultInfo = LoochaApplication.getInstance().getString(R.string.str_file_invalid);
                            ApplicationUtil.showToast(resultInfo);
                        }
                        // Retryable handlers receive the code through onStart and the listener
                        // gets no result.
                        if (handler.isRetryable()) {
                            handler.onStart(error_code);
                        } else {
                            notifyResult(error_code);
                        }
                    } else {
                        notifyResult(-1);
                    }
                } else {
                    notifyResult(-1);
                }
                if (upload.deleteOnFail) {
                    // Deletes the stored row now, before the handler decides whether the error is
                    // rethrown.
                    UploadManager.deleteUpload(upload.id);
                }
                if (upload.msg != null) {
                    CacheProcessor<Object> handler = UploadManager.findMessageHandler(upload.msg.getClass());
                    // A true return swallows the error and execute then deletes the upload as
                    // finished; false rethrows it, so the error is recorded and the row kept.
                    if (handler.onUploadFailed(upload.msg, upload.msgId, upload.retryCount, upload.id, upload.deleteOnFail)) {
                        e.printStackTrace();
                        return false;
                    } else {
                        throw e;
                    }
                } else {
                    throw e;
                }
            }
        }
        return ret;
    }

    /**
     * Uses toContent with the visitor flag; like the other variant it returns null rather than an
     * empty list when nothing converts, and every item needs a registered converter.
     */
    public static ArrayList<MContent> convertContents(List<Object> content, boolean isVisitorAnonymousUser) throws Exception {
        ArrayList<MContent> paramContents = null;
        if (content != null) {
            for (Object c : content) {
                ContentConverter<Object> converter = (ContentConverter<Object>) UploadManager.findContentHandler(c.getClass());
                MContent mc = converter.toContent(c, isVisitorAnonymousUser);
                if (mc != null) {
                    if (paramContents == null) {
                        paramContents = new ArrayList<MContent>();
                    }
                    paramContents.add(mc);
                }
            }
        }
        return paramContents;
    }

    /**
     * Uses buildContent, the form passed to uploadItems in the first message step.
     */
    public static List<MContent> convertContents(List<Object> content) {
        ArrayList<MContent> paramContents = null;
        if (content != null) {
            for (Object c : content) {
                ContentConverter<Object> converter = (ContentConverter<Object>) UploadManager.findContentHandler(c.getClass());
                MContent mc = converter.buildContent(c);
                if (mc != null) {
                    if (paramContents == null) {
                        paramContents = new ArrayList<MContent>();
                    }
                    paramContents.add(mc);
                }
            }
        }
        return paramContents;
    }


    private void uploadContents(final Upload upload) throws Exception {
        List<Object> content = upload.content;
        // Items are handled in order and the first failure stops the rest; String items are
        // skipped.
        for (Object object : content) {
            Class<?> clazz = object.getClass();
            if (clazz != String.class) {
                BaseHandler handler = UploadManager.findRetryHandler(clazz);
                try {
                    if (upload.state == 2) {
                        // Location 1 or 2 syncs remotely here and 0 or 2 updates locally below, so
                        // 0 is local only, 1 remote only and 2 both.
                        switch (upload.location) {
                            case 1:
                            case 2:
                                handler.syncRemote(object);
                                break;
                        }
                        notifyProgress(0);
                    } else {
                        switch (upload.location) {
                            case 0:
                            case 2:
                                handler.updateLocal(object);
                                break;
                        }
                        // The listener gets a 0 result for each item in the local pass and a 0
                        // progress for each item in the remote pass.
                        notifyResult(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof HttpException || e instanceof ConnectException) {
                        handler.onNetworkError(object);
                    }

                    // Both branches rethrow; the listener gets -1 only when the handler allows a
                    // retry or the error is a network error.
                    if (handler.canRetry(object, upload.retryCount, upload.id)
                            || e instanceof HttpException || e instanceof ConnectException) {
                        notifyResult(-1);
                        throw e;
                    } else {
                        throw e;
                    }
                }
            }
        }
    }

    private void notifyProgress(int progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    private void notifyResult(int error) {
        if (listener != null) {
            listener.onResult(error);
        }
    }

}
