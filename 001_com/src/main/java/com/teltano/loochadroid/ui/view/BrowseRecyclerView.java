/*
 * Shows a message's mixed content as a vertical list of rows. setItems turns strings, SyncFile
 * objects and NewsImage objects into typed BrowseItem entries. The inner BrowseAdapter maps each
 * entry's ItemType to an int view type, inflates the matching layout and binds text, images,
 * video, music or voice players. Image and video rows are sized by computeSize from the screen
 * width and the file's metadata. Image taps and text long presses go to the ContentClickListener,
 * which gets the data each row stored as a view tag.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.NewsImage;
import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;
import com.teltano.loochadroid.nicevideoplayer.TxVideoPlayerController;
import com.teltano.loochadroid.circle.adapter.holder.SpanClickMovement;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.widget.WrapLinearLayoutManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.mvp.view.IView;

import java.util.ArrayList;
import java.util.List;

public class BrowseRecyclerView extends RecyclerView {

    /**
     * Width used by computeSize to size media rows; taken from the application at construction
     * and, if that gives 0, filled in by onMeasure.
     */
    int screenWidth = LoochaApplication.getScreenWidth();

    /**
     * Kind of content a row holds. getItemViewType turns each value into an int view type (string
     * 1, image 2, music 3, news image 4, video 5, voice 6), and onCreateViewHolder and
     * onBindViewHolder switch on those same ints, so the three switches must stay in step.
     */
    enum ItemType {
        TYPE_BROWSE_OBJECT_MUSIC,
        TYPE_BROWSE_OBJECT_IMAGE,
        TYPE_BROWSE_OBJECT_NEWS_IMAGE,
        TYPE_BROWSE_OBJECT_VIDEO,
        TYPE_BROWSE_OBJECT_VOICE,
        TYPE_BROWSE_OBJECT_STRING
    }

    /**
     * One row: its ItemType and the payload the binder casts to, a String for text, a NewsImage
     * for news images and a SyncFile for every other type.
     */
    class BrowseItem {
        ItemType type;
        Object data;

        public BrowseItem(ItemType type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    BrowseAdapter adapter;

    public BrowseRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public BrowseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BrowseRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every row gets an 8dp bottom gap and a vertical linear layout; nested scrolling is turned
     * off so this list does not take part in nested scrolling with its parent.
     */
    private void init(Context context) {
        addItemDecoration(new SpaceItemDecoration(ConvertUtil.convertDpToPixel(8.0F)));
        LinearLayoutManager layoutManager = new WrapLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);
        setNestedScrollingEnabled(false);
        setHasFixedSize(true);
        adapter = new BrowseAdapter(context);
        setAdapter(adapter);

    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // screenWidth is filled in only while it is 0, so once it holds a non-zero value later
        // measures with other widths leave it unchanged.
        int measuredWidth = MeasureSpec.getSize(widthSpec);
        if (screenWidth == 0) {
            screenWidth = measuredWidth;
        }
    }

    /**
     * Rebuilds the rows from a list of mixed objects and replaces the adapter's contents. A null
     * or empty list returns at once and leaves the current rows shown. Empty strings, objects of
     * other classes and SyncFiles whose parsed type is not 3, 4, 5 or 6 produce no row.
     */
    public void setItems(String messageId, List<Object> items) {
        if (items == null || items.isEmpty()) return;
        List<BrowseItem> browseItems = new ArrayList<>();
        SyncFile file;
        for (Object obj : items) {
            if (obj instanceof String && !TextUtils.isEmpty(obj.toString())) {
                BrowseItem item = new BrowseItem(ItemType.TYPE_BROWSE_OBJECT_STRING, obj.toString());
                browseItems.add(item);
            } else if (obj instanceof SyncFile) {
                file = (SyncFile) obj;
                // messageId and the file_id suffix below are written to the object returned by
                // copy(), not to the element of items.
                file = file.copy();
                file.messageId = messageId;
                switch (ConvertUtil.stringToInt(file.type)) {
                    case 3: {
                        BrowseItem item = new BrowseItem(ItemType.TYPE_BROWSE_OBJECT_IMAGE, file);
                        browseItems.add(item);
                        break;
                    }
                    case 4: {
                        // Music and voice ids get the message id appended: file_id "42" with
                        // messageId "m7" becomes "42uuidm7", so the same file in two messages ends
                        // up with two different ids.
                        file.file_id += "uuid" + messageId;
                        BrowseItem item = new BrowseItem(ItemType.TYPE_BROWSE_OBJECT_MUSIC, file);
                        browseItems.add(item);
                        break;
                    }
                    case 6: {
                        file.file_id += "uuid" + messageId;
                        BrowseItem item = new BrowseItem(ItemType.TYPE_BROWSE_OBJECT_VOICE, file);
                        browseItems.add(item);
                        break;
                    }
                    case 5: {
                        BrowseItem item = new BrowseItem(ItemType.TYPE_BROWSE_OBJECT_VIDEO, file);
                        browseItems.add(item);
                        break;
                    }
                }
            } else if (obj instanceof NewsImage) {
                BrowseItem item = new BrowseItem(ItemType.TYPE_BROWSE_OBJECT_NEWS_IMAGE, (NewsImage) obj);
                browseItems.add(item);
            }
        }
        adapter.setItems(browseItems);
    }

    /**
     * Holds the BrowseItem rows and creates and binds one holder class per view type; rows change
     * only through setItems.
     */
    class BrowseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<BrowseItem> items;
        Context context;

        public BrowseAdapter(Context context) {
            this.context = context;
            items = new ArrayList<>();
        }

        /**
         * Copies the given rows into the adapter's own list, so later changes to the caller's list
         * do not affect it; null leaves the list empty. notifyDataSetChanged then redraws every
         * row.
         */
        public void setItems(List<BrowseItem> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            BrowseItem item = getItem(position);
            int type = 0;
            switch (item.type) {
                case TYPE_BROWSE_OBJECT_STRING:
                    type = 1;
                    break;
                case TYPE_BROWSE_OBJECT_IMAGE:
                    type = 2;
                    break;
                case TYPE_BROWSE_OBJECT_MUSIC:
                    type = 3;
                    break;
                case TYPE_BROWSE_OBJECT_VOICE:
                    type = 6;
                    break;
                case TYPE_BROWSE_OBJECT_VIDEO:
                    type = 5;
                    break;
                case TYPE_BROWSE_OBJECT_NEWS_IMAGE:
                    type = 4;
                    break;
            }
            return type;

        }

        private BrowseItem getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view = null;
            // Each view type inflates its own layout and wraps it in the matching holder; these
            // ints must match those returned by getItemViewType.
            switch (viewType) {
                case 1:
                    view = LayoutInflater.from(context).inflate(R.layout.layout_browse_string_item, parent, false);
                    holder = new TextHolder(view);
                    break;
                case 2:
                    view = LayoutInflater.from(context).inflate(R.layout.layout_browse_image_item, parent, false);
                    holder = new ImageHolder(view);
                    break;
                case 3:
                    view = LayoutInflater.from(context).inflate(R.layout.layout_browse_music_item, parent, false);
                    holder = new MusicHolder(view);
                    break;
                case 4:
                    view = LayoutInflater.from(context).inflate(R.layout.layout_browse_news_image_item, parent, false);
                    holder = new NewsImageHolder(view);
                    break;
                case 5:
                    view = LayoutInflater.from(context).inflate(R.layout.layout_browse_video_item, parent, false);
                    holder = new VideoHolder(view);
                    break;
                case 6:
                    view = LayoutInflater.from(context).inflate(R.layout.layout_browse_voice_item, parent, false);
                    holder = new VoiceHolder(view);
                    break;
                default:
                    holder = new EmptyHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The casts below rely on setItems pairing each ItemType with the matching data class.
            int type = getItemViewType(position);
            BrowseItem item = getItem(position);
            switch (type) {
                case 1:
                    bindText((TextHolder) holder, (String) item.data);
                    break;
                case 2:
                    bindImage((ImageHolder) holder, (SyncFile) item.data);
                    break;
                case 4:
                    bindNewsImage((NewsImageHolder) holder, (NewsImage) item.data);
                    break;
                case 5:
                    bindVideo((VideoHolder) holder, (SyncFile) item.data);
                    break;
                case 3:
                    bindMusic((MusicHolder) holder, (SyncFile) item.data);
                    break;
                case 6:
                    bindVoice((VoiceHolder) holder, (SyncFile) item.data);
                    break;
            }
        }

        private void bindText(TextHolder holder, String text) {
            // Before API 23, adjacent "][" pairs are separated by a zero-width space
            if (Build.VERSION.SDK_INT < 23 && text != null) {
                text = text.replaceAll("\\]\\[", "\\]\u200b\\[");
            }
            // TextFormatUtil.format may return null, in which case the raw text is shown
            // unformatted. The tag keeps the string, after any zero-width-space insert, for
            // onLongClick.
            SpannableString spannableString = TextFormatUtil.format(null, text, context);
            if (spannableString == null) {
                spannableString = new SpannableString(text);
            }
            holder.text.setText(spannableString);
            holder.text.setTag(R.id.id_cache_data, text);
        }

        private void bindImage(ImageHolder holder, SyncFile file) {
            int[] size = computeSize(file);
            // Very tall images are shown cropped from the top at a 1:2 ratio
            if (size[1] / size[0] >= 4) {
                holder.image.customImgWidth = size[0];
                holder.image.customImgHeight = size[0] * 2;
                holder.image.setScaleResize(LoadableImageView.ScaleResize.TOP_LEFT_CROP);
                holder.image.setScale(new int[]{1, 2});
                holder.image.load(file.uri);
            } else {
                holder.image.setScaleResize(LoadableImageView.ScaleResize.CENTER_INSIDE);
                holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.image.setScale(size);
                // sub_uri is passed only in this fitted mode; the cropped mode loads uri alone.
                holder.image.load(file.uri, file.sub_uri);
            }
            // The tag lets ImageHolder.onClick report the file bound to this recycled view at
            // click time.
            holder.image.setTag(R.id.id_cache_data, file);
        }

        /**
         * Binds and starts the audio player on every bind, including when a recycled holder is
         * rebound. When the hosting context is an IView, the player's presenter is also added as a
         * sub-presenter of the screen's presenter.
         */
        private void bindMusic(MusicHolder holder, SyncFile file) {
            if (file != null) {
                holder.audioPlayer.setPlayerUUID("uuid" + file.getId());
                if (BrowseRecyclerView.this.getContext() instanceof IView) {
                    ((IView) BrowseRecyclerView.this.getContext()).getPresenter().addSubPresenter(holder.audioPlayer.getPresenter());
                }
                holder.audioPlayer.getPresenter().bindFile(file.getId(), file);
                holder.audioPlayer.getPresenter().onStart();
            }
        }

        /**
         * Works like bindMusic but does not register the player's presenter with the screen.
         */
        private void bindVoice(VoiceHolder holder, SyncFile file) {
            if (file != null) {
                holder.voicePlayer.setPlayerUUID("uuid" + file.getId());
                holder.voicePlayer.getPresenter().bindFile(file.getId(), file);
                holder.voicePlayer.getPresenter().onStart();
            }
        }

        /**
         * Player dimensions come from computeSize and the duration label from meta_data when it
         * parses. The stream is the download URL of uri with ".mp4" appended, skipped when uri is
         * empty, and the thumbnail is sub_uri loaded as a bitmap by Glide.
         */
        private void bindVideo(VideoHolder holder, SyncFile file) {
            int[] size = computeSize(file);
            holder.player.videoWidth = size[0];
            holder.player.videoHeight = size[1];
            FileMetaData meta_data = JsonUtil.getObject(file.meta_data, FileMetaData.class);
            if (meta_data != null) {
                holder.controller.setFormatDuration(DateUtil.formatHhMmSs(meta_data.duration));
            }
            if (!TextUtils.isEmpty(file.uri)) {
                holder.player.setDataSource(FileUtils.getDownloadUrlSimple(file.uri) + ".mp4", null);
            }
            Glide.with(context).load(FileUtils.getDownloadUrlSimple(file.sub_uri)).asBitmap().into(holder.controller.getThumbImageView());
        }

        private void bindNewsImage(NewsImageHolder holder, NewsImage image) {
            // img_w and img_h are strings; ConvertUtil.stringToInt parses them into the
            // width:height scale.
            holder.image.setScale(new int[]{ConvertUtil.stringToInt(image.img_w), ConvertUtil.stringToInt(image.img_h)});
            holder.image.load(image.img);
            holder.image.setTag(R.id.id_cache_data, image);
        }

        /**
         * Returns {width, height} for a media row. With usable metadata, width is the screen width
         * minus this view's horizontal padding and height keeps the source ratio, so 1000
         * available and an 800x600 source give {1000, 750}. The source size is used when both
         * values are positive, otherwise the thumbnail size. Without metadata, a positive
         * available width or positive dimensions it returns {4, 3}.
         */
        private int[] computeSize(SyncFile file) {
            int width = 4, height = 3;
            int minWidth = screenWidth - getPaddingLeft() - getPaddingRight();
            if (minWidth > 0 && file != null && !TextUtils.isEmpty(file.meta_data)) {
                FileMetaData metaData = JsonUtil.getObject(file.meta_data, FileMetaData.class);
                if (metaData != null) {
                    int w = metaData.srcWidth, h = metaData.srcHeight;
                    if (w <= 0 || h <= 0) {
                        w = metaData.thumbnailWidth;
                        h = metaData.thumbnailHeight;
                    }
                    if (w > 0 && h > 0) {
                        width = minWidth;
                        height = h * width / w;
                    }
                }
            }
            return new int[]{width, height};
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private class ImageHolder extends RecyclerView.ViewHolder implements OnClickListener {
            public SimpleLoadableImageView image;

            public ImageHolder(View itemView) {
                super(itemView);
                this.image = (SimpleLoadableImageView) itemView.findViewById(R.id.id_browse_image);
                this.image.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The file comes from the tag set in bindImage rather than a stored position, so
                // it matches what this holder shows now. Nothing happens without a tag or a
                // listener.
                SyncFile file = (SyncFile) v.getTag(R.id.id_cache_data);
                if (file != null && contentClickListener != null) {
                    contentClickListener.onItemClickWithView(file, v);
                }
            }
        }

        private class NewsImageHolder extends RecyclerView.ViewHolder implements OnClickListener {
            SimpleLoadableImageView image;

            public NewsImageHolder(View itemView) {
                super(itemView);
                this.image = (SimpleLoadableImageView) itemView.findViewById(R.id.id_browse_news_image);
                this.image.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                NewsImage image = (NewsImage) v.getTag(R.id.id_cache_data);
                if (image != null && contentClickListener != null) {
                    contentClickListener.onItemClickWithView(image, v);
                }
            }
        }

        /**
         * Each holder creates its own TxVideoPlayerController and attaches it to the player from
         * the layout.
         */
        private class VideoHolder extends RecyclerView.ViewHolder {
            NiceVideoPlayer player;
            TxVideoPlayerController controller;

            public VideoHolder(View itemView) {
                super(itemView);
                this.player = (NiceVideoPlayer) itemView.findViewById(R.id.id_browse_video);
                this.player.setPlayerType(222);

                this.controller = new TxVideoPlayerController(context);
                this.player.setController(controller);
            }
        }

        private class TextHolder extends RecyclerView.ViewHolder implements OnLongClickListener {
            TextView text;

            public TextHolder(View itemView) {
                super(itemView);
                this.text = (TextView) itemView.findViewById(R.id.id_browse_text);
                // Web URLs are detected and styled, but tapping them is left to
                // SpanClickMovement rather than the default link handling.
                this.text.setAutoLinkMask(Linkify.WEB_URLS);
                this.text.setLinksClickable(false);
                this.text.setOnLongClickListener(this);
                this.text.setMovementMethod(SpanClickMovement.getInstance());
            }

            @Override
            public boolean onLongClick(View v) {
                // Returns true, consuming the long press, only when the tag from bindText is
                // non-empty and a listener is set; otherwise false lets normal handling continue.
                String text = (String) v.getTag(R.id.id_cache_data);
                if (!TextUtils.isEmpty(text) && contentClickListener != null) {
                    contentClickListener.onItemClick2(text);
                    return true;
                } else {
                    return false;
                }
            }
        }

        private class VoiceHolder extends RecyclerView.ViewHolder {

            VoicePlayerView voicePlayer;

            public VoiceHolder(View itemView) {
                super(itemView);
                voicePlayer = (VoicePlayerView) itemView.findViewById(R.id.id_browse_voice);
            }
        }

        private class MusicHolder extends RecyclerView.ViewHolder {

            AudioPlayerView audioPlayer;

            public MusicHolder(View itemView) {
                super(itemView);
                audioPlayer = (AudioPlayerView) itemView.findViewById(R.id.id_browse_music);
            }
        }

        /**
         * Holder for an unknown view type; onBindViewHolder binds nothing to it.
         */
        private class EmptyHolder extends RecyclerView.ViewHolder {

            public EmptyHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Receives image taps and text long presses; while it is null both are ignored.
     */
    ContentClickListener contentClickListener;

    public void setOnContentClickListener(ContentClickListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    public void clear() {
    }

    /**
     * onItemClick2 receives the long-pressed text string; onItemClickWithView receives the tapped
     * SyncFile or NewsImage together with its view.
     */
    public interface ContentClickListener {
        public void onItemClick2(Object object);

        public void onItemClickWithView(Object object, View view);
    }

    /**
     * Adds only a bottom offset, so every item, the last one included, gets the gap below it and
     * none above.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int offset;

        public SpaceItemDecoration(int offset) {
            this.offset = offset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = offset;
        }
    }
}
