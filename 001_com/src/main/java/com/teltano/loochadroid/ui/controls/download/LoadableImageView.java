/*
 * An ImageView that loads network URLs, local files, content Uris and drawable resources through
 * Glide. Each load applies the view's placeholder, error image, size override, blur, crop and
 * corner rounding as one transformation chain. Each load path picks a usable context, builds a
 * Glide request and hands it to one of two private into() methods: a generic drawable one and a
 * GIF one that transforms frame by frame. A RequestListener then updates requestFlag and reports
 * to a supplied BitmapCallback or to the view's own onSuccess/onError. Settings are read when a
 * request is built, so they must be set before the load call.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GifRequestBuilder;
import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.ProgressBitmapTarget;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.glide.CropTransformation2;
import com.teltano.loochadroid.glide.PathOnlyGlideUrl;
import com.teltano.loochadroid.picasso.BitmapCallback;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.CropTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Implements BitmapCallback so the view can act as its own result receiver when no external
 * callback was given through loadWithCallback.
 */
public class LoadableImageView extends ImageView implements BitmapCallback {
    /**
     * These values match the state codes onSuccess passes to OnStateListener: 1 when the shown
     * image is a GIF, 0 otherwise.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_GIF = 1;

    /**
     * Holds the URL of the current network request. Resource, file and Uri loads set it to null,
     * so getUrl() returns null for them and the duplicate check in load(String) compares against
     * null.
     */
    protected volatile String url;
    protected boolean isUseInRecycleView = false;
    /**
     * Resource id used as the placeholder whenever no rounded copy has been produced; into() skips
     * the placeholder when this is 0.
     */
    protected int defaultImg = R.drawable.transparent;
    /**
     * Rounded bitmap copy of defaultImg, filled asynchronously by defaultTaget only while
     * cornerRadius > 0; into() prefers it over the raw id.
     */
    protected Drawable defaultDrawable = null;
    protected int brokenImg = R.drawable.transparent;
    protected Drawable brokenDrawable = null;
    /**
     * When true, generic requests use dontAnimate instead of crossFade; the GIF path never
     * animates regardless.
     */
    private boolean noFade = false;
    private float rotate = 0;
    /**
     * Blur radius, truncated to int when the BlurTransformation is built; only values above 0 add
     * a blur step.
     */
    private float blur = 0;
    /**
     * Pixels when read from XML via getDimension; truncated to int for each rounding
     * transformation.
     */
    protected float cornerRadius = 0;
    /**
     * Only ORIGINAL changes how requests are built: it keeps rounding but drops the scaleResize
     * crops.
     */
    private ImageSize imageSize = ImageSize.FIT;
    private ScaleResize scaleResize = null;
    private ScaleType scaleType = null;
    private boolean hasThumbnail = false;
    /**
     * gifFlag and success are set by setImageDrawable and onSuccess and cleared by restore();
     * success stops onDraw from drawing the loading overlay.
     */
    protected boolean gifFlag = false;
    protected boolean success = false;
    /**
     * Both must be positive to override the decoded size, but CropTransformation2 and the top crop
     * receive them even when they are 0.
     */
    public int customImgWidth = 0;
    public int customImgHeight = 0;
    protected boolean isNeedAplhaAnim = false;

    private Context mContext;
    /**
     * Shared by the default and broken placeholder loads; cleared when the float radius changes so
     * the next placeholder load builds one with the new radius.
     */
    private RoundedCornersTransformation roundedCornersTransformation;
    // Indexed by the scale_resize xml attribute
    private static final ScaleResize[] sScales = new ScaleResize[]{ScaleResize.CENTER_CROP, ScaleResize.CENTER_INSIDE};

    /**
     * One animation shared by every instance: fades from 40% to full opacity over 400 ms when a
     * load succeeds.
     */
    private static AlphaAnimation animation = new AlphaAnimation(0.4F, 1.0F);

    static {
        animation.setDuration(400L);
    }

    /**
     * Once set by loadWithCallback it stays for all later loads; results then go to it instead of
     * this view's onSuccess/onError.
     */
    private BitmapCallback mCallback;
    // 0: last request failed, 1: request started, 2: request succeeded
    private int requestFlag;
    private Priority priority = Priority.NORMAL;
    protected LoadableImageView.OnStateListener listener;
    /**
     * Created in init only when hasThumbnail() is true; gets the view size on each measure and
     * draws a loading state until success is set.
     */
    private ProgressBitmapTarget thumbImageProgress;
    /**
     * Hidden on the first successful load if it is visible at that moment.
     */
    private View customeView;

    public LoadableImageView(Context context) {
        super(context);
        init(context, (AttributeSet) null);
    }

    public LoadableImageView(Context context, AttributeSet attributes) {
        super(context, attributes);
        init(context, attributes);
    }

    public LoadableImageView(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
        init(context, attributes);
    }

    /**
     * Maps the XML scale type to a scaleResize before reading attributes, so an explicit
     * scale_resize attribute overrides it; other scale types leave scaleResize null.
     */
    private void init(Context context, AttributeSet attributes) {
        this.mContext = context;
        ScaleType scaleType = this.getScaleType();
        if (scaleType == ScaleType.CENTER_CROP) {
            this.setScaleResize(ScaleResize.CENTER_CROP);
        } else if (scaleType == ScaleType.CENTER_INSIDE) {
            this.setScaleResize(ScaleResize.CENTER_INSIDE);
        } else if (scaleType == ScaleType.FIT_START) {
            this.setScaleResize(ScaleResize.TOP_LEFT_CROP);
        }

        // Blur, fade and corner radius are read before the default and broken images, so
        // setDefaultImage/setBrokenImage already see the radius and produce rounded placeholders.
        if (attributes != null) {
            TypedArray t = this.getContext().obtainStyledAttributes(attributes, R.styleable.LoadableImage);
            this.setBlur(t.getFloat(R.styleable.LoadableImage_blur, 0.0F));
            this.noFade = t.getBoolean(R.styleable.LoadableImage_nofade, false);
            this.setImageRotate(t.getFloat(R.styleable.LoadableImage_rotate, 0.0F));
            this.setCornerRadius(t.getDimension(R.styleable.LoadableImage_corner_radius, 0.0F));
            // Attribute values -1 to 3 select a size; any other value keeps the FIT default.
            switch (t.getInteger(R.styleable.LoadableImage_image_size, 0)) {
                case -1:
                    this.imageSize = ImageSize.ORIGINAL;
                    break;
                case 0:
                    this.imageSize = ImageSize.FIT;
                    break;
                case 1:
                    this.imageSize = ImageSize.LARGER;
                    break;
                case 2:
                    this.imageSize = ImageSize.MIDDLE;
                    break;
                case 3:
                    this.imageSize = ImageSize.THUMB;
            }

            // -1 means the attribute is absent; 0 selects CENTER_CROP and 1 CENTER_INSIDE through
            // sScales.
            int defaultScaleResize = t.getInteger(R.styleable.LoadableImage_scale_resize, -1);
            if (defaultScaleResize != -1) {
                this.setScaleResize(sScales[defaultScaleResize]);
            }

            int resId = t.getResourceId(R.styleable.LoadableImage_drawable_default, -1);
            if (resId != -1) {
                this.setDefaultImage(resId);
            }

            resId = t.getResourceId(R.styleable.LoadableImage_drawable_broken, -1);
            if (resId != -1) {
                this.setBrokenImage(resId);
            }

            t.recycle();
        }

        // The subclass hook runs after attributes are applied and before the thumbnail check, so a
        // subclass can turn on the loading overlay there.
        this.setDefaultData(context);
        if (this.hasThumbnail()) {
            this.thumbImageProgress = new ProgressBitmapTarget(this);
        }

    }

    /**
     * Empty hook for subclasses; called once from init.
     */
    protected void setDefaultData(Context context) {
    }

    /**
     * Clears the GIF and success flags so a manually set image reports isGif() false and shows the
     * loading overlay again if one exists.
     */
    public void restore() {
        this.gifFlag = false;
        this.success = false;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Runs only when the id changes or no rounded copy is cached. With a radius of 0 it only
     * records the id. Otherwise it decodes the resource at full size, rounds it and stores the
     * result later through defaultTaget; until that arrives into() uses the raw id.
     */
    public void setDefaultImage(int resId) {
        if (this.defaultImg != resId || this.defaultDrawable == null) {
            this.defaultImg = resId;
            if (this.cornerRadius > 0.0F) {
                if (this.roundedCornersTransformation == null) {
                    this.roundedCornersTransformation = new RoundedCornersTransformation(this.mContext, (int) this.cornerRadius, 0);
                }

                Glide.with(this.mContext).load(Integer.valueOf(resId)).asBitmap().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).transform(this.roundedCornersTransformation).into(this.defaultTaget);
            }
        }

    }

    /**
     * Same flow as setDefaultImage, storing the rounded result through brokenTarget for use as the
     * error drawable.
     */
    public void setBrokenImage(int resId) {
        if (this.brokenImg != resId || this.brokenDrawable == null) {
            this.brokenImg = resId;
            if (this.cornerRadius > 0.0F) {
                if (this.roundedCornersTransformation == null) {
                    this.roundedCornersTransformation = new RoundedCornersTransformation(this.mContext, (int) this.cornerRadius, 0);
                }

                Glide.with(this.mContext).load(Integer.valueOf(resId)).asBitmap().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).transform(this.roundedCornersTransformation).into(this.brokenTarget);
            }
        }

    }

    /**
     * Unlike the float overload, this only stores the value: cached rounded placeholders and the
     * shared transformation keep their earlier rounding.
     */
    public void setCornerRadius(int cornerRadiusDp) {
        if (this.cornerRadius != (float) cornerRadiusDp) {
            this.cornerRadius = cornerRadiusDp;
        }

    }

    public void setPriority(Priority priority) {
        if (this.priority != priority) {
            this.priority = priority;
        }

    }

    /**
     * A null size is ignored and the current one kept.
     */
    public void setImageSize(ImageSize imageSize) {
        if (imageSize != null) {
            this.imageSize = imageSize;
        }

    }

    public void setScaleResize(ScaleResize scaleResize) {
        this.scaleResize = scaleResize;
    }

    public void setBlur(float blur) {
        this.blur = blur;
    }

    /**
     * On a real change it drops the cached transformation and rounded drawables. A nonzero radius
     * re-renders both placeholders; zero makes into() fall back to the raw ids. Example: going
     * from 8 to 16 rebuilds the transformation at 16 and reloads both images.
     */
    public void setCornerRadius(float corner) {
        if (this.cornerRadius != corner) {
            this.cornerRadius = corner;
            if (this.cornerRadius != 0.0F) {
                this.roundedCornersTransformation = null;
                this.defaultDrawable = null;
                this.brokenDrawable = null;
                // Only positive ids are reloaded; 0 means no placeholder is configured.
                if (this.defaultImg > 0) {
                    this.setDefaultImage(this.defaultImg);
                }

                if (this.brokenImg > 0) {
                    this.setBrokenImage(this.brokenImg);
                }
            } else {
                this.defaultDrawable = null;
                this.brokenDrawable = null;
            }
        }

    }

    public void setImageRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setNoFade() {
        this.noFade = true;
    }

    public void loadImage(String url) {
        load(url);
    }

    /**
     * Paths under the SD card root load as files. Other non-empty URLs load unless the URL equals
     * the current one while requestFlag is 1. Null or empty URLs are ignored. Example: calling
     * load("a") twice before it finishes starts one request; after a failure (flag 0) or success
     * (flag 2) the same URL loads again.
     */
    public void load(String url) {
        if (url != null && url.startsWith(FileUtils.SD_CARD_PATH)) {
            this.loadFromFile(new File(url));
        } else if (!TextUtils.isEmpty(url) && (!TextUtils.equals(url, this.url) || this.requestFlag != 1)) {
            // Marked before the request is built. The GIF path never sets 2, so a repeated
            // identical GIF URL stays skipped after it succeeds.
            this.requestFlag = 1;
            this.load(url, null);
        }

    }

    /**
     * Does no duplicate check and leaves requestFlag as it is; routes SD card paths to files and
     * URLs ending in .gif to loadGif.
     */
    public void load(String url, String thumbUrl) {
        if (url != null && url.startsWith(FileUtils.SD_CARD_PATH)) {
            this.loadFromFile(new File(url), thumbUrl);
        } else {
            // GIF detection relies on the extension only, so a GIF served under another name goes
            // through the generic request.
            if (this.isGifByUrl(url)) {
                this.loadGif(url, thumbUrl);
            } else {
                try {
                    // Stored before the request starts so the listener's getUrl() reports the URL
                    // being loaded.
                    this.url = url;
                    Context context = this.mContext;
                    // Glide refuses to start loads for a destroyed Activity, so the application
                    // context is used instead; isDestroyed needs API 17.
                    if (this.mContext instanceof Activity && android.os.Build.VERSION.SDK_INT >= 17 && ((Activity) this.mContext).isDestroyed()) {
                        context = this.mContext.getApplicationContext();
                    }

                    // The main image is wrapped in PathOnlyGlideUrl while the thumbnail loads the
                    // plain download URL string.
                    DrawableTypeRequest dataBuilder = Glide.with(context).load(new PathOnlyGlideUrl(FileUtils.getDownloadUrl(url)));
                    DrawableRequestBuilder thumbBuilder = thumbUrl != null ? Glide.with(context).load(FileUtils.getDownloadUrl(thumbUrl)) : null;
                    this.into(dataBuilder, thumbBuilder);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Entry point for subclasses that build their own request and need no separate thumbnail.
     */
    protected void into(DrawableTypeRequest dataBuilder) {
        this.into(dataBuilder, null);
    }

    /**
     * Builds and starts one generic request: animation, placeholder, error image, size, a
     * transformation chain, priority, thumbnail and the result listener, in that order.
     */
    private void into(DrawableTypeRequest dataBuilder, DrawableRequestBuilder thumbBuilder) {
        DrawableRequestBuilder builder;
        if (this.noFade) {
            builder = dataBuilder.dontAnimate();
        } else {
            builder = dataBuilder.crossFade();
        }

        // A rounded cached drawable wins over the raw resource id; the same rule applies to the
        // error image below.
        if (this.defaultDrawable != null) {
            builder.placeholder(this.defaultDrawable);
        } else if (this.defaultImg != 0) {
            builder.placeholder(this.defaultImg);
        }

        if (this.brokenDrawable != null) {
            builder.error(this.brokenDrawable);
        } else if (this.brokenImg != 0) {
            builder.error(this.brokenImg);
        }

        if (this.customImgWidth > 0 && this.customImgHeight > 0) {
            builder.override(this.customImgWidth, this.customImgHeight);
        }

        // The transformations run on the bitmap in list order, so blur comes before any crop or
        // rounding.
        ArrayList transformationList = new ArrayList();
        if (this.blur > 0.0F) {
            transformationList.add(new BlurTransformation(this.mContext, (int) this.blur));
        }

        // CENTER crops to the custom size before any scale-type transformation.
        if (this.scaleResize == ScaleResize.CENTER) {
            transformationList.add(new CropTransformation2(this.mContext, this.customImgWidth, this.customImgHeight));
        }

        // Remembered so a CENTER_CROP scaleResize later does not add a second CenterCrop; scale
        // types not listed add nothing here.
        CenterCrop transformation = null;
        switch (this.getScaleType()) {
            case CENTER_CROP:
                transformation = new CenterCrop(this.mContext);
                transformationList.add(transformation);
                break;
            case FIT_END:
            case FIT_CENTER:
                transformationList.add(new FitCenter(this.mContext));
        }

        // With ORIGINAL only a circle or rounded corners can be added. Otherwise the first match
        // wins: circle, rounded corners, CenterCrop, then the top crop. Example: FIT_CENTER scale
        // type, CENTER_CROP scaleResize, radius 0 gives FitCenter then CenterCrop.
        if (this.imageSize == ImageSize.ORIGINAL) {
            if (this.isRound()) {
                transformationList.add(new CropCircleTransformation(this.mContext));
            } else if (this.cornerRadius > 0.0F) {
                transformationList.add(new RoundedCornersTransformation(this.mContext, (int) this.cornerRadius, 0));
            }
        } else if (this.isRound()) {
            transformationList.add(new CropCircleTransformation(this.mContext));
        } else if (this.cornerRadius > 0.0F) {
            transformationList.add(new RoundedCornersTransformation(this.mContext, (int) this.cornerRadius, 0));
        } else if (this.scaleResize == ScaleResize.CENTER_CROP) {
            if (transformation == null) {
                transformationList.add(new CenterCrop(this.mContext));
            }
        } else if (this.scaleResize != ScaleResize.CENTER_INSIDE) {
            if (this.scaleResize == ScaleResize.TOP_LEFT_CROP) {
                transformationList.add(new CropTransformation(this.mContext, this.customImgWidth, this.customImgHeight, CropTransformation.CropType.TOP));
            }
        }

        // Copied into an array for the varargs call; with an empty list bitmapTransform is not
        // called at all.
        int size = transformationList.size();
        if (size > 0) {
            Transformation[] transformations = new Transformation[size];

            for (int i = 0; i < size; ++i) {
                transformations[i] = (Transformation) transformationList.get(i);
            }

            builder.bitmapTransform(transformations);
        }

        builder.priority(this.priority);
        // An explicit thumbnail request wins; otherwise needThumb asks Glide to load the same
        // image at 20% of the target size first.
        if (thumbBuilder != null) {
            builder.thumbnail(thumbBuilder);
        } else if (this.needThumb) {
            builder.thumbnail(0.2F);
        }

        builder.listener(new RequestListener<Object, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Resetting to 0 lets the same URL be requested again through load(String).
                LoadableImageView.this.requestFlag = 0;
                if (LoadableImageView.this.mCallback != null) {
                    LoadableImageView.this.mCallback.onError();
                } else {
                    LoadableImageView.this.onError();
                }

                // Returning false lets Glide still put the error drawable into the view.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                Bitmap b = null;
                // With a callback, success is reported only when a bitmap could be taken from a
                // GIF's first frame or a bitmap drawable. This view's onSuccess is not called, so
                // success stays false.
                if (LoadableImageView.this.mCallback != null) {
                    if (resource instanceof GifDrawable) {
                        b = ((GifDrawable) resource).getFirstFrame();
                    } else if (resource instanceof GlideBitmapDrawable) {
                        b = ((GlideBitmapDrawable) resource).getBitmap();
                    }

                    if (b != null) {
                        LoadableImageView.this.mCallback.onSuccess(LoadableImageView.this.getUrl(), b);
                    }
                } else {
                    if (resource instanceof GifDrawable) {
                        b = ((GifDrawable) resource).getFirstFrame();
                    } else if (resource instanceof GlideBitmapDrawable) {
                        b = ((GlideBitmapDrawable) resource).getBitmap();
                    }

                    // Without a callback, onSuccess always runs, with the model's string form and
                    // a bitmap that may be null.
                    LoadableImageView.this.onSuccess(String.valueOf(model), b);
                }

                LoadableImageView.this.requestFlag = 2;
                // Returning false lets Glide set the drawable on the view through
                // setImageDrawable.
                return false;
            }
        });
        // Binding to this view replaces any request Glide had running for it.
        builder.into(this);
    }

    /**
     * Clears url but leaves requestFlag unchanged; failures while building are ignored.
     */
    public void load(int resId) {
        try {
            this.url = null;
            this.into(Glide.with(this.mContext).load(Integer.valueOf(resId)), null);
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Public entry with no thumbnail; any exception while building the request is swallowed.
     */
    public void loadFromFile(File file) {
        try {
            this.url = null;
            this.loadFromFile(file, null);
        } catch (Exception e) {
            ;
        }

    }

    private void loadFromFile(File file, String thumbUrl) {
        try {
            this.url = null;
            Context context = this.mContext;
            if (this.mContext instanceof Activity && android.os.Build.VERSION.SDK_INT >= 17 && ((Activity) this.mContext).isDestroyed()) {
                context = this.mContext.getApplicationContext();
            }

            // GIF files are chosen by a case-insensitive extension check and go through the GIF
            // into().
            if (file.getPath().toLowerCase(Locale.ROOT).endsWith(".gif")) {
                this.into(Glide.with(context).load(file).asGif(), null);
            } else {
                DrawableRequestBuilder thumbBuilder = null;
                if (thumbUrl != null) {
                    // The thumbnail is fetched from the network only when thumbUrl is not an
                    // existing local file; otherwise there is no explicit thumbnail and needThumb
                    // decides.
                    boolean isThumb = (new File(thumbUrl)).exists();
                    if (!isThumb) {
                        thumbBuilder = Glide.with(context).load(FileUtils.getDownloadUrl(thumbUrl));
                    }
                }

                this.into(Glide.with(context).load(file), thumbBuilder);
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Loads a media-store or file Uri with the view's current settings, like loadFromFile.
     */
    public void loadUri(Uri uri) {
        try {
            this.url = null;
            Context context = this.mContext;
            if (this.mContext instanceof Activity && android.os.Build.VERSION.SDK_INT >= 17 && ((Activity) this.mContext).isDestroyed()) {
                context = this.mContext.getApplicationContext();
            }

            this.into(Glide.with(context).load(uri), null);
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Bypasses the duplicate check in load(String) and does not set requestFlag to 1; the callback
     * stays in place for later loads.
     */
    public void loadWithCallback(String url, BitmapCallback callback) {
        this.mCallback = callback;
        this.load(url, null);
    }

    /**
     * Subclass hook: when true a circle crop replaces the rounded-corner step in both request
     * builders.
     */
    protected boolean isRound() {
        return false;
    }

    /**
     * Same as setPriority but returns the view so calls can be chained before a load.
     */
    public LoadableImageView priority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public boolean isGif() {
        return this.gifFlag;
    }

    public boolean isSuccess() {
        return this.success;
    }

    protected boolean hasThumbnail() {
        return this.hasThumbnail;
    }

    public void setShowThumbnail(boolean hasThumbnail) {
        this.hasThumbnail = hasThumbnail;
    }

    protected boolean noFade() {
        return this.noFade;
    }

    public void needAplhaAnim() {
        this.isNeedAplhaAnim = true;
    }

    @Override
    public void setImageResource(int resId) {
        this.restore();
        super.setImageResource(resId);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.restore();
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A stored scale type is applied once on the next drawable and then cleared.
        if (this.scaleType != null) {
            this.setScaleType(this.scaleType);
            this.scaleType = null;
        }

        // Sizes GIF bounds to the measured width, keeping the aspect ratio: a 200x100 GIF in a
        // view 400 wide gets bounds 400x200.
        if (drawable instanceof GifDrawable) {
            this.gifFlag = true;
            int bHeight = drawable.getIntrinsicHeight();
            int bWidth = drawable.getIntrinsicWidth();
            int w = this.getMeasuredWidth();
            int h = w * bHeight / bWidth;
            drawable.setBounds(0, 0, w, h);
        }

        super.setImageDrawable(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the final measured size to the loading overlay after each measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.measureProgress(this.getMeasuredWidth(), this.getMeasuredHeight());
    }

    protected void measureProgress(int measuredWidth, int measuredHeight) {
        if (this.thumbImageProgress != null) {
            this.thumbImageProgress.setViewSize(measuredWidth, measuredHeight);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Exceptions thrown by base drawing are swallowed so the loading overlay still draws.
            super.onDraw(canvas);
        } catch (Exception e) {
            ;
        }

        if (this.thumbImageProgress != null && !this.success) {
            this.thumbImageProgress.drawLoading(canvas);
        }

    }

    /**
     * Empty hook that subclasses can override.
     */
    public void recycle() {
    }

    /**
     * Stored in a protected field for subclasses; nothing in this class reads it.
     */
    public void setUseInRecycleView(boolean isUseInRecycleView) {
        this.isUseInRecycleView = isUseInRecycleView;
    }

    @Override
    public void onSuccess(String url, Bitmap loadedImage) {
        // Marks the load done, so onDraw stops drawing the loading overlay.
        this.success = true;
        // A visibility of 0 is View.VISIBLE; the static animation restarts on whichever view calls
        // this.
        if (this.isNeedAplhaAnim && this.getVisibility() == 0) {
            this.setAnimation(animation);
            animation.startNow();
        }

        if (this.listener != null) {
            this.listener.onStateChanged(this, this.gifFlag ? 1 : 0);
        }

        if (this.customeView != null && this.customeView.getVisibility() == View.VISIBLE) {
            this.customeView.setVisibility(View.GONE);
        }

    }

    /**
     * Empty default; subclasses override it to react to failures when no callback is set.
     */
    @Override
    public void onError() {
    }

    public void setCustomView(View customeView) {
        this.customeView = customeView;
    }

    /**
     * Strips a query string before checking the extension: "a/b.GIF?x=1" becomes "a/b.GIF" and
     * returns true. A '?' at index 0 is not stripped.
     */
    private boolean isGifByUrl(String url) {
        if (url != null) {
            if (url.indexOf("?") > 0) {
                url = url.substring(0, url.indexOf("?"));
            }
        } else {
            return false;
        }

        return url.toLowerCase(Locale.ROOT).endsWith(".gif");
    }

    private void loadGif(String url, String thumbUrl) {
        try {
            this.url = url;
            Context context = this.mContext;
            if (this.mContext instanceof Activity && android.os.Build.VERSION.SDK_INT >= 17 && ((Activity) this.mContext).isDestroyed()) {
                context = this.mContext.getApplicationContext();
            }

            // asGif forces GIF decoding, so data that is not a GIF ends in onException.
            GifTypeRequest dataBuilder = Glide.with(context).load(new PathOnlyGlideUrl(FileUtils.getDownloadUrl(url))).asGif();
            DrawableRequestBuilder thumbBuilder = thumbUrl != null ? Glide.with(context).load(FileUtils.getDownloadUrl(thumbUrl)) : null;
            this.into(dataBuilder, thumbBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Field initializers run before the constructor's init call, so both targets exist when init
     * calls setDefaultImage or setBrokenImage.
     */
    private SimpleTarget<Bitmap> defaultTaget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            LoadableImageView.this.defaultDrawable = new BitmapDrawable(resource);
        }
    };

    private SimpleTarget<Bitmap> brokenTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            LoadableImageView.this.brokenDrawable = new BitmapDrawable(resource);
        }
    };

    /**
     * Read only by the generic into(); turning it off removes the 20% thumbnail when no explicit
     * one is given.
     */
    public boolean needThumb = true;

    /**
     * This is the GIF counterpart of into() above. It resets requestFlag only on failure and ignores
     * noFade and needThumb.
     */
    private void into(GifTypeRequest request, DrawableRequestBuilder thumbBuilder) {
        GifRequestBuilder builder = request.dontAnimate();
        if (this.defaultDrawable != null) {
            builder.placeholder(this.defaultDrawable);
        } else if (this.defaultImg != 0) {
            builder.placeholder(this.defaultImg);
        }

        if (this.brokenDrawable != null) {
            builder.error(this.brokenDrawable);
        } else if (this.brokenImg != 0) {
            builder.error(this.brokenImg);
        }

        if (this.customImgWidth > 0 && this.customImgHeight > 0) {
            builder.override(this.customImgWidth, this.customImgHeight);
        }

        ArrayList transformationList = new ArrayList();
        if (this.blur > 0.0F) {
            transformationList.add(new BlurTransformation(this.mContext, (int) this.blur));
        }

        // Unlike the generic path, a CENTER scaleResize adds no CropTransformation2 here.
        CenterCrop transformation = null;
        switch (this.getScaleType()) {
            case CENTER_CROP:
                transformation = new CenterCrop(this.mContext);
                transformationList.add(transformation);
                break;
            case FIT_END:
            case FIT_CENTER:
                transformationList.add(new FitCenter(this.mContext));
        }

        if (this.imageSize == ImageSize.ORIGINAL) {
            if (this.isRound()) {
                transformationList.add(new CropCircleTransformation(this.mContext));
            } else if (this.cornerRadius > 0.0F) {
                transformationList.add(new RoundedCornersTransformation(this.mContext, (int) this.cornerRadius, 0));
            }
        } else if (this.isRound()) {
            transformationList.add(new CropCircleTransformation(this.mContext));
        } else if (this.cornerRadius > 0.0F) {
            transformationList.add(new RoundedCornersTransformation(this.mContext, (int) this.cornerRadius, 0));
        } else if (this.scaleResize == ScaleResize.CENTER_CROP) {
            if (transformation == null) {
                transformationList.add(new CenterCrop(this.mContext));
            }
        } else if (this.scaleResize != ScaleResize.CENTER_INSIDE) {
            if (this.scaleResize == ScaleResize.TOP_LEFT_CROP) {
                transformationList.add(new CropTransformation(this.mContext, this.customImgWidth, this.customImgHeight, CropTransformation.CropType.TOP));
            }
        }

        int size = transformationList.size();
        if (size > 0) {
            Transformation[] transformations = new Transformation[size];

            for (int i = 0; i < size; ++i) {
                transformations[i] = (Transformation) transformationList.get(i);
            }

            // transformFrame applies the chain to every decoded GIF frame.
            builder.transformFrame(transformations);
        }

        builder.priority(this.priority);
        if (thumbBuilder != null) {
            builder.thumbnail(thumbBuilder);
        }

        builder.listener(new RequestListener<Object, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                LoadableImageView.this.requestFlag = 0;
                if (LoadableImageView.this.mCallback != null) {
                    LoadableImageView.this.mCallback.onError();
                } else {
                    LoadableImageView.this.onError();
                }

                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                Bitmap b = null;
                if (LoadableImageView.this.mCallback != null) {
                    if (resource instanceof GifDrawable) {
                        b = ((GifDrawable) resource).getFirstFrame();
                    } else if (resource instanceof GlideBitmapDrawable) {
                        b = ((GlideBitmapDrawable) resource).getBitmap();
                    }

                    if (b != null) {
                        LoadableImageView.this.mCallback.onSuccess(LoadableImageView.this.getUrl(), b);
                    }
                } else {
                    if (resource instanceof GifDrawable) {
                        b = ((GifDrawable) resource).getFirstFrame();
                    } else if (resource instanceof GlideBitmapDrawable) {
                        b = ((GlideBitmapDrawable) resource).getBitmap();
                    }

                    // Reports getUrl() rather than the model string used by the generic listener.
                    LoadableImageView.this.onSuccess(LoadableImageView.this.getUrl(), b);
                }

                return false;
            }
        });
        // Caches the downloaded source data rather than a transformed result, so frames are
        // re-decoded and re-transformed from the original.
        builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        builder.into(this);
    }

    /**
     * TOP_LEFT_CROP comes from the FIT_START scale type in init; CENTER only affects the generic
     * request.
     */
    public static enum ScaleResize {
        CENTER_CROP,
        CENTER_INSIDE,
        TOP_LEFT_CROP,
        CENTER
    }

    /**
     * state is 1 when the loaded image is a GIF and 0 otherwise.
     */
    public static interface OnStateListener {
        void onStateChanged(View view, int state);
    }

    /**
     * Positive values divide the screen size; for example MIDDLE on a 1080-pixel-wide screen gets
     * width 540. The sizes are computed once, when the enum class is first loaded.
     */
    public static enum ImageSize {
        THUMB(3),
        MIDDLE(2),
        LARGER(1),
        FIT(0),
        ORIGINAL(-1),
        CUSTOM(-2);

        public final int width;
        public final int height;

        // Positive values divide the screen size, others are used as they are
        private ImageSize(int d) {
            if (d <= 0) {
                this.height = this.width = d;
            } else {
                this.width = LoochaApplication.getScreenWidth() / d;
                this.height = LoochaApplication.getScreenHeight() / d;
            }

        }
    }
}
