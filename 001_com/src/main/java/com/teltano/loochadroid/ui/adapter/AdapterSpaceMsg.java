/*
 * Lists space messages as ranked rows with an avatar, a title, a school, a click count and a
 * tap-to-play music area. getView fills each row from a SpaceMessage and, through findSyncFile,
 * from the first attached SyncFile of type "4"; the music area carries that file as a tag so
 * onClick can hand it to playFile. playFile starts or pauses the shared MusicService, and when the
 * service calls onStateChanged the adapter records playingFileId and redraws the list, so only the
 * matching row can show the play icon. setOwnerId must be called before playback for
 * ActivityMessageTask to run.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.controls.a.ActivityMessageTask;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;

public class AdapterSpaceMsg extends ArrayAdapter<SpaceMessage> implements View.OnClickListener, MusicService.MusicStateChangeListener{

    /**
     * When true, the original flag drawable is never drawn beside the title, whatever
     * message.original holds.
     */
    private boolean hideOriginal;
    /**
     * Id of the file the MusicService last reported as preparing or playing; set to "" on pause or
     * stop and compared against each row's file.
     */
    String playingFileId;
    /**
     * Must be non-empty, along with the file's message and user ids, before playFile runs
     * ActivityMessageTask.
     */
    private String ownerId;

    public AdapterSpaceMsg(Context context) {
        super(context, R.layout.layout_most_original_item, R.id.id_rank_number);
    }

    public void setHideOriginal(boolean hideOriginal) {
        this.hideOriginal = hideOriginal;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpaceMsgViewHolder mHolder;
        if(convertView == null){
            mHolder = new SpaceMsgViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_most_original_item , null);
            mHolder.container = convertView.findViewById(R.id.id_area);
            mHolder.avatar = (LoadableImageView) convertView.findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
            mHolder.name = (TextView) convertView.findViewById(R.id.id_original_name);
            mHolder.sing = (TextView) convertView.findViewById(R.id.id_original_sing);
            mHolder.school = (TextView) convertView.findViewById(R.id.id_school);
            mHolder.musicArea = convertView.findViewById(R.id.id_music_area);
            mHolder.musicIcon = (ImageView) convertView.findViewById(R.id.id_music_icon);
            mHolder.musicInfo = (TextView) convertView.findViewById(R.id.id_music_info);
            mHolder.rankNumber = (TextView)convertView.findViewById(R.id.id_rank_number);

            // Both listeners are set once when the row is created and stay with it when recycled;
            // onClick acts only on the music area's id.
            mHolder.container.setOnClickListener(this);
            mHolder.musicArea.setOnClickListener(this);

            convertView.setTag(mHolder);
        }else{
            mHolder = (SpaceMsgViewHolder) convertView.getTag();
        }

        SpaceMessage message = getItem(position);
        mHolder.avatar.load(message.content.avatar);
        mHolder.sing.setText(message.content.name);
        mHolder.school.setText(message.content.schoolName);

        // The found SyncFile is stamped with the message id here, so playFile can later pass it to
        // ActivityMessageTask from the file alone.
        SyncFile file = findSyncFile(message);
        if(file != null) {
            file.messageId = message.getMessageId();
        }
        // Every branch below sets the title, the file tag and the icon, so a recycled row never
        // keeps its previous item's music state.
        if(file != null && String.valueOf(4).equals(file.type)){
            mHolder.name.setText(file.name);
            mHolder.musicArea.setTag(R.id.id_key , file);
            // Only the row whose file id matches playingFileId can show ic_original_play, and only
            // while the service state is PLAY; during PREPARE it still shows the pause drawable.
            if(!TextUtils.isEmpty(file.getId()) && TextUtils.equals(file.getId(), playingFileId)){
                if(MusicService.getInstance().getState()!= MusicService.State.PLAY){
                    mHolder.musicIcon.setImageResource(R.drawable.ic_original_pause);
                } else {
                    mHolder.musicIcon.setImageResource(R.drawable.ic_original_play);
                }
            } else {
                mHolder.musicIcon.setImageResource(R.drawable.ic_original_pause);
            }
        } else {
            mHolder.name.setText(null);
            mHolder.musicArea.setTag(R.id.id_key , null);
            mHolder.musicIcon.setImageResource(R.drawable.ic_original_pause);
        }
        // The flag is drawn to the right of the title when original equals "1" and hideOriginal is
        // false; otherwise all compound drawables are cleared.
        if(!hideOriginal && TextUtils.equals(message.original , String.valueOf(1))) {
            mHolder.name.setCompoundDrawablesWithIntrinsicBounds(0 , 0 , R.drawable.ic_original_flag , 0);
        }else{
            mHolder.name.setCompoundDrawablesWithIntrinsicBounds(0 , 0 , 0 , 0);
        }
        // clickCount is a string; it goes through ConvertUtil.stringToInt and back so the count is
        // shown in integer form.
        mHolder.musicInfo.setText(String.valueOf(ConvertUtil.stringToInt(message.clickCount)));
        // The first three positions get blue, orange and red badges and the rest gray; the number
        // is one-based, so position 0 shows "1".
        if(position == 0){
            mHolder.rankNumber.setBackgroundResource(R.drawable.bg_right_corner_blue);
        }else if(position == 1){
            mHolder.rankNumber.setBackgroundResource(R.drawable.bg_right_corner_orange);
        }else if(position == 2){
            mHolder.rankNumber.setBackgroundResource(R.drawable.bg_right_corner_red);
        }else{
            mHolder.rankNumber.setBackgroundResource(R.drawable.bg_right_corner_gray);
        }
        mHolder.rankNumber.setText(String.valueOf(position+1));
        return convertView;
    }

    /**
     * Walks message.content.content in order and returns the base of the first entry whose type is
     * "7" and whose SyncFile type is "4"; returns null for a null message, null content or no
     * match.
     */
    public SyncFile findSyncFile(SpaceMessage message){
        if(message != null){
            Content content = message.content;
            if(content != null){
                for(MContent temp : content.content){
                    if(temp != null && String.valueOf(7).equals(temp.getType())){
                        SyncFile result = (SyncFile) temp.getBase();
                        if(result != null && String.valueOf(4).equals(result.type)){
                            return result;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale local, CacheFile cacheFile) {
        // PREPARE and PLAY record the reported file's id and PAUSE and STOP clear it; both redraw
        // every visible row so its icon follows the new state, while any other state changes
        // nothing.
        switch (state){
            case PREPARE:
            case PLAY:
                playingFileId = cacheFile.syncFile.getId();
                notifyDataSetChanged();
                break;
            case PAUSE:
            case STOP:
                playingFileId = "";
                notifyDataSetChanged();
                break;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.id_music_area:
                // The tag is null for rows without a matching file, so taps there do nothing.
                SyncFile tagged = (SyncFile) v.getTag(R.id.id_key);
                if (tagged != null) {
                    playFile(tagged);
                }
                break;
        }
    }
    /**
     * Acts as a toggle: tapping the file that is already playing or preparing pauses the service,
     * and any other file starts via play(file, true). For example, tapping row A while A plays
     * calls pause; the service then reports PAUSE, playingFileId becomes "" and a second tap on A
     * plays it again. Files with an empty id are ignored.
     */
    public void playFile(SyncFile file) {
        if (!TextUtils.isEmpty(file.getId())) {
            if (!(file.getId().equals(playingFileId) && (MusicService.getInstance().getState() == MusicService.State.PLAY || MusicService.getInstance().getState() == MusicService.State.PREPARE))) {
                MusicService.getInstance().play(file, true);
                // The task runs only after a new play starts, and only when the file carries a
                // message id and a user id and the owner id was set.
                if(!TextUtils.isEmpty(file.messageId) && !TextUtils.isEmpty(ownerId) && !TextUtils.isEmpty(file.user_id)){
                    (new ActivityMessageTask(file.messageId, ownerId)).execute(2);
                }
            } else {
                MusicService.getInstance().pause();
            }
        }
    }

	private class SpaceMsgViewHolder{
        View container;
        LoadableImageView avatar;
        TextView name;
        TextView sing;
        TextView school;
        View musicArea;
        ImageView musicIcon;
        TextView musicInfo;
        TextView rankNumber;

    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
