/*
 * Shows one emoji enlarged and, when the current user has not stored it yet, offers an add item in
 * the popup menu. onCreate reads the emoji from the cacheContent extra, which may be an Emoji or
 * an MAttach, plus a userId extra, and closes the screen when either id is missing. It sizes the
 * image view to fit 300 by 300, then looks for a hash of the image path among the ids saved under
 * the user's custom_emoji_ids_ key. onItemSelected posts the emoji on a pool thread, and once the
 * emoji is known to be in the user's set it uses the handler to clear the popup items on the main
 * thread.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.MAttach;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UserEmotionProcessor;
import com.teltano.loochadroid.ui.controls.download.AnimationEmojiLoadableImageView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.loochadroid.utils.crypto.HashUtil;

import java.io.Serializable;

public class ActCustomEmojiDetail extends ActSlidingBase {

    AnimationEmojiLoadableImageView emojiImage;
    String emojiId;
    String userId;
    /**
     * Built with the activity, so it is bound to the main thread's looper; message 1 lets the
     * background request clear the popup items on the thread that owns the views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                clearPopupItems();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_custom_emoji_detail);
        emojiImage = (AnimationEmojiLoadableImageView)findViewById(R.id.id_custom_emoji_detail);
        String path = null;
        int width = 0;
        int height = 0;
        // Any other extra type leaves emojiId null, which the check below turns into finish().
        if (getIntent().hasExtra("cacheContent")){
            Serializable cacheContent = getIntent().getSerializableExtra("cacheContent");
            if(cacheContent instanceof Emoji){
                path = ((Emoji)cacheContent).src;
                height = ConvertUtil.stringToInt(((Emoji)cacheContent).height);
                width = ConvertUtil.stringToInt(((Emoji)cacheContent).width);
                emojiId = ((Emoji)cacheContent).id;
            }else if(cacheContent instanceof MAttach){
                path = ((MAttach)cacheContent).src;
                height = ConvertUtil.stringToInt(((MAttach)cacheContent).height);
                width = ConvertUtil.stringToInt(((MAttach)cacheContent).width);
                emojiId = ((MAttach)cacheContent).id;
            }
        }
        userId = getIntent().getStringExtra("userId");

        // The return is needed because finish() does not stop onCreate; without it the view would
        // still be sized and loaded for a closing screen.
        if(TextUtils.isEmpty(emojiId)||TextUtils.isEmpty(userId)){
            finish();
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)emojiImage.getLayoutParams();
        if(params!=null){
            int targetWidth = 0;
            int targetHeight = 0;
            // Both sizes must be non-zero, otherwise the view falls back to a 300 by 300 box.
            if(width!=0&&height!=0){
                targetWidth = width;
                targetHeight = height;
                // scale down to fit within 300 x 300, keeping the aspect ratio
                if(targetWidth>300.0F||targetHeight>300.0F){
                    // The longer side becomes 300 and the other side scales by the same factor:
                    // 600 by 400 gives 300 by 200, and 200 by 500 gives 120 by 300. A square
                    // larger than 300 takes the else branch and becomes 300 by 300.
                    if(targetWidth>targetHeight){
                        targetHeight = (int)((float) targetHeight *(300.0F /(float)width));
                        targetWidth = (int) 300.0F;
                    }else {
                        targetWidth = (int)((float) targetWidth *(300.0F /(float)height));
                        targetHeight = (int) 300.0F;
                    }
                }
                params.width = targetWidth;
                params.height = targetHeight;
            }else {
                params.width = (int) 300.0F;
                params.height = (int) 300.0F;
            }
        }
        emojiImage.load(path,path + ".jpg");
        String emojiIds = ApplicationUtil.getLoochaString(this,"custom_emoji_ids_" + LoochaCookie.getLoochaUserId());
        // The path hash wrapped in parentheses is searched for in the stored string; when it is
        // present, the add item is left out.
        String markId = "(" +HashUtil.hash(path)+ ")";
        if(!emojiIds.contains(markId)){
            addPopupTextItem(R.id.id_add_emoji,getString(R.string.friend_add));
        }
    }

    @Override
    public void onItemSelected(int viewId) {
        if(viewId== R.id.id_add_emoji){
            // The network call runs on the shared ThreadPool, not on the main thread.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ServerResponse response = ProcessorFactory.getProcessor(UserEmotionProcessor.class).postEmotion(emojiId,userId);
                        // Success needs both a response and a userEmotion inside it; any other
                        // result counts as a failure and leaves the add item in place.
                        if(response!=null&&response.userEmotion!=null){
                            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(),R.string.str_add_emoji_success, Toast.LENGTH_SHORT, 1);
                            handler.sendEmptyMessage(1);
                        }else {
                            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(),R.string.str_add_emoji_fail, Toast.LENGTH_SHORT, 1);
                        }
                    } catch (HttpRequestStatusException e) {
                        // status 25: the emoji has already been added
                        if(TextUtils.equals(e.getStatusCode(),String.valueOf(25))){
                            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(),R.string.str_has_add_emoji, Toast.LENGTH_SHORT, 1);
                            // Already added is treated like success, and the add item is removed,
                            // because the emoji is in the user's set either way.
                            handler.sendEmptyMessage(1);
                        }else {
                            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(),R.string.str_add_emoji_fail, Toast.LENGTH_SHORT, 1);
                        }
                    }catch (Exception e){
                        ToastHelper.showToastWithDuration(LoochaApplication.getInstance(),R.string.str_add_emoji_fail, Toast.LENGTH_SHORT, 1);
                    }
                }
            });
        }
    }
}
