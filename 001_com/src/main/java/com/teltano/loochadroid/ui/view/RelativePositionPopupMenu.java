/*
 * Builds a popup menu owned by a RelativeLayout. Construction reads XML attributes into fields,
 * inflates the menu layout into an EmojiPopupWindow, and binds a ListView to an adapter over a
 * list of item views. The client passes a trigger view to setButton; clicking it sets the list's
 * top margin so the list sits below that view, shows the popup and reports onMenuOpened. Item
 * clicks go to the listener from setOnMenuItemClickListener, which is held weakly, and then close
 * the popup.
 */
package com.teltano.loochadroid.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.R;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * RelativePositionPopupMenu shows a popup menu whose list is positioned below the view set as its button.
 * Note: For this to work properly, you need to insure that the view used to specify the coordinates is
 * not removed from the view tree i.e. it must always be inflated.
 */

public class RelativePositionPopupMenu extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener{

    /**
     * Horizontal placement of the list inside the popup content, applied through setListGravity.
     */
    public enum ListGravity {CENTER , LEFT , RIGHT}

    // scale type of menu button image
    ImageView.ScaleType[] scaleTypes = {ImageView.ScaleType.MATRIX, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END, ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE};

    // Menu attributes
    //Font size in dip
    private int menuButtonTextSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
    /**
     * The size is kept together with its unit in menuButtonTextSizeUnit; sizes from XML switch
     * that unit to pixels.
     */
    private float menuButtonTextSize = 16;
    private int menuButtonTextColor = Color.WHITE;
    private int menuButtonTextStyle = Typeface.NORMAL;
    /**
     * The image size fields hold either pixels or the negative LayoutParams constants MATCH_PARENT
     * (-1) and WRAP_CONTENT (-2).
     */
    private float menuButtonImageWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private float menuButtonImageHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private ImageView.ScaleType menuButtonImageScaleType = ImageView.ScaleType.CENTER_INSIDE;
    private int menuButtonBackground = 0;
    private int menuButtonDrawableUp = R.drawable.ic_arrow_up;
    private int menuButtonDrawableDown = R.drawable.ic_arrow_down;

    // Item attributes
    //Font size in dip
    private int itemTextSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
    /**
     * itemWidth and itemHeight are cast back to int when used, so WRAP_CONTENT stays -2 and keeps
     * its meaning, while a pixel value such as 180.6 is cut to 180.
     */
    private float itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private float itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private float itemTextSize = 16;
    private int itemTextColor = Color.WHITE;
    private int itemTextStyle = Typeface.NORMAL;
    private int itemBackgroundImage = R.drawable.bg_trans_black;
    private int itemBackgroundColor = Color.WHITE;
    // Menu Views and Items
    private ListView listView;
    private RelativeLayout contentView;
    private View button;
    /**
     * Wraps contentView, which is inflated once per menu and reused for every showing.
     */
    private EmojiPopupWindow popupWindow;
    private SparseArray<View> itemViews;

    /**
     * Used for inflation and by getStatusBarHeight, which casts it to Activity, so the menu must
     * be built with an Activity context.
     */
    private Context context;
    private AttributeSet attrs;
    private ItemAdapter adapter;
    /**
     * Extra vertical offset in pixels, added to the list's top margin below the button.
     */
    private float listOffsetY = 0;
    /**
     * Held weakly, so the client must keep its own strong reference to the listener. Once the
     * listener is collected, item clicks and onMenuOpened are dropped and a selection no longer
     * closes the popup.
     */
    WeakReference<OnMenuItemClickListener> listener;

    /**
     * The adapter holds this same list object and returns each stored view as its row, in list
     * order.
     */
    private List<View> items;

    public RelativePositionPopupMenu(Context context) {
        super(context);
        init(context, null);
    }

    public RelativePositionPopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RelativePositionPopupMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Attributes must be read before setupList, because setupList applies itemWidth to the list.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        this.attrs = attrs;
        readAttributes();
        createMenu();
        setupList();
    }

    public View getButton() {
        return button;
    }

    /**
     * A null argument is ignored and any earlier button is kept. The menu becomes the button's
     * click listener and replaces any listener the caller set there.
     */
    public void setButton(View button) {
        if (button != null) {
            this.button = button;
            this.button.setOnClickListener(this);
        }

    }

    public void setListGravity(ListGravity gravity) {
        // The cast assumes the list is a direct child of the RelativeLayout root of the inflated
        // menu layout.
        RelativeLayout.LayoutParams params = (LayoutParams) listView.getLayoutParams();
        // Rules are only ever added, so rules from earlier calls stay: LEFT followed by RIGHT
        // leaves both alignments set.
        switch (gravity) {
            case CENTER:
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
            case LEFT:
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case RIGHT:
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            default:
                break;
        }
        listView.setLayoutParams(params);
    }

    /**
     * Read the attributes used in the layout
     */
    private void readAttributes() {
        //Read attrs from layout
        if (attrs != null) {
            // Attributes are resolved through the application context, so theme lookups use the
            // application's theme rather than the Activity's.
            TypedArray  a = context.getApplicationContext().obtainStyledAttributes(attrs, R.styleable.popupMenu);
            final int n = a.getIndexCount();
            for (int i = 0; i < n; i++) {
                // attr is an index within R.styleable.popupMenu, so the constants below are
                // positions in that styleable, not attribute ids.
                int attr = a.getIndex(i);
                if (attr == 0) {
                    // getDimension already returns pixels: 16sp at a scaled density of 2 arrives
                    // as 32. The unit is switched to PX so the size is not scaled twice.
                    menuButtonTextSizeUnit = TypedValue.COMPLEX_UNIT_PX;
                    menuButtonTextSize = a.getDimension(attr, menuButtonTextSize);
                } else if (attr == 1) {
                    menuButtonTextColor = a.getInteger(attr, menuButtonTextColor);
                } else if (attr == 3) {
                    menuButtonTextStyle = a.getInteger(attr, menuButtonTextStyle);
                } else if (attr == 4) {
                    menuButtonImageWidth = a.getDimension(attr, menuButtonImageWidth);
                } else if (attr == 5) {
                    menuButtonImageHeight = a.getDimension(attr, menuButtonImageHeight);
                } else if (attr == 6) {
                    // The XML enum value is used directly as an index into scaleTypes and must be
                    // between 0 and 7; the default 6 selects CENTER_CROP.
                    int scaleTypeIndex = a.getInt(attr, 6);//Default is CENTER_CROP
                    menuButtonImageScaleType = scaleTypes[scaleTypeIndex];
                } else if (attr == 7) {
                    menuButtonBackground = a.getResourceId(attr, menuButtonBackground);
                } else if (attr == 8) {
                    menuButtonDrawableUp = a.getResourceId(attr, menuButtonDrawableUp);
                } else if (attr == 9) {
                    menuButtonDrawableDown = a.getResourceId(attr, menuButtonDrawableDown);
                } else if (attr == 10) {
                    itemTextSizeUnit = TypedValue.COMPLEX_UNIT_PX;
                    itemTextSize = a.getDimension(attr, itemTextSize);
                } else if (attr == 11) {
                    itemTextColor = a.getInteger(attr, itemTextColor);
                } else if (attr == 12) {
                    itemTextStyle = a.getInteger(attr, menuButtonTextStyle);
                } else if (attr == 13) {
                    itemWidth = a.getDimension(attr, itemWidth);
                } else if (attr == 14) {
                    itemHeight = a.getDimension(attr, itemHeight);
                } else if (attr == 15) {
                    itemBackgroundImage = a.getResourceId(attr, itemBackgroundImage);
                } else if (attr == 16) {
                    itemBackgroundColor = a.getColor(attr, itemBackgroundColor);
                } else if (attr == 17){
                    listOffsetY = a.getDimension(attr, listOffsetY);
                }
            }
            // Returns the TypedArray to the framework's pool; it must not be read after this.
            a.recycle();
        }
    }
    /**
     * Setters invoked from the client for menu button attributes
     */
    public void setMenuButtonTextSizeInPx(float menuButtonTextSize) {
        // Size and unit are set together so the pair passed to TextView.setTextSize stays
        // consistent.
        this.menuButtonTextSizeUnit = TypedValue.COMPLEX_UNIT_PX;
        this.menuButtonTextSize = menuButtonTextSize;
    }
    public void setMenuButtonTextSizeInSp(float menuButtonTextSize){
        this.menuButtonTextSizeUnit = TypedValue.COMPLEX_UNIT_SP;
        this.menuButtonTextSize = menuButtonTextSize;
    }

    public void setMenuButtonTextColor(int menuButtonTextColor) {
        this.menuButtonTextColor = menuButtonTextColor;
    }

    public void setMenuButtonTextStyle(int menuButtonTextStyle) {
        this.menuButtonTextStyle = menuButtonTextStyle;
    }

    public void setMenuButtonImageWidth(float menuButtonImageWidth) {
        this.menuButtonImageWidth = menuButtonImageWidth;
    }

    public void setMenuButtonImageHeight(float menuButtonImageHeight) {
        this.menuButtonImageHeight = menuButtonImageHeight;
    }

    public void setMenuButtonImageScaleType(ImageView.ScaleType menuButtonImageScaleType) {
        this.menuButtonImageScaleType = menuButtonImageScaleType;
    }

    public void setMenuButtonBackground(int menuButtonBackground) {
        this.menuButtonBackground = menuButtonBackground;
    }

    public void setMenuButtonDrawableUp(int menuButtonDrawableUp) {
        this.menuButtonDrawableUp = menuButtonDrawableUp;
    }

    public void setMenuButtonDrawableDown(int menuButtonDrawableDown) {
        this.menuButtonDrawableDown = menuButtonDrawableDown;
    }

    /**
     * Setters invoked from the client for list of menu options
     */
    public void setItemWidth(float itemWidth) {
        // Width is applied to the list at once through updateListWidth. Height, text and
        // background settings are only read when an item view is built.
        this.itemWidth = itemWidth;
        updateListWidth();
    }
    public void setItemWidthInDip(float itemWidth) {
        // Converts dp to pixels, e.g. 120dp at density 1.5 becomes 180px.
        this.itemWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemWidth, getResources().getDisplayMetrics());
        updateListWidth();
    }

    public void setItemHeightInDip(float itemHeight) {
        // Stored in pixels and pushed to no view; it only affects item views built afterwards by
        // getNewDefaultItem.
        this.itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeight, getResources().getDisplayMetrics());

    }
    public void setItemHeight(float itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setItemTextSizeInPx(float itemTextSize) {
        this.itemTextSizeUnit = TypedValue.COMPLEX_UNIT_PX;
        this.itemTextSize = itemTextSize;
    }
    public void setItemTextSizeInSp(float itemTextSize){
        this.itemTextSizeUnit = TypedValue.COMPLEX_UNIT_SP;
        this.itemTextSize = itemTextSize;
    }

    public void setItemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
    }

    public void setItemTextStyle(int itemTextStyle) {
        this.itemTextStyle = itemTextStyle;
    }

    public void setItemBackgroundImage(int itemBackgroundImage) {
        this.itemBackgroundImage = itemBackgroundImage;
    }

    public void setItemBackgroundColor(int itemBackgroundColor) {
        this.itemBackgroundColor = itemBackgroundColor;
    }

    /**
     * Getters invoked from the client
     */
    public float getMenuButtonTextSize() {
        return menuButtonTextSize;
    }

    public int getMenuButtonTextColor() {
        return menuButtonTextColor;
    }

    public int getMenuButtonTextStyle() {
        return menuButtonTextStyle;
    }

    public float getMenuButtonImageWidth() {
        return menuButtonImageWidth;
    }

    public float getMenuButtonImageHeight() {
        return menuButtonImageHeight;
    }

    public ImageView.ScaleType getMenuButtonImageScaleType() {
        return menuButtonImageScaleType;
    }

    public int getMenuButtonBackground() {
        return menuButtonBackground;
    }

    public int getMenuButtonDrawableUp() {
        return menuButtonDrawableUp;
    }

    public int getMenuButtonDrawableDown() {
        return menuButtonDrawableDown;
    }

    public float getItemWidth() {
        return itemWidth;
    }

    public float getItemHeight() {
        return itemHeight;
    }

    public int getItemTextSizeUnit(){
        return itemTextSizeUnit;
    }

    public float getItemTextSize() {
        return itemTextSize;
    }

    public int getItemTextColor() {
        return itemTextColor;
    }

    public int getItemTextStyle() {
        return itemTextStyle;
    }

    public int getItemBackgroundImage() {
        return itemBackgroundImage;
    }

    public int getItemBackgroundColor() {
        return itemBackgroundColor;
    }

    /**
     * Create the popup menu
     */
    private void createMenu() {
        // Inflating with a null root drops the root's own layout attributes from XML. The layout
        // must have a RelativeLayout root that contains a ListView with id list.
        contentView = (RelativeLayout)LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.layout_title_menu_items, null);
        // Dismissal is reported back through onDismiss.
        popupWindow = new EmojiPopupWindow(contentView);
        popupWindow.setOnDismissListener(this);
    }

    /**
     * Setup the list to be added to the popup menu
     */
    private void setupList() {
        items = new LinkedList<>();
        itemViews = new SparseArray<>();
        adapter = new ItemAdapter(items);
        listView = (ListView)contentView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        // Padding is cleared so rows reach the list's edges.
        listView.setPadding(0, 0, 0, 0);

        LayoutParams params = (LayoutParams)listView.getLayoutParams();
        // Applies the same width rule as updateListWidth, once at construction.
        params.width = (int)itemWidth;
        listView.setLayoutParams(params);
    }

    private void updateListWidth() {
        LayoutParams params = (LayoutParams)listView.getLayoutParams();
        params.width = (int)itemWidth;
        listView.setLayoutParams(params);
    }

    /**
     *  Shows the menu list below the button
     */
    @Override
    public void onClick(View v) {
        // Nothing opens until a button is set and at least one item exists.
        if (button != null && items.size() > 0) {
            // The margin is recomputed on every click, so the list follows the button if it has
            // moved since the last showing.
            updateListMargin();
            // CENTER_HORIZONTAL with zero offsets centres the popup horizontally; the list's
            // vertical position comes from the margin set just above.
            popupWindow.showAtLocation(button, Gravity.CENTER_HORIZONTAL, 0, 0);

            if (listener != null) {
                OnMenuItemClickListener l = listener.get();
                if (l != null) {
                    l.onMenuOpened();
                }
            }
        }
    }

    private void updateListMargin() {
        final int[] LOC_REFRENCE = new int[2];
        // getLocationInWindow fills x at index 0 and y at index 1. Index 1 is read, so buttonLeft
        // holds the button's top edge in window coordinates.
        button.getLocationInWindow(LOC_REFRENCE);

        float buttonLeft = LOC_REFRENCE[1];
        float buttonHeight = button.getHeight();

        LayoutParams params = (LayoutParams)listView.getLayoutParams();
        // Top margin = button top + button height − status bar height + listOffsetY. A 48px button
        // at y = 120 with a 50px status bar and no offset gives 118.
        params.setMargins(0, (int)(buttonLeft + buttonHeight - getStatusBarHeight() + listOffsetY), 0, 0);
    }
    /*
    * We need to get the height of the status bar, so we get the rect of the visible window.
    * */
    private int getStatusBarHeight(){
        Rect r = new Rect();
        // This cast throws ClassCastException if the context is not an Activity.
        Window w = ((Activity)context).getWindow();
        // The visible display frame excludes system decorations, so its top equals the status
        // bar's height while the bar is shown.
        w.getDecorView().getWindowVisibleDisplayFrame(r);
        return r.top;
    }

    /**
     * Interface to be used by the client to trap the click events
     */
    public interface OnMenuItemClickListener {
        /**
         * Receives the clicked item view's id, not its position.
         */
        public void onItemSelected(int id);
        public void onMenuOpened();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        // Item clicks are wired up only here, so without a listener the list ignores taps; each
        // call replaces the previous listener.
        this.listener = new WeakReference<>(listener);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (listener != null) {
            OnMenuItemClickListener l1 = listener.get();
            if (l1 != null) {
                // The item view's id is passed on, so item views need distinct ids for the client
                // to tell them apart. The popup closes only if the listener is still alive.
                l1.onItemSelected(view.getId());
                popupWindow.dismiss();
            }
        }
    }

    @Override
    public void onDismiss() {

    }

    private TextView getNewDefaultItem() {
        // Styled from the item fields as they are now, so later changes to those fields do not
        // restyle items already built.
        TextView item = new TextView(context.getApplicationContext());
        item.setTextSize(itemTextSizeUnit, itemTextSize);
        item.setTextColor(itemTextColor);
        item.setGravity(Gravity.CENTER);
        item.setTypeface(Typeface.defaultFromStyle(itemTextStyle));
        // AbsListView.LayoutParams is needed because the view becomes a ListView row.
        AbsListView.LayoutParams listParams = new AbsListView.LayoutParams((int)itemWidth, (int)itemHeight);
        item.setLayoutParams(listParams);

        // A background image id of 0 means none, so the solid itemBackgroundColor is used instead.
        if (itemBackgroundImage == 0) {
            item.setBackgroundColor(itemBackgroundColor);
        } else {
            item.setBackgroundResource(itemBackgroundImage);
        }
        return item;
    }

    public int getItemCount() {
        return itemViews.size();
    }

    /**
     * Serves the shared item list without recycling views; getItem and getItemId both return the
     * position.
     */
    private static class ItemAdapter extends BaseAdapter {
        private List<View> items;

        private ItemAdapter (List<View> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored because each row is its own prebuilt view; reusing it would
            // swap item views between positions.
            return items.get(position);
        }
    }
}
