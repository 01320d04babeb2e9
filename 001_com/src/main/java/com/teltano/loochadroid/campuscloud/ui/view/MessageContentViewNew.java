package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.mvp.view.IView;

/**
 * The content of a space message in a list: its text, and its video's or picture's preview; a
 * video's preview plays the video on a tap. The list's presenter takes this view's presenter as a sub-presenter.
 */
public class MessageContentViewNew extends BaseLayout<BasePresenter2<IView>> {
    private TextView textView;
    private LoadableImageView videoPreview;
    private boolean useInRecycleView;

    public MessageContentViewNew(Context context) {
        super(context);
        init(context);
    }

    public MessageContentViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageContentViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        textView = new TextView(context);
        column.addView(textView);
        videoPreview = new LoadableImageView(context);
        videoPreview.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
        column.addView(videoPreview, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ConvertUtil.convertDpToPixel(160)));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPresenter(new BasePresenter2<IView>());
    }

    /** In a recycler view the rows are rebound often: the view then keeps no state of its own. */
    public void setUseInRecycleView(boolean useInRecycleView) {
        this.useInRecycleView = useInRecycleView;
        videoPreview.setUseInRecycleView(useInRecycleView);
    }

    public void bindMessage(CacheSpaceMessage message) {
        CacheContent<SpaceContent> content = message != null ? message.getCache_content() : null;
        SpaceContent spaceContent = content != null ? content.message_content : null;
        String text = spaceContent != null ? spaceContent.text_message : null;
        textView.setText(text);
        textView.setVisibility(text == null ? GONE : VISIBLE);
        // the post's first video (a file of type 5) or picture (type 3): its preview, a tap plays a video
        java.util.List<SyncFile> files = spaceContent != null && spaceContent.mMContents != null
                ? spaceContent.mMContents.getSyncFilesByType(5, 3) : null;
        final SyncFile file = files != null && !files.isEmpty() ? files.get(0) : null;
        final boolean isVideo = file != null && ConvertUtil.stringToInt(file.type) == 5;
        videoPreview.setVisibility(file == null ? GONE : VISIBLE);
        if (file != null) {
            videoPreview.load(isVideo ? file.sub_uri : file.uri);
            videoPreview.setOnClickListener(!isVideo ? null : new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GalleryLauncher.playVideo(getContext(), Uri.parse(file.uri), file.sub_uri, false);
                }
            });
        }
        setVisibility(text == null && file == null ? GONE : VISIBLE);
    }
}
