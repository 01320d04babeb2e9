/*
 * Presenter that fills a MediaView from a CacheComment's MessageContent. replyComment stores the
 * comment, then chooses which thumbnail slots, the video icon and the voice or music player are
 * shown. reset and onCommentAction act on the stored comment: one plays its first video file, the
 * other opens the gallery. The comment and two lazily built SyncFile lists are shared between
 * these methods. replyComment clears the lists so they are rebuilt from the new comment, and the
 * other two methods return early until a comment with message content has been stored.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.campuscloud.mvp.presenter.CommentActionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.MediaView;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.mvp.view.IView;

import java.util.ArrayList;
import java.util.List;

public class CommentContentPresenter<V extends IView> extends BasePresenter<FragmentActivity,MediaView> implements CommentActionPresenter<MediaView>{

    /**
     * Null until replyComment stores a non-null comment; while null, reset and onCommentAction do
     * nothing.
     */
    private CacheComment comment;

    /**
     * A null list means not yet looked up; reset and onCommentAction fill these lists on first
     * use, and replyComment clears them.
     */
    private List<SyncFile> imageFiles;
    private List<SyncFile> fileFiles;

    @Override
    public void replyComment(CacheComment comment) {
        // A null comment only hides the media views and returns before any field is assigned.
        if(comment == null){resetViews(); return;}
        this.comment = comment;
        // Cleared so the lazy lookups are rebuilt from this comment's contents rather than the
        // previous one.
        imageFiles = null;
        fileFiles = null;
        MessageContent messageContent = this.comment.message_content;
        // The comment is already stored here, so reset and onCommentAction still see it, but they
        // return early on its null message_content.
        if(messageContent == null) {resetViews(); return;}

        if(comment != null && comment.message_content != null){

            int photos = messageContent.getPhoto_count();
            int videos = messageContent.getVideo_count();

            //视频图片模式
            //设置图片组的可见度
            if(photos > 0 || videos > 0){
                // The group is shown when there is at least one photo or video, so a text-only
                // comment hides every thumbnail at once.
                getView().setImageGroupVisibility(View.VISIBLE);
            }else {
                getView().setImageGroupVisibility(View.GONE);
            }

            //设置视频访问图标
            if(videos > 0){
                // A video takes the first slot with its own thumbnail, which pushes the photos
                // into the second and third slots.
                getView().setPicturePath(messageContent.video_thumb_1_url);
                getView().setPictrueVisibility(View.VISIBLE);
                getView().setVideoIconVisibility(View.VISIBLE);
            }else {
                getView().setVideoIconVisibility(View.GONE);
            }

            //至少有一张图片，设置图片缩略图
            if(photos > 0){
                //视频加图片
                if(videos > 0){

                    // Only two photo slots remain beside a video. For one video and five photos,
                    // slot two gets thumb_1_url, slot three gets thumb_2_url and the number shows
                    // 5; case 2 does the same with 2.
                    switch (photos){
                        case 1:
                            getView().setVideoPath(messageContent.thumb_1_url);
                            getView().setPictrueSecVisibility(View.VISIBLE);
                            getView().setPictrueThridVisibility(View.GONE);
                            break;
                        case 2:
                            getView().setVideoPath(messageContent.thumb_1_url);
                            getView().setPictrueSecVisibility(View.VISIBLE);
                            getView().setVoicePath(messageContent.thumb_2_url);
                            getView().setPictrueThridVisibility(View.VISIBLE);
                            getView().setPictureNumber(photos);
                            break;
                        default:
                            getView().setVideoPath(messageContent.thumb_1_url);
                            getView().setPictrueSecVisibility(View.VISIBLE);
                            getView().setVoicePath(messageContent.thumb_2_url);
                            getView().setPictrueThridVisibility(View.VISIBLE);
                            getView().setPictureNumber(photos);
                            break;

                    }

                }else { //纯图片模式
                    // Without a video, up to three photo thumbnails fill the slots in order. For
                    // seven photos, the default branch shows thumb_1 to thumb_3 with the number 7.
                    switch (photos) {
                        case 1:
                            getView().setPicturePath(messageContent.thumb_1_url);
                            getView().setPictrueVisibility(View.VISIBLE);
                            getView().setPictrueSecVisibility(View.GONE);
                            getView().setPictrueThridVisibility(View.GONE);
                            getView().setPictureNumber(photos);
                            break;
                        case 2:
                            getView().setPicturePath(messageContent.thumb_1_url);
                            getView().setPictrueVisibility(View.VISIBLE);
                            getView().setVideoPath(messageContent.thumb_2_url);
                            getView().setPictrueSecVisibility(View.VISIBLE);
                            getView().setPictrueThridVisibility(View.GONE);
                            getView().setPictureNumber(photos);
                            break;
                        case 3:
                            getView().setPicturePath(messageContent.thumb_1_url);
                            getView().setPictrueVisibility(View.VISIBLE);
                            getView().setVideoPath(messageContent.thumb_2_url);
                            getView().setPictrueSecVisibility(View.VISIBLE);
                            getView().setVoicePath(messageContent.thumb_3_url);
                            getView().setPictrueThridVisibility(View.VISIBLE);
                            getView().setPictureNumber(photos);
                            break;
                        default:
                            getView().setPicturePath(messageContent.thumb_1_url);
                            getView().setPictrueVisibility(View.VISIBLE);
                            getView().setVideoPath(messageContent.thumb_2_url);
                            getView().setPictrueSecVisibility(View.VISIBLE);
                            getView().setVoicePath(messageContent.thumb_3_url);
                            getView().setPictrueThridVisibility(View.VISIBLE);
                            getView().setPictureNumber(photos);
                            break;
                    }
                }
            }else {
                // With no photos, the first slot keeps whatever the video branch set, and only the
                // second slot is hidden.
                getView().setPictrueSecVisibility(View.GONE);
                getView().setPictureNumber(0);
            }
        }else
            getView().setImageGroupVisibility(View.GONE);

        // -1 means no audio. A non-empty voice_url wins over a positive music count, so a comment
        // with both gets type 6.
        int type = -1;
        if(!TextUtils.isEmpty(messageContent.voice_url)){
            type = 6; // voice file
        }else {
            if(messageContent.getMusic_count() > 0) {
                type = 4; // music file
            }
        }

        List<SyncFile> syncFiles = getSyncFilesByType(messageContent.getContents(),type);
        // Both players are hidden first, so that at most the one matching the chosen type is shown
        // again below.
        getView().setAudioVisibility(View.GONE);
        getView().setVoiceVisibility(View.GONE);
        // Only the first matching file is used. If none decodes with the wanted type, both players
        // stay hidden.
        if(type!=-1){
            SyncFile syncFile = null;
            if(syncFiles!=null&&!syncFiles.isEmpty()){
                syncFile = syncFiles.get(0);
            }

            if(syncFile!=null){
                // The UUID is built from the comment id; comment id 42 gives "uuid_comment_42".
                getView().setAudioPlayerUUID("uuid_comment_" + comment.comment_id);
                if(type == 4)
                {
                    // Music goes to setPictureFile and the audio view, while a voice file goes to
                    // setVideoFile and the voice view.
                    getView().setPictureFile(comment.comment_id,syncFile);
                    getView().setAudioVisibility(View.VISIBLE);
                }else {
                    getView().setVideoFile(comment.comment_id,syncFile);
                    getView().setVoiceVisibility(View.VISIBLE);
                }

            }
        }
        else {
            // With no audio type, the file on setPictureFile is cleared with nulls.
            getView().setPictureFile(null,null);
        }
    }

    /**
     * Returns null for a null or empty list, and otherwise a list that may be empty. The type is
     * compared as text, so 4 matches a SyncFile whose type is "4". An entry whose JSON fails to
     * parse is logged and skipped, so it does not stop the scan.
     */
    private List<SyncFile> getSyncFilesByType(List<MContent> array,int type){
        List<SyncFile> syncFiles = null;
        if(array != null && !array.isEmpty()){
            syncFiles = new ArrayList<SyncFile>();
            for(MContent mc : array){
                // content type 7 carries a SyncFile as JSON
                if(TextUtils.equals(mc.getType(), String.valueOf(7))){
                    try{
                        SyncFile sf = JsonUtil.toObject(mc.getObject_data(),SyncFile.class);
                        if(sf != null && TextUtils.equals(sf.type,String.valueOf(type))){
                            syncFiles.add(sf);
                        }
                    }catch (Exception e){e.printStackTrace();}

                }
            }
        }
        return syncFiles;

    }

    /**
     * The second and third slot visibilities are not touched here. The group view is hidden, which
     * hides the whole thumbnail area.
     */
    private void resetViews(){
        getView().setPictrueVisibility(View.GONE);
        getView().setAudioVisibility(View.GONE);
        getView().setVoiceVisibility(View.GONE);
        getView().setVideoIconVisibility(View.GONE);
        getView().setImageGroupVisibility(View.GONE);
        getView().setPictureNumber(0);
    }

    @Override
    public void reset() {
        // Plays the first video file of the stored comment, building the video list only on first
        // use.
        if(comment == null || comment.message_content == null) return;
        // type 5: video file
        if(fileFiles == null) fileFiles = getSyncFilesByType(comment.message_content.getContents(), 5);
        if(fileFiles != null && !fileFiles.isEmpty())
            GalleryLauncher.playVideo(getContext(), Uri.parse(fileFiles.get(0).uri),fileFiles.get(0).sub_uri,false);
    }

    @Override
    public void onCommentAction(int action, View view) {
        if(comment == null || comment.message_content == null) return;
        // type 3: image file
        if(imageFiles == null) imageFiles = getSyncFilesByType(comment.message_content.getContents(), 3);
        // Nothing opens when the comment has no image files, whatever action was passed.
        if(imageFiles != null && !imageFiles.isEmpty()){
            // The index is shifted down by one when the comment has at least one video file.
            if(fileFiles == null) fileFiles = getSyncFilesByType(comment.message_content.getContents(), 5);
            // With a video present, action 3 opens mMContents at index 2; without a video, it
            // opens index 3.
            if(fileFiles != null && !fileFiles.isEmpty())
                GalleryLauncher.openContents(getContext(), comment.message_content.mMContents, action - 1, view);
            else
                GalleryLauncher.openContents(getContext(), comment.message_content.mMContents, action, view);
        }
    }
}
