/*
 * Drives a Baidu map screen: it passes lifecycle calls on to the map view, shows the device
 * position, and turns cluster items into avatar markers. Location fixes arrive through
 * LocationHelper callbacks. They are posted to a handler, applied only while resumed, and move the
 * camera according to pendingZoomMode. Items passed to showPopup are kept as MarkerIconTarget
 * entries in an LRU cache. setEnabled snapshots that cache and runs MarkerClusterLoader, whose
 * result reaches applyMarkers; applyMarkers removes the old markers and asks each target to load
 * its icon. Each target draws its icon with Glide and then calls addMarker, which records the
 * marker-to-item pairs that onMarkerClick looks up.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MapPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.BaiduMapView;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.ui.widget.ClusterItem;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CampusMapPresenter extends BasePresenter2<BaiduMapView> implements BaiduMap.OnMarkerClickListener,
        MapPresenter<BaiduMapView>, LocationHelper.LocationCallback {
    private static final String TAG = CampusMapPresenter.class.getSimpleName();
    /**
     * Receives each applied location fix and any location error after this presenter has handled
     * it; cleared in onDestroy.
     */
    public LocationHelper.LocationCallback locationListener;
    /**
     * Gets the ClusterItem behind a tapped marker; set through setFirstListener and cleared in
     * onDestroy.
     */
    public MapPresenter.MapItemListener markerClickListener;
    /**
     * Told through onAction each time a clustering pass is applied, before the new icons start
     * loading.
     */
    public MapPresenter.MapActionCallback dataListener;
    private BitmapDescriptor avatarIcon;
    private BitmapDescriptor locationIcon;
    /**
     * Controls the camera for incoming fixes: -1 never moves it, 0 moves it on the next valid fix
     * and then becomes -1, and any other value moves it on every valid fix.
     */
    private int pendingZoomMode = 0;
    /**
     * onStart resumes the map view only while this is false, whereas onResume resumes it every
     * time.
     */
    private boolean mapReady = true;
    /**
     * Maps each marker added by addMarker to its item. It is created lazily and set to null by
     * release, so every reader must null-check it.
     */
    private Map<Marker, ClusterItem> markerItems;
    /**
     * Keyed by ClusterItem key with at most 110 entries; created on the first showPopup call.
     */
    private LruCache<String, MarkerIconTarget> markerIconCache;
    /**
     * Avatar size in pixels, read in initUIData and passed by setEnabled as the clustering
     * distance.
     */
    private int avatarSize;
    /**
     * Set in onResume and cleared in onPause; posted location fixes are dropped while it is false.
     */
    boolean resumed;

    @Override
    public void initUIData() {
        super.initUIData();
        avatarSize = getContext().getResources().getDimensionPixelSize(R.dimen.campus_avatar_size);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!mapReady) {
            getView().getMapView().onResume();
        }
    }

    @Override
    public void onResume() {
        resumed = true;
        getView().getMapView().onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
        getView().getMapView().onPause();
    }

    @Override
    public void onDestroy() {
        markerClickListener = null;
        dataListener = null;
        locationListener = null;
        // Stops location updates and unregisters this presenter before the view is torn down.
        reset();
        getView().onDestroy();
        if (avatarIcon != null) {
            avatarIcon.recycle();
        }
        if (locationIcon != null) {
            locationIcon.recycle();
        }
        // Evicting the cache releases every MarkerIconTarget through entryRemoved, then release
        // removes the markers from the map.
        clearMarkerCache();
        super.onDestroy();
    }

    public void clearMarkerCache() {
        if (markerIconCache != null) {
            markerIconCache.evictAll();
        }
        release();
    }

    @Override
    public void release() {
        if (markerItems != null) {
            Iterator<Marker> iterator = markerItems.keySet().iterator();
            while (iterator.hasNext()) {
                Marker marker = iterator.next();
                if (marker != null)
                    try {
                        marker.remove();
                    } catch (Exception e) {
                    }
            }
            markerItems.clear();
            markerItems = null;
        }
    }

    @Override
    public void setMarker(int lastLocationMode, LocationHelper.LocationCallback listener) {
        this.locationListener = listener;
        pendingZoomMode = lastLocationMode;
        LocationHelper.getInstance().addListener(this);
        if (lastLocationMode == 0) {
            LocationHelper.getInstance().locateAccurate();
        } else {
            LocationHelper.getInstance().locateFresh();
        }
    }

    @Override
    public void setZoom(int zoom) {
        pendingZoomMode = zoom;
    }

    /**
     * Created with the presenter, so posted work runs on the looper of the thread that constructed
     * it.
     */
    private Handler handler = new Handler();

    @Override
    public void setSecondListener(final LocationInfo locationInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (resumed) {
                    handleLocation(locationInfo);
                }
            }
        });
    }

    @Override
    public void onLocationError(int errorType) {
        reset();
        if (locationListener != null) {
            locationListener.onLocationError(errorType);
        }
    }

    @Override
    public void reset() {
        LocationHelper.getInstance().stop();
        LocationHelper.getInstance().removeListener(this);
    }

    /**
     * Invalid coordinates skip the map update but are still forwarded to locationListener below.
     */
    void handleLocation(LocationInfo locationInfo) {
        if (isValidLatLng(locationInfo.latitude, locationInfo.longitude)) {
            MyLocationData locationData = new MyLocationData.Builder()
                    .accuracy(locationInfo.radius)
                    .latitude(locationInfo.latitude)
                    .longitude(locationInfo.longitude).build();
            getView().setMyLocationData(locationData);
            // -1: no further zooming; 0: zoom once, then stop
            if (pendingZoomMode != -1) {
                if (pendingZoomMode == 0) {
                    pendingZoomMode = -1;
                }
                // Any mode other than -1 and 0 recentres the map on every valid fix; the third
                // argument works out to 13.5.
                getView().moveMapTo(locationInfo.latitude, locationInfo.longitude, 18f - 4.5f);
            }
        }
        // Runs for every fix, valid or not.
        if (locationListener != null) {
            locationListener.setSecondListener(locationInfo);
        }
    }

    @Override
    public void setFirstListener(MapPresenter.MapItemListener listener) {
        this.markerClickListener = listener;
    }

    @Override
    public void setSecondListener(MapPresenter.MapActionCallback listener) {
        this.dataListener = listener;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (markerItems != null) {
            if (markerClickListener != null) {
                ClusterItem clusterItem = markerItems.get(marker);
                markerClickListener.onItemSelected(clusterItem);
            }
        }
        return false;
    }

    @Override
    public void setEnabled(boolean resume) {
        if (markerIconCache == null) {
            return;
        }
        // snapshot returns a copy, so changes to the cache during this pass do not affect the
        // collection.
        Collection<MarkerIconTarget> markerIconTargetCollection = markerIconCache.snapshot().values();
        if (markerIconTargetCollection == null) {
            return;
        }
        Projection projection = getView().getProjection();
        for (Iterator<MarkerIconTarget> iterator = markerIconTargetCollection.iterator(); iterator.hasNext(); ) {
            MarkerIconTarget markerIconTarget = iterator.next();
            markerIconTarget.item.updateScreenPoint(projection);
            markerIconTarget.item.expand();
        }
        restartLoader(R.id.id_date, null, new MarkerClusterLoader(getContext(), this, markerIconTargetCollection, avatarSize, resume));
    }

    /**
     * Applies a finished clustering pass in a fixed order. The loader is destroyed, the old
     * markers are removed, and all overlays are cleared when autoScroll is true, which also
     * removes the moveTo pin. dataListener is then told, and each returned target loads its icon;
     * the markers appear later as each icon finishes drawing.
     */
    void applyMarkers(Loader<List<MarkerIconTarget>> arrayListLoader, List<MarkerIconTarget> data,
                      boolean autoScroll) {
        destroyLoader(arrayListLoader.getId());
        release();
        if (autoScroll) {
            getView().clearOverlays();
        }
        if (dataListener != null) {
            dataListener.onAction();
        }
        for (Iterator<MarkerIconTarget> iterator = data.iterator(); iterator.hasNext(); ) {
            MarkerIconTarget markerIconTarget = iterator.next();
            markerIconTarget.load();
        }
    }

    @Override
    public void showPopup(ClusterItem clusterItem) {
        if (clusterItem == null || TextUtils.isEmpty(clusterItem.getName())) {
            return;
        }
        LatLng latLng = clusterItem.getPosition();
        if (latLng == null || !isValidLatLng(latLng.latitude, latLng.longitude)) {
            return;
        }
        if (markerIconCache == null) {
            // Keeps at most 110 targets. An evicted or replaced target is released, which clears
            // its item's children and recycles its icon.
            markerIconCache = new LruCache<String, MarkerIconTarget>(110) {
                @Override
                protected void entryRemoved(boolean evicted, String key, MarkerIconTarget oldValue, MarkerIconTarget newValue) {
                    super.entryRemoved(evicted, key, oldValue, newValue);
                    if (oldValue != null) {
                        oldValue.release();
                    }
                }
            };
        }
        MarkerIconTarget markerIconTarget = markerIconCache.get(clusterItem.getKey());
        if (markerIconTarget == null) {
            // The constructor throws when the key is empty, in which case nothing is cached for
            // this item.
            try {
                markerIconTarget = new MarkerIconTarget(this, clusterItem);
                markerIconCache.put(clusterItem.getKey(), markerIconTarget);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            markerIconTarget.updateItem(clusterItem);
        }
    }

    @Override
    public void moveTo(LatLng latLng) {
        // The pin descriptor is created once and recycled in onDestroy.
        if (locationIcon == null) {
            locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_pos);
        }
        try {
            getView().clearOverlays();
            MarkerOptions markerIconTargetOptions = new MarkerOptions().position(latLng).icon(locationIcon).zIndex(0);
            getView().addOverlay(markerIconTargetOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by a target once its icon is drawn. Collapsed items get no marker, and only markers
     * that the view returns as non-null are tracked for clicks.
     */
    void addMarker(ClusterItem item, BitmapDescriptor icon) {
        if (item.isExpanded()) {
            if (markerItems == null) {
                markerItems = new HashMap<>();
            }
            try {
                MarkerOptions markerOptions = new MarkerOptions().position(item.getPosition()).icon(icon).zIndex(0);
                Marker marker = (Marker) getView().addOverlay(markerOptions);
                if (marker != null) {
                    markerItems.put(marker, item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Glide target for one item that builds its marker icon. The avatar, or an item-count image,
     * is square-cropped and drawn inside a nine-patch bubble, with a count badge when the item
     * groups more than one child.
     */
    static class MarkerIconTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
        ClusterItem item;
        /**
         * Set once load has run; together with the check in notifyMarkerReady, it makes addMarker
         * run whether the icon is drawn before or after that point.
         */
        private boolean markerReady = false;
        private BitmapDescriptor icon;
        /**
         * Held weakly; notifyMarkerReady adds nothing once the presenter is gone.
         */
        private WeakReference<CampusMapPresenter> presenterRef;
        private int minHeight, minWidth, avatarSize;
        private int paddingLarge, paddingExtra;
        private NinePatchDrawable background;
        private Rect paddingRect = new Rect(), srcRect, avatarDest;
        private Paint paint;
        private int canvasWidth, canvasHeight;

        /**
         * Precomputes the bubble layout from resources. For example, with avatarSize 40,
         * nine-patch padding 5 on every side and paddingExtra 4, the canvas is 40+5+5+8 = 58 wide
         * and 40+5+5+4 = 54 tall, and the avatar goes into (9, 9, 49, 49). Throws
         * IllegalArgumentException when the item is null or its key is empty.
         */
        public MarkerIconTarget(CampusMapPresenter presenter, ClusterItem item) throws IllegalArgumentException {
            if (item == null || TextUtils.isEmpty(item.getKey())) {
                throw new IllegalArgumentException("object mark can not be null!");
            }
            presenterRef = new WeakReference<CampusMapPresenter>(presenter);
            Resources resources = presenter.getContext().getResources();
            minHeight = resources.getDimensionPixelSize(R.dimen.min_image_height);
            minWidth = resources.getDimensionPixelSize(R.dimen.min_image_height);
            avatarSize = resources.getDimensionPixelSize(R.dimen.campus_avatar_size);
            paddingExtra = resources.getDimensionPixelSize(R.dimen.padding_extra);
            paddingLarge = resources.getDimensionPixelSize(R.dimen.padding_large);
            background = (NinePatchDrawable) resources.getDrawable(R.drawable.bg_popup_loc);
            // The nine-patch padding decides where the avatar sits inside the bubble.
            background.getPadding(paddingRect);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setColor(Color.WHITE);
            paint.setTextSize(CommonTextUtils.dpToPx(presenter.getContext(), 8));
            canvasWidth = avatarSize + paddingRect.left + paddingRect.right + 2 * paddingExtra;
            canvasHeight = avatarSize + paddingRect.top + paddingRect.bottom + paddingExtra;
            avatarDest = new Rect(paddingRect.left + paddingExtra, paddingRect.top + paddingExtra,
                    paddingRect.left + avatarSize + paddingExtra,
                    paddingRect.top + avatarSize + paddingExtra);
            updateItem(item);
        }

        private Bitmap drawAvatarBitmap(Bitmap avatar) {
            // Makes a new bitmap on each call; the caller must already have set srcRect.
            Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            // The bubble is inset by paddingExtra on the left, top and right but reaches the
            // bottom edge.
            background.setBounds(paddingExtra, paddingExtra, canvasWidth - paddingExtra, canvasHeight);
            background.draw(canvas);

            if (avatar != null) {
                canvas.drawBitmap(avatar, srcRect, avatarDest, paint);
            }
            // Only clusters of two or more get a badge: a corner drawable, paddingLarge square, at
            // the top right with the count inside it.
            if (item.getClusterCount() > 1) {
                Drawable d = LoochaApplication.getInstance().getResources().getDrawable(R.drawable.bg_circle_corner_right);
                d.setBounds(canvasWidth - paddingLarge, 0, canvasWidth, paddingLarge);
                d.draw(canvas);
                String text = String.valueOf(item.getClusterCount());
                Rect bounds = new Rect();
                paint.getTextBounds(text, 0, text.length(), bounds);
                float height = bounds.height();
                float width = bounds.width();
                // x centres the text in the badge using the integer half of paddingLarge, less 2.
                // y subtracts bounds.top, which is negative for glyphs above the baseline; e.g.
                // paddingLarge 20 with text height 10 and top -10 gives y = (20-10)/2 + 10 = 15.
                canvas.drawText(text, canvasWidth - paddingLarge / 2 - width / 2 - 2, (paddingLarge - height) / 2 - bounds.top, paint);
            }
            return output;
        }

        /**
         * Clears the ready flag and recycles the current icon so a reload starts from nothing.
         */
        private void resetState() {
            markerReady = false;
            if (icon != null) {
                icon.recycle();
                icon = null;
            }
        }

        /**
         * Called when the cache drops this target. Afterwards item is null, so load and any
         * pending draw do nothing.
         */
        public void release() {
            if (item != null) {
                item.clearChildren();
                item = null;
            }
            background.setCallback(null);
            resetState();
        }

        /**
         * Swaps in the new item only when hasSameName reports a difference, and returns whether it
         * did; an item with the same name keeps the old instance.
         */
        public boolean updateItem(ClusterItem beanItem) {
            boolean itemChanged = false;
            if (!beanItem.hasSameName(item)) {
                item = beanItem;
                itemChanged = true;
            }
            return itemChanged;
        }

        /**
         * Only expanded items load: an item with no name goes straight to the count image,
         * otherwise the avatar URL is fetched. notifyMarkerReady is called right away, and the
         * drawn icon adds the marker whenever it arrives.
         */
        public void load() {
            resetState();
            if (item != null && item.isExpanded()) {
                if (TextUtils.isEmpty(item.getName())) {
                    loadFallbackIcon(null);
                } else {
                    loadAvatar();
                }
                notifyMarkerReady();
            }
        }

        /**
         * Adds the marker only if an icon already exists and the presenter is still alive;
         * otherwise the later draw calls this again.
         */
        public void notifyMarkerReady() {
            markerReady = true;
            if (icon != null && presenterRef != null && presenterRef.get() != null) {
                presenterRef.get().addMarker(item, icon);
            }
        }

        /**
         * Both onResourceReady and onLoadFailed below end in loadFallbackIcon.
         */
        protected void loadAvatar() {
            com.bumptech.glide.Glide.with(presenterRef.get().getContext())
                    .load(FileUtils.getDownloadUrl(item.getName())).asBitmap()
                    .transform(new jp.wasabeef.glide.transformations.RoundedCornersTransformation(presenterRef.get().getContext(), avatarSize, 0))
                    .into(MarkerIconTarget.this);
        }

        private void loadFallbackIcon(Bitmap icon) {
            // A loaded avatar is drawn as the marker's icon; without one, the item count's drawable
            // is loaded and drawn, when the count is non-zero.
            com.bumptech.glide.request.target.SimpleTarget<Bitmap> drawIcon = new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap fallback, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> anim) {
                                // The item check stops drawing for a target that was released
                                // while its load was pending.
                                if (fallback != null && !fallback.isRecycled() && item != null) {
                                    // Centred square crop: for a 200x100 bitmap, w = 100, h = 50
                                    // and size = 50, so srcRect is (50, 0, 150, 100).
                                    int w = fallback.getWidth() / 2;
                                    int h = fallback.getHeight() / 2;
                                    int size = Math.min(w, h);
                                    srcRect = new Rect(w - size, h - size, w + size, h + size);

                                    Bitmap target = drawAvatarBitmap(fallback);
                                    MarkerIconTarget.this.icon = BitmapDescriptorFactory.fromBitmap(target);
                                    // If load has already passed notifyMarkerReady, the marker is
                                    // added now; otherwise load's own call adds it.
                                    if (markerReady) {
                                        notifyMarkerReady();
                                    }
                                }
                            }
                        };
            // A bitmap that is passed in is drawn at once. Without one, Glide loads the Integer
            // value of the item count, and a zero count leaves the target without an icon.
            if (item != null && icon != null) {
                drawIcon.onResourceReady(icon, null);
            } else if (item != null && item.getItemCount() != 0) {
                com.bumptech.glide.Glide.with(presenterRef.get().getContext()).
                        load(Integer.valueOf(item.getItemCount())).asBitmap()
                        .transform(new jp.wasabeef.glide.transformations.RoundedCornersTransformation(presenterRef.get().getContext(), avatarSize, 0))
                        .into(drawIcon);
            }
        }

        @Override
        public void onResourceReady(Bitmap avatar, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> anim) {
            loadFallbackIcon(avatar);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            loadFallbackIcon(null);
        }
    }

    /**
     * Clusters the targets through loadInBackground and hands the list to applyMarkers from
     * onLoadFinished.
     */
    static class MarkerClusterLoader extends PresenterDataLoader<List<MarkerIconTarget>, CampusMapPresenter> {
        private Collection<MarkerIconTarget> markers;
        /**
         * Threshold in screen pixels; setEnabled passes avatarSize.
         */
        private int clusterDistance;
        /**
         * Becomes applyMarkers' autoScroll flag, which decides whether all overlays are cleared.
         */
        private boolean clearFirst;

        public MarkerClusterLoader(Context context, CampusMapPresenter presenter, Collection<MarkerIconTarget> markers, int dis, boolean clearFirst) {
            super(context, presenter);
            this.markers = markers;
            clusterDistance = dis;
            this.clearFirst = clearFirst;
        }

        @Override
        public List<MarkerIconTarget> loadInBackground() {
            return computeClusters();
        }

        @Override
        public void onLoadFinished(Loader<List<MarkerIconTarget>> loader, List<MarkerIconTarget> data) {
            onMarkersLoaded(loader, data);
        }

        /**
         * Visits the targets in the snapshot's order and drops null entries. Every other target is
         * appended to the result, including those whose item was attached as a child of an earlier
         * one. A null or empty collection gives an empty list.
         */
        public List<MarkerIconTarget> computeClusters() {
            List<MarkerIconTarget> clusters = new ArrayList<>();
            if (markers != null && !markers.isEmpty()) {
                for (MarkerIconTarget marker : markers) {
                    if (marker != null) {
                        MarkerIconTarget cluster = mergeIntoCluster(clusters, marker);
                        clusters.add(cluster);
                    }
                }
            }
            return clusters;
        }

        /**
         * Attaches the target's item to the first earlier expanded item that is strictly closer
         * than clusterDistance on screen. With distance 40, an item 30 px away joins and one 45 px
         * away does not. The target itself is always returned unchanged.
         */
        private MarkerIconTarget mergeIntoCluster(List<MarkerIconTarget> clusters, MarkerIconTarget marker) {
            for (MarkerIconTarget cluster : clusters) {
                ClusterItem clusterItem = cluster != null ? cluster.item : null;
                ClusterItem markerItem = marker.item;
                if (clusterItem != null && markerItem != null && clusterItem.isExpanded()
                        && clusterItem.getScreenDistance(markerItem) < clusterDistance) {
                    clusterItem.addChild(markerItem);
                    break;
                }
            }
            return marker;
        }

        public void onMarkersLoaded(Loader<List<MarkerIconTarget>> loader, List<MarkerIconTarget> data) {
            // When the presenter is gone, the result is dropped.
            if (getPresenter() != null)
                getPresenter().applyMarkers(loader, data, clearFirst);
        }
    }

    /**
     * Rejects coordinates on or beyond the ±180/±90 bounds, and any point whose latitude and
     * longitude are both below 2. So (0, 0) and (-33.9, -70.6) fail, while (1.3, 103.8) passes
     * because its longitude is at least 2.
     */
    public static boolean isValidLatLng(double latitude, double longitude) {
        return longitude > -180 && longitude < 180 && latitude > -90 && latitude < 90
                && (latitude >= 2 || longitude >= 2);
    }
}
