package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.net.PushToTalkPresence;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Shows "(online/total)". In mode 1 it recounts on every presence change while the view is
 * visible.
 */
public class OnlineTextView extends TextView implements Observer {

    private int totalCount = 0;
    private int onlineCount = 0;
    //Show online users when mode=1;
    private int mode = 1;
    private boolean includeAdmin = true;
    public OnlineTextView(Context context) {
        super(context);
    }

    public OnlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Mode 0 stops presence updates. After that, setVisibility and setTotalCount no longer change
     * anything, so the text keeps its last value.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (this.mode == 0){
            PushToTalkPresence.getInstance().deleteObserver(this);
        }
    }
    public void setIncludeAdmin(boolean include){
        this.includeAdmin = include;
    }

    /**
     * In mode 1, visibility drives the presence subscription, so a hidden view is not recounted.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mode==1){
            if (visibility == View.VISIBLE){
                PushToTalkPresence.getInstance().addObserver(this);
                updateText();
            }else{
                PushToTalkPresence.getInstance().deleteObserver(this);
            }
        }
    }
    public void setTotalCount(int totalCount){
        if (mode==1){
            this.totalCount = totalCount;
            updateText();
        }
    }

    /**
     * Example: 3 online of 10 gives "(3/10)".
     */
    public void updateText(){
        this.setText("(" + onlineCount + "/" + totalCount + ")");
    }

    @Override
    public void update(Observable observable, Object data) {
        countOnlineUsers();
    }

    private void countOnlineUsers() {
        if (mode==1){
            final Collection onlineIds = PushToTalkPresence.getInstance().getOnlineUserId();
            List<String> copy = new ArrayList<String>(onlineIds);
            for(String userId:(Collection<String>) onlineIds) {
                if (!ProcessorFactory.getProcessor(FriendProcessor.class).isMutualFriend(userId)) {
                    copy.remove(userId);
                }
            }
            onlineCount = copy.size();
            // Add admin
            if (includeAdmin) {
                Set<String> adminList = LoochaCookie.getMyGroupMap(LoochaCookie.getLoochaUserId()).get("admin_set");
                if(adminList != null){
                    onlineCount += adminList.size();
                }
            }
            copy.clear();
            onlineIds.clear();
            // The text is set on the handler's thread, the one that built the view, not on the
            // thread that notified the observer.
            handler.sendEmptyMessage(100);
        }
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 100:
                    updateText();
                    break;
            }
        }
    };
}
