package com.teltano.loochadroid.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.CacheContent;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The actions on one comment of a topic, which its list (TopicCommentAdapter) opens on a tap: a
 * reply, written in a text box and sent to the topic that the listener shows, and delete, where the
 * list allows it. Both go through the upload queue.
 */
public class ContentActionDialog implements DialogInterface.OnClickListener {

    /** Hands over the topic (a space message) whose comments the dialog acts on. */
    public interface CacheContentListener {
        CacheContent getCacheContent();
    }

    private final Context context;
    private final CacheThemeComment comment;
    private final CacheContentListener listener;
    private final boolean deletable;

    public ContentActionDialog(Context context, CacheThemeComment comment, CacheContentListener listener, boolean deletable) {
        this.context = context;
        this.comment = comment;
        this.listener = listener;
        this.deletable = deletable;
    }

    public void show() {
        String[] items = deletable ? new String[]{context.getString(R.string.reply), context.getString(R.string.delete)}
                : new String[]{context.getString(R.string.reply)};
        new AlertDialog.Builder(context).setItems(items, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            final EditText input = new EditText(context);
            new AlertDialog.Builder(context).setTitle(R.string.reply).setView(input)
                    .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendComment(listener != null ? listener.getCacheContent() : null, comment.comment_id, input.getText().toString());
                        }
                    })
                    .setNegativeButton(R.string.cancel, null).show();
        } else {
            UploadManager.getInstance().deleteContents(new ArrayList<Object>(Collections.singletonList(comment)));
        }
    }

    /**
     * Sends a comment on the topic, a reply to the comment repCommentId where one is given; nothing
     * without a topic or text.
     */
    public static void sendComment(CacheContent content, String repCommentId, String text) {
        if (content == null || TextUtils.isEmpty(text.trim())) {
            return;
        }
        CacheThemeComment comment = new CacheThemeComment();
        comment.setUploadInfo(content.getSpaceId(), ConvertUtil.stringToInt(content.getSpaceType()),
                ConvertUtil.stringToInt(content.getMessageType()), content.getOwnerId(), 0);
        comment.repCommentId = repCommentId;
        UploadManager.getInstance().sendMessage(comment, new ArrayList<Object>(Collections.singletonList(text.trim())));
    }
}
