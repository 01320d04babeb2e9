/*
 * Shows a ranked list of space messages, and each row presents the first picture, music or video
 * file found in its message. getView gets that file from findSyncFile, shows the layout that
 * matches its type and stores the file on that layout as a tag. onClick reads the tag back and
 * passes the file to toggleMusic or openMedia. playingFileId is written by onStateChanged from
 * music service callbacks and read by getView to mark the playing row and by toggleMusic to choose
 * between stop and play. Each state change redraws the whole list.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;

public class AdapterTemplateBestWorks extends ArrayAdapter<SpaceMessage> implements View.OnClickListener, MusicService.MusicStateChangeListener {
    /**
     * Id of the file the music service last reported as preparing or playing. It becomes "" after
     * a pause or stop and is null before the first callback, so no row matches in either case.
     */
    private String playingFileId;

    public AdapterTemplateBestWorks(Context context) {
        // ArrayAdapter inflates this layout and writes the item's toString into the id_position
        // text. getView replaces that text with the rank for rows that have a file.
        super(context, R.layout.layout_campus_best_works, R.id.id_position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        // A recycled row already carries its holder as its tag, so the findViewById lookups run
        // once per inflated view.
        BestWorksViewHolder viewHolder = (BestWorksViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new BestWorksViewHolder();
            viewHolder.positionText = (TextView) convertView.findViewById(R.id.id_position);
            viewHolder.musicLayout = convertView.findViewById(R.id.id_music);
            viewHolder.pictureLayout = convertView.findViewById(R.id.id_picture);
            viewHolder.videoLayout = convertView.findViewById(R.id.id_video);
            viewHolder.musicProgress = (ProgressBar) convertView.findViewById(R.id.id_music_progress);
            viewHolder.musicIcon = (ImageView) convertView.findViewById(R.id.id_music_icon);
            viewHolder.musicNameText = (TextView) convertView.findViewById(R.id.id_music_name);
            viewHolder.musicDescText = (TextView) convertView.findViewById(R.id.id_music_desc);

            viewHolder.pictureImage = (LoadableImageView) convertView.findViewById(R.id.id_picture_pic);
            viewHolder.pictureDescText = (TextView) convertView.findViewById(R.id.id_picture_desc);

            viewHolder.videoImage = (LoadableImageView) convertView.findViewById(R.id.id_video_pic);
            viewHolder.videoDescText = (TextView) convertView.findViewById(R.id.id_video_desc);
            convertView.setTag(viewHolder);
        }
        SpaceMessage spaceMessage = getItem(position);
        // findSyncFile returns only files of type "3", "4" or "5". So when the result is not null,
        // exactly one of the three branches below runs.
        SyncFile bestWorks = findSyncFile(spaceMessage);
        if (bestWorks != null) {
            // Each branch shows its own layout and hides the other two, because a recycled view
            // may still be showing the layout of another type.
            if (String.valueOf(3).equals(bestWorks.type)) {
                viewHolder.pictureLayout.setVisibility(View.VISIBLE);
                viewHolder.musicLayout.setVisibility(View.GONE);
                viewHolder.videoLayout.setVisibility(View.GONE);
                viewHolder.pictureImage.load(bestWorks.sub_uri);
                viewHolder.pictureDescText.setText(spaceMessage.content.name);
                // The file is kept on the clicked layout itself, so onClick needs no position
                // lookup.
                viewHolder.pictureLayout.setTag(R.id.id_key, bestWorks);
                viewHolder.pictureLayout.setOnClickListener(this);
                viewHolder.positionText.setText(String.valueOf(position + 1));
            } else if (String.valueOf(4).equals(bestWorks.type)) {
                viewHolder.musicLayout.setVisibility(View.VISIBLE);
                viewHolder.pictureLayout.setVisibility(View.GONE);
                viewHolder.videoLayout.setVisibility(View.GONE);
                viewHolder.musicNameText.setText(bestWorks.name);
                viewHolder.musicDescText.setText(spaceMessage.content.name);
                viewHolder.musicLayout.setTag(R.id.id_key, bestWorks);
                viewHolder.musicLayout.setOnClickListener(this);
                viewHolder.positionText.setText(String.valueOf(position + 1));
                // The icon and spinner are reset before the playing check, so a recycled row never
                // keeps a spinner from its previous use.
                viewHolder.musicIcon.setVisibility(View.VISIBLE);
                viewHolder.musicProgress.setVisibility(View.INVISIBLE);
                // A row counts as playing when its non-empty id equals playingFileId. That id is
                // set only for PREPARE or PLAY, so a state other than PLAY here means the file is
                // still preparing. Example: on PREPARE the spinner replaces the icon; on PLAY the
                // icon comes back showing the pause image.
                if (TextUtils.isEmpty(bestWorks.getId()) == false && bestWorks.getId().equals(playingFileId)) {
                    if (MusicService.getInstance().getState() != MusicService.State.PLAY) {
                        viewHolder.musicIcon.setVisibility(View.INVISIBLE);
                        viewHolder.musicProgress.setVisibility(View.VISIBLE);
                    }
                    viewHolder.musicIcon.setImageResource(com.teltano.loochadroid.R.drawable.icon_campus_music_pause);
                } else {
                    viewHolder.musicIcon.setImageResource(com.teltano.loochadroid.R.drawable.icon_campus_music_play);
                }
            } else if (String.valueOf(5).equals(bestWorks.type)) {
                viewHolder.videoLayout.setVisibility(View.VISIBLE);
                viewHolder.musicLayout.setVisibility(View.GONE);
                viewHolder.pictureLayout.setVisibility(View.GONE);
                viewHolder.videoImage.load(bestWorks.sub_uri);
                viewHolder.videoDescText.setText(spaceMessage.content.name);
                viewHolder.videoLayout.setTag(R.id.id_key, bestWorks);
                viewHolder.videoLayout.setOnClickListener(this);
                viewHolder.positionText.setText(String.valueOf(position + 1));
            }
        } else {
            // A message without a matching file shows none of the three layouts.
            viewHolder.pictureLayout.setVisibility(View.GONE);
            viewHolder.musicLayout.setVisibility(View.GONE);
            viewHolder.videoLayout.setVisibility(View.GONE);
        }
        //显示排名颜色的设置
        if(position==0){
            viewHolder.positionText.setBackgroundColor(0xff32a4c9);
        }else if(position==1){
            viewHolder.positionText.setBackgroundColor(0xfff9b552);
        }else if(position==2){
            viewHolder.positionText.setBackgroundColor(0xfff28281);
        }else{
            viewHolder.positionText.setBackgroundColor(0xffdcdcdc);
        }
        return convertView;
    }

    /**
     * Walks the content entries in list order and returns the first type "7" entry whose base is a
     * file of type "3", "4" or "5". Type "7" entries holding other file types are skipped. Returns
     * null when the message or its content is null, or when no entry matches.
     */
    public SyncFile findSyncFile(SpaceMessage spaceMessage) {
        if (spaceMessage != null) {
            Content messageContent = spaceMessage.content;
            if (messageContent != null) {
                //查找第一个图片、音乐或视频文件
                for (MContent mContent : messageContent.content) {
                    if (mContent != null && String.valueOf(7).equals(mContent.getType())) {
                        SyncFile file = (SyncFile) mContent.getBase();
                        if (file != null && (String.valueOf(3).equals(file.type) || String.valueOf(4).equals(file.type) || String.valueOf(5).equals(file.type))) {
                            return file;
                        }
                    }
                }
            }
        }
        return null;
    }


    @Override
    public void onClick(View v) {
        // The statistics event is sent for every click, before the view id is checked.
        StatisticsAgentUtil.onEvent(getContext(), "E_22_14_1");
        switch (v.getId()) {
            case R.id.id_music:
                toggleMusic((SyncFile) v.getTag(R.id.id_key));
                break;

            // Picture and video rows open the same way, through openMedia.
            case R.id.id_picture:
                openMedia((SyncFile) v.getTag(R.id.id_key), v);
                break;
            case R.id.id_video:
                openMedia((SyncFile) v.getTag(R.id.id_key), v);
                break;
            default:
                break;
        }
    }


    /**
     * Files with an empty id are ignored. For the file in playingFileId, a PLAY or PREPARE state
     * stops it and any other state plays it. Any other file is played. playingFileId itself
     * changes only when onStateChanged is called.
     */
    public void toggleMusic(SyncFile syncFile) {
        if (TextUtils.isEmpty(syncFile.getId()) == false) {
            if (syncFile.getId().equals(playingFileId)) {
                //当前播放音频
                if(MusicService.getInstance().getState() == MusicService.State.PLAY || MusicService.getInstance().getState() == MusicService.State.PREPARE) {
                    MusicService.getInstance().stop();
                }else{
                    //当前暂停音频，点击播放
                    MusicService.getInstance().play(syncFile, true);
                }
            } else {
                MusicService.getInstance().play(syncFile, true);
            }
        }
    }

    /**
     * Wraps the single file in a new list and passes it to the gallery with 0 and the clicked
     * view.
     */
    public void openMedia(SyncFile syncFile, View v) {
        ArrayList<SyncFile> data = new ArrayList<SyncFile>();
        data.add(syncFile);
        GalleryLauncher.openSyncFileList(data, getContext(), 0, v);
    }

    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale locale, CacheFile file) {
        // PREPARE and PLAY record the file's id, and PAUSE and STOP clear it to "". Both redraw
        // every row so the icons follow; any other state changes nothing.
        switch (state) {
            case PREPARE:
            case PLAY:
                playingFileId = file.syncFile.getId();
                notifyDataSetChanged();
                break;
            case PAUSE:
            case STOP:
                playingFileId = "";
                notifyDataSetChanged();
                break;
            default:
                break;
        }
    }


    /**
     * Views of one row, found once and kept as the row's tag.
     */
    static class BestWorksViewHolder {
        TextView positionText;

        View musicLayout;
        ImageView musicIcon;
        ProgressBar musicProgress;
        TextView musicDescText;
        TextView musicNameText;

        View pictureLayout;
        LoadableImageView pictureImage;
        TextView pictureDescText;

        View videoLayout;
        LoadableImageView videoImage;
        TextView videoDescText;
    }
}
