/*
 * Sends comments on space messages. Before the inherited prepare step it marks the replied message
 * as replied when the message type is "14". When the server answers, it adjusts flags in
 * messageInfo, may load the replied message from the content provider on a background task and
 * open ActCampusGetPairBoll with the user's credit, and then runs the inherited response handling.
 * fillEntity picks which cache processor to refresh from the space and message types.
 */
package com.teltano.loochadroid.comment;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheFunnyTest;
import com.teltano.loochadroid.cachebean.CachePhoto;
import com.teltano.loochadroid.cachebean.CacheSignature;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.mvp.processor.CommonMessageProcessor;
import com.teltano.loochadroid.campuscloud.mvp.processor.CreditRefreshProcessor;
import com.teltano.loochadroid.campuscloud.mvp.processor.FunnyTestProcessor;
import com.teltano.loochadroid.campuscloud.mvp.processor.NewsContent;
import com.teltano.loochadroid.campuscloud.mvp.processor.PhotoMessageProcessor;
import com.teltano.loochadroid.campuscloud.mvp.processor.RepliedMessageProcessor;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGetPairBoll;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.CoreUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.TaskUtils;

import java.util.List;

public class SpaceCommentProcessor extends BaseCommentSender {
    @Override
    public Object prepareComment(CacheSpaceComment element, List<MContent> mContentList) throws Exception {
        // Requires element.spaceInfo to be non-null; the type is compared as a string, so "14"
        // matches but " 14" does not.
        if (String.valueOf(14).equals(element.spaceInfo.messageType)) {
            ProcessorFactory.getProcessor(RepliedMessageProcessor.class).markReplied(element.replied_msg_id);
        }
        return super.prepareComment(element, mContentList);
    }

    @Override
    protected void fillEntity(SpaceMessage result, CacheSpaceComment element) {
        // Types are parsed from strings and the first matching check wins, so a type pair that
        // both CacheSignature and CachePhoto accept refreshes only the common-message cache.
        int spaceType = ConvertUtil.stringToInt(element.spaceInfo.spaceType);
        int messageType = ConvertUtil.stringToInt(element.spaceInfo.messageType);
        if (CacheSignature.isCommonType(spaceType, messageType)) {
            ProcessorFactory.getProcessor(CommonMessageProcessor.class).refreshMessage(result.getId());
        } else if (CachePhoto.isCommonType(spaceType, messageType)) {
            ProcessorFactory.getProcessor(PhotoMessageProcessor.class).refreshMessage(result.getId());
        } else if (CacheFunnyTest.isCommonType(spaceType, messageType)) {
            ProcessorFactory.getProcessor(FunnyTestProcessor.class).refreshMessage(result.getId());
        } else if (spaceType == -1) {
            ProcessorFactory.getProcessor(NewsContent.class).refreshMessage(result.getId());
            ProcessorFactory.getProcessor(NewsContent.class).updateMessage(result);
        } else {
            // Type pairs that no check claims fall back to the inherited behaviour.
            super.fillEntity(result, element);
        }
    }

    @Override
    protected void handleResponse(int status, EntityResponse<SpaceMessage> result, CacheSpaceComment element) {
        SpaceMessage message = result.getServerEntity();
        // These flag edits happen before the inherited handleResponse runs, so it sees the
        // modified messageInfo.
        if (message != null && message.messageInfo != null) {
            if (String.valueOf(14).equals(message.message_type))
                message.messageInfo.put(21, String.valueOf(false));
            // When key 20 reads true, key 19 is set to "true" and the credit refresh runs for this
            // message id.
            if (ConvertUtil.stringToBoolean(message.messageInfo.get(20))) {
                message.messageInfo.put(19, String.valueOf(true));
                if (!TextUtils.isEmpty(element.replied_msg_id)) {

                    // Credit defaults to "0" only when userCredit is missing; a present userCredit
                    // passes its current value through as it is, even when empty.
                    String credit = "0";
                    if (null != message.userCredit)
                        credit = message.userCredit.now_credit;
                    // The replied message id is the only parameter; the lookup runs in the
                    // background and the activity starts in onPostExecute.
                    new MessageLoaderTask(credit).execute(1, new String[]{element.replied_msg_id});
                }
                ProcessorFactory.getProcessor(CreditRefreshProcessor.class).refreshCredit(message.getMessageId());
            }
        }
        super.handleResponse(status, result, element);

    }

    /**
     * As a static nested class it holds no reference to the processor and carries only the credit
     * string to the activity.
     */
    private static class MessageLoaderTask extends TaskUtils.AsyncTaskBase {

        private String credit;

        public MessageLoaderTask(String credit) {
            this.credit = credit;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadMessage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object message) {
            launchActivity((CacheSpaceMessage) message);
        }

        protected CacheSpaceMessage loadMessage(String... params) {
            String messageId = params[0];
            // Queries with an empty selection string and the message id as the only selection
            // argument; only the first row is read.
            Cursor mCursor = LoochaApplication.getInstance().getContentResolver().query(CoreUris.spaceMessageQuery, null, "", new String[]{messageId}, null);
            CacheSpaceMessage message = null;
            if (mCursor != null) {
                try {
                    if (mCursor.moveToFirst()) {
                        CacheSpaceMessage loaded = new CacheSpaceMessage();
                        loaded.fromCursor(mCursor);
                        message = loaded;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mCursor.close();
                }
            }
            return message;
        }

        protected void launchActivity(CacheSpaceMessage message) {
            // A null result, from no row or a failed read, opens nothing.
            if (message != null) {
                Intent intent = new Intent(LoochaApplication.getInstance(), ActCampusGetPairBoll.class);
                intent.putExtra("cache_element", message);
                intent.putExtra("credit", credit);
                // The activity is started from the application context, which Android allows only
                // with FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LoochaApplication.getInstance().startActivity(intent);
            }
        }
    }
}
