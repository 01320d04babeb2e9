/*
 * Shows a dialog in one of two modes: two recommended live rooms, each with a cover image and an
 * online count, or an informational message over a guide background. Callers fill it through
 * showRoomInfo, showRecommendRooms, showInfoMessage and setNoDataMessage, while showContents and
 * hideContents switch the same views between the two modes. Each cover view carries its
 * VideoRoomElement as a tag. onClick reads that tag back and hands the room to openRoom, which
 * picks the room screen to launch. The confirm button and both covers dismiss the dialog and
 * finish the host Activity, so the dialog must be built with an Activity context.
 */
package com.teltano.loochadroid.live.mvp.view.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.live.appui.ActCampusLiveLooker;
import com.teltano.loochadroid.live.appui.ActCampusLivePlayOrder;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.live.appui.ActCampusLiveReplayVideo;
import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class RecommendLiveDialog extends Dialog implements View.OnClickListener {
    TextView infoText,
            onlineText1,
            onlineText2,
            titleView,
            confirmButton,
            noDataText;
    LoadableImageView cover1,cover2;
    RelativeLayout guideBg;
    /**
     * Kept so that onClick can cast it to Activity and finish the screen that opened the dialog; a
     * non-Activity context would make that cast throw.
     */
    Context context;
    public RecommendLiveDialog(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Inflates the layout and looks up views from two R classes. It then registers this dialog as
     * the click listener of the confirm button and both covers. requestWindowFeature runs before
     * addContentView because Android rejects window features requested after content has been
     * added.
     */
    private void initViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_live_dialog_recommend, null);
        onlineText1 = (TextView) contentView.findViewById(com.teltano.loochadroid.vr.R.id.id_text1);
        onlineText2 = (TextView) contentView.findViewById(com.teltano.loochadroid.vr.R.id.id_text2);
        cover1 = (LoadableImageView) contentView.findViewById(R.id.id_image1);
        cover2 = (LoadableImageView) contentView.findViewById(R.id.id_image2);
        noDataText = (TextView) contentView.findViewById(R.id.id_text_no_data);
        titleView = (TextView) contentView.findViewById(com.teltano.loochadroid.vr.R.id.id_title);
        confirmButton = (TextView) contentView.findViewById(R.id.id_confirm_apply);
        infoText =  (TextView) contentView.findViewById(R.id.id_textview_info_content);
        guideBg =  (RelativeLayout) contentView.findViewById(R.id.id_guid_bg);
        // The guide background starts hidden; only hideContents makes it visible.
        guideBg.setVisibility(View.INVISIBLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        addContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Replaces the default dialog background with a transparent drawable, so only the inflated
        // layout is drawn.
        getWindow().setBackgroundDrawableResource(com.teltano.loochadroid.vr.R.drawable.transparent);
        confirmButton.setOnClickListener(this);
        cover1.setOnClickListener(this);
        cover2.setOnClickListener(this);

    }
    /**
     * Switches to room mode, then puts coverPath into the title and onlineNumber into the confirm
     * button, as the parameters stand.
     */
    public void showRoomInfo(String coverPath,String onlineNumber){
        showContents();
        titleView.setText(coverPath);
        confirmButton.setText(onlineNumber);
    }
    /**
     * Fills both slots from the first two list entries, so the list must hold at least two rooms
     * or get throws IndexOutOfBoundsException. Each slot reads its cover from the object data of
     * the type 7 content, parsed as JSON.
     */
    public void showRecommendRooms(List<VideoRoom> roomList){
        VideoRoomElement room1 = new VideoRoomElement();
        room1.readFromRoom(roomList.get(0));
        try {
            JSONObject jo1 = new JSONObject(room1.contents.getMContentByType(7).getObject_data());
            // getString throws when the key is absent, which skips this cover entirely. So the
            // sub_uri fallback runs only when uri is present but empty. A non-empty uri gets a
            // suffix (cover/abc loads cover/abc.jpg), while sub_uri is loaded as given.
            String url = jo1.getString("uri");
            if (TextUtils.isEmpty(url)){
                url = jo1.getString("sub_uri");
                if (!TextUtils.isEmpty(url)) {
                    cover1.load(url);
                }
            }else
                cover1.load(url + ".jpg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when cover parsing failed, so the online count is still shown.
        onlineText1.setText(room1.getOnlineNumber() + getContext().getResources().getString(R.string.str_live_online));
        // onClick reads this tag back to learn which room to open.
        cover1.setTag(room1);

        VideoRoomElement room2 = new VideoRoomElement();
        room2.readFromRoom(roomList.get(1));
        try {
            JSONObject jo2 = new JSONObject(room2.contents.getMContentByType(7).getObject_data());
            String url = jo2.getString("uri");
            if (TextUtils.isEmpty(url)){
                url = jo2.getString("sub_uri");
                if (!TextUtils.isEmpty(url)) {
                    cover2.load(url);
                }
            }else
                cover2.load(url + ".jpg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onlineText2.setText(room2.getOnlineNumber() + getContext().getResources().getString(R.string.str_live_online));
        cover2.setTag(room2);
    }

    @Override
    public void onClick(View v) {
        // Dismisses the dialog on every click before the switch decides whether to finish the host
        // Activity and open a room.
        dismiss();
        switch (v.getId()){
            case R.id.id_image1:
            case R.id.id_image2:
                // Relies on showRecommendRooms having tagged this cover with its room before the
                // click.
                VideoRoomElement roomElement = (VideoRoomElement) v.getTag();
                ((Activity)context).finish();
                openRoom(roomElement);
                break;
            case R.id.id_confirm_apply:
                ((Activity)context).finish();
                break;
        }
    }

    /**
     * Visibility always follows show, but the text is replaced only for a non-empty msg, so null
     * or empty keeps the previous text.
     */
    public void setNoDataMessage(boolean show, String msg) {
        noDataText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (!TextUtils.isEmpty(msg)){
            noDataText.setText(msg);
        }
    }

    /**
     * Switches to message mode: room views are hidden, the guide background is shown and the
     * confirm button is relabelled.
     */
    public void showInfoMessage(String msg) {
        infoText.setText(msg);
        hideContents();
        confirmButton.setText(getContext().getResources().getString(R.string.live_back_manview));
    }
    private void hideContents(){
        titleView.setVisibility(View.INVISIBLE);
        noDataText.setVisibility(View.INVISIBLE);
        onlineText1.setVisibility(View.INVISIBLE);
        onlineText2.setVisibility(View.INVISIBLE);
        cover1.setVisibility(View.INVISIBLE);
        cover2.setVisibility(View.INVISIBLE);
        guideBg.setVisibility(View.VISIBLE);
    }
    /**
     * Unlike hideContents, this leaves noDataText untouched, so its visibility stays under
     * setNoDataMessage's control.
     */
    private void showContents(){
        titleView.setVisibility(View.VISIBLE);
        onlineText1.setVisibility(View.VISIBLE);
        onlineText2.setVisibility(View.VISIBLE);
        cover1.setVisibility(View.VISIBLE);
        cover2.setVisibility(View.VISIBLE);
        guideBg.setVisibility(View.INVISIBLE);
    }
    /**
     * Chooses the target screen from videoRoom.state. States 8 and 2 always launch, 1 and 4 launch
     * only when IjkMediaPlayer.checkIsLoaded() returns true, and any other state opens nothing.
     * Every launched screen gets the same five extras, with room_id passed as a String.
     */
    private void openRoom(VideoRoomElement videoRoom) {
        Intent in = null;
        String path = videoRoom.getSyncFileUri();
        // opens the screen matching the room's state
        switch (videoRoom.state) {
            case 8: {
                in = new Intent(getContext(), ActCampusLivePre.class);
                in.putExtra("room_id", String.valueOf(videoRoom.roomId));
                in.putExtra("name", videoRoom.userName);
                in.putExtra("avatar", videoRoom.avatar);
                in.putExtra("userId", videoRoom.userId);
                in.putExtra("cover_path", path);
                CampusActivityManager.launchIntent(getContext(), in);
                break;
            }
            case 2: {
                in = new Intent(getContext(), ActCampusLivePlayOrder.class);
                in.putExtra("room_id", String.valueOf(videoRoom.roomId));
                in.putExtra("name", videoRoom.userName);
                in.putExtra("avatar", videoRoom.avatar);
                in.putExtra("userId", videoRoom.userId);
                in.putExtra("cover_path", path);
                CampusActivityManager.launchIntent(getContext(), in);
                break;
            }
            case 1: {
                if (IjkMediaPlayer.checkIsLoaded()) {
                    in = new Intent(getContext(), ActCampusLiveLooker.class);
                    in.putExtra("room_id", String.valueOf(videoRoom.roomId));
                    in.putExtra("name", videoRoom.userName);
                    in.putExtra("avatar", videoRoom.avatar);
                    in.putExtra("userId", videoRoom.userId);
                    in.putExtra("cover_path", path);
                    CampusActivityManager.launchIntent(getContext(), in);
                }
                break;
            }
            case 4: {
                if (IjkMediaPlayer.checkIsLoaded()) {
                    in = new Intent(getContext(), ActCampusLiveReplayVideo.class);
                    in.putExtra("room_id", String.valueOf(videoRoom.roomId));
                    in.putExtra("name", videoRoom.userName);
                    in.putExtra("avatar", videoRoom.avatar);
                    in.putExtra("userId", videoRoom.userId);
                    in.putExtra("cover_path", path);
                    CampusActivityManager.launchIntent(getContext(), in);
                }
                break;
            }
        }
    }
}
