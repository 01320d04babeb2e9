/*
 * Provides a button that opens a popup list of selectable items, each known by an integer id.
 * Construction reads XML attributes into fields, then builds the button, the popup window and its
 * list, in that order, because each step reads what the previous one set. The add methods route
 * through putItem, which keeps the ordered list and the id map in step, tells the adapter, and
 * lets refreshMenuButton choose how the button looks. A click does nothing with no items, reports
 * the only item directly when there is one, and otherwise opens the animated popup. A chosen item
 * is passed to a weakly held listener, and the popup then closes through animateDismiss.
 */
package com.teltano.loochadroid.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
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
 * Acts as its own click, item-click, dismiss and menu-dismiss listener, so every callback for the
 * button, list and popup comes back to this instance.
 */
public class PopupMenu extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, EmojiPopupWindow.MenuDismissListener {

    public TextImageView menuButton;
    private Context context;
    private AttributeSet attributes;
    private RelativeLayout itemsContainer;
    /**
     * Holds the item views in display order and is shared by reference with the adapter, so any
     * change must be followed by notifyDataSetChanged.
     */
    private List<View> items;
    /**
     * Maps each item id to its current view so that re-adding an id replaces the old view rather
     * than duplicating it.
     */
    private SparseArray<View> viewsById;
    private ItemAdapter adapter;
    EmojiPopupWindow popupWindow;
    ListView itemsList;

    /**
     * Held weakly, so the caller must keep its own strong reference; once the listener is
     * collected, selections are silently ignored.
     */
    WeakReference<OnItemSelectedListener> listenerRef;


    /**
     * Indexed by the integer value of the scale-type attribute, so the XML enum values must run
     * from 0 to 7 in this order; for example, 7 selects CENTER_INSIDE.
     */
    ImageView.ScaleType scaleTypes[] = new ImageView.ScaleType[]{ImageView.ScaleType.MATRIX, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_END, ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE};

    private int menuTextSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
    private float menuButtonTextSize = 13f;
    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * constructor's context here.
     */
    private int menuButtonTextColor = getContext().getResources().getColor(R.color.theme_color_text_title_bar);
    private int menuButtonTextStyle = Typeface.NORMAL;
    private float menuButtonImageWidth = -1f;
    private float menuButtonImageHeight = -1f;
    private ImageView.ScaleType menuButtonImageScaleType = ImageView.ScaleType.CENTER_INSIDE;
    private int menuButtonBackground = 0;
    private int menuButtonDrawableUp = R.drawable.ic_popup_menu_expand_new;
    private int menuButtonDrawableDown = R.drawable.ic_popup_menu_expand_new;

    /**
     * When cast to int, -2 equals LayoutParams.WRAP_CONTENT, so by default the list wraps its
     * content and items wrap their height.
     */
    private float itemWidth = -2f;
    private float itemHeight = -2f;
    private int itemTextSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
    private float itemTextSize = 13f;
    private int itemTextColor = Color.WHITE;
    private int itemTextStyle = Typeface.NORMAL;
    private int itemBackgroundImage = R.drawable.bg_popup_menu_item;
    private int itemBackgroundColor = Color.WHITE;

    /**
     * Extra pixels added to the list's top margin below the button, applied in updateListMargin.
     */
    private float itemListOffsetY = 0f;

    private boolean disabled = false;

    /**
     * Set by the most recent addStyledItem call; when true, a menu with a single item shows that
     * item's text on the button even if the item has a left icon.
     */
    protected boolean showIcon = false;

    public PopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PopupMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * readAttributes must run first because the create methods copy its fields into the views;
     * createPopupWindow must come before createListView because the list is looked up inside the
     * inflated container.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        this.attributes = attrs;
        readAttributes();
        createMenuButton();
        createPopupWindow();
        createListView();
    }

    private void readAttributes() {
        if (attributes != null) {
            // Only attributes actually present are visited through getIndexCount, so any attribute
            // not given in XML keeps its field default.
            TypedArray array = context.getApplicationContext().obtainStyledAttributes(attributes, R.styleable.popupMenu);
            int attrsCounts = array.getIndexCount();
            for (int i = 0; i < attrsCounts; i++) {
                int attr = array.getIndex(i);
                if (attr == R.styleable.popupMenu_menuButtonTextSize) {
                    // getDimension returns pixels already scaled from the XML unit, so the unit is
                    // switched to PX to prevent a second scaling.
                    menuTextSizeUnit = TypedValue.COMPLEX_UNIT_PX;
                    menuButtonTextSize = array.getDimension(attr, menuButtonTextSize);
                } else if (attr == R.styleable.popupMenu_menuButtonTextColor) {
                    menuButtonTextColor = array.getInteger(attr, menuButtonTextColor);
                } else if (attr == R.styleable.popupMenu_menuButtonTextStyle) {
                    menuButtonTextStyle = array.getInteger(attr, menuButtonTextStyle);
                } else if (attr == R.styleable.popupMenu_menuButtonImageWidth) {
                    menuButtonImageWidth = array.getDimension(attr, menuButtonImageWidth);
                } else if (attr == R.styleable.popupMenu_menuButtonImageHeight) {
                    menuButtonImageHeight = array.getDimension(attr, menuButtonImageHeight);
                } else if (attr == R.styleable.popupMenu_menuButtonImageScaleType) {
                    // The default 6 applies only if the attribute has no usable value; an index
                    // outside 0 to 7 throws ArrayIndexOutOfBoundsException.
                    int scaleTypeId = array.getInt(attr, 6);
                    menuButtonImageScaleType = scaleTypes[scaleTypeId];
                } else if (attr == R.styleable.popupMenu_menuButtonBackground) {
                    menuButtonBackground = array.getResourceId(attr, menuButtonBackground);
                } else if (attr == R.styleable.popupMenu_menuButtonDrawableUp) {
                    menuButtonDrawableUp = array.getResourceId(attr, menuButtonDrawableUp);
                } else if (attr == R.styleable.popupMenu_menuButtonDrawableDown) {
                    menuButtonDrawableDown = array.getResourceId(attr, menuButtonDrawableDown);
                } else if (attr == R.styleable.popupMenu_itemTextSize) {
                    itemTextSizeUnit = TypedValue.COMPLEX_UNIT_PX;
                    itemTextSize = array.getDimension(attr, itemTextSize);
                } else if (attr == R.styleable.popupMenu_ppm_itemTextColor) {
                    itemTextColor = array.getInteger(attr, itemTextColor);
                } else if (attr == R.styleable.popupMenu_itemTextStyle) {
                    itemTextStyle = array.getInteger(attr, menuButtonTextStyle);
                } else if (attr == R.styleable.popupMenu_itemWidth) {
                    itemWidth = array.getDimension(attr, itemWidth);
                } else if (attr == R.styleable.popupMenu_itemHeight) {
                    itemHeight = array.getDimension(attr, itemHeight);
                } else if (attr == R.styleable.popupMenu_itemBackgroundImage) {
                    itemBackgroundImage = array.getResourceId(attr, itemBackgroundImage);
                } else if (attr == R.styleable.popupMenu_itemBackgroundColor) {
                    itemBackgroundColor = array.getColor(attr, itemBackgroundColor);
                } else if (attr == R.styleable.popupMenu_itemListOffsetY) {
                    itemListOffsetY = array.getDimension(attr, itemListOffsetY);
                }
            }
            // The TypedArray is recycled once every index has been read, and must not be used
            // after this.
            array.recycle();
        }
    }

    /**
     * Applies at once, unlike the item setters, because the button already exists by the time any
     * public setter can be called.
     */
    public void setMenuButtonTextSizeInPx(float px) {
        menuTextSizeUnit = TypedValue.COMPLEX_UNIT_PX;
        menuButtonTextSize = px;
        menuButton.setTextSize(menuTextSizeUnit, menuButtonTextSize);
    }

    public void setMenuButtonTextSizeInSp(float sp) {
        menuTextSizeUnit = TypedValue.COMPLEX_UNIT_SP;
        menuButtonTextSize = sp;
        menuButton.setTextSize(menuTextSizeUnit, menuButtonTextSize);
    }

    public void setMenuButtonTextColor(int color) {
        menuButtonTextColor = color;
        if (menuButton != null) {
            menuButton.setTextColor(menuButtonTextColor);
        }
    }

    public void setMenuButtonTextStyle(int style) {
        menuButtonTextStyle = style;
        menuButton.setTextStyle(menuButtonTextStyle);
    }

    /**
     * Only stores the width; the button receives it the next time setMenuButtonImageHeight calls
     * setImageSize with both values.
     */
    public void setMenuButtonImageWidth(float width) {
        menuButtonImageWidth = width;
    }

    public void setMenuButtonImageHeight(float height) {
        menuButtonImageHeight = height;
        menuButton.setImageSize(menuButtonImageWidth, menuButtonImageHeight);
    }

    public void setMenuButtonImageScaleType(ImageView.ScaleType scaleType) {
        menuButtonImageScaleType = scaleType;
        menuButton.setImageScaleType(menuButtonImageScaleType);
    }

    public void setMenuButtonBackground(int resid) {
        menuButtonBackground = resid;
        menuButton.setBackground(menuButtonBackground);
    }

    /**
     * Stored only; onClick, onDismiss and refreshMenuButton read it the next time they set the
     * button image.
     */
    public void setMenuButtonDrawableUp(int drawableId) {
        menuButtonDrawableUp = drawableId;
    }

    public void setMenuButtonDrawableDown(int drawableId) {
        menuButtonDrawableDown = drawableId;
    }

    /**
     * The list width is copied from this field only once, in createListView, so a later call does
     * not resize the list.
     */
    public void setItemWidth(float width) {
        itemWidth = width;
    }

    /**
     * getNewDefaultItem reads the item fields, so this and the item setters below change only
     * items added afterwards.
     */
    public void setItemHeight(float height) {
        itemHeight = height;
    }

    public void setItemTextSizeInPx(float px) {
        itemTextSizeUnit = TypedValue.COMPLEX_UNIT_PX;
        itemTextSize = px;
    }

    public void setItemTextSizeInSp(float sp) {
        itemTextSizeUnit = TypedValue.COMPLEX_UNIT_SP;
        itemTextSize = sp;
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
    }

    public void setItemTextStyle(int style) {
        itemTextStyle = style;
    }

    public void setItemBackgroundImage(int resid) {
        itemBackgroundImage = resid;
    }

    public void setItemBackgroundColor(int color) {
        itemBackgroundColor = color;
    }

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

    public int getItemTextSizeUnit() {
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

    private void createMenuButton() {
        // The button is created from code with no attribute set; all of its styling comes from
        // this class's fields just below.
        menuButton = new TextImageView(context.getApplicationContext(), null);
        menuButton.setOnClickListener(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(menuButton, params);
        menuButton.setTextSize(menuTextSizeUnit, menuButtonTextSize);
        menuButton.setTextColor(menuButtonTextColor);
        menuButton.setTextStyle(menuButtonTextStyle);
        menuButton.setImageSize(menuButtonImageWidth, menuButtonImageHeight);
        menuButton.setImageScaleType(menuButtonImageScaleType);
        menuButton.setBackground(menuButtonBackground);
    }

    private void createPopupWindow() {
        // Inflated with a null parent, so the container's own layout params are not applied until
        // the popup window hosts it.
        itemsContainer = (RelativeLayout) LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.layout_popup_menu_items, null);
        popupWindow = new EmojiPopupWindow(itemsContainer);
        popupWindow.setOnDismissListener(this);
        popupWindow.setMenuDismissListener(this);
    }

    private void createListView() {
        items = new LinkedList<View>();
        viewsById = new SparseArray<View>();
        adapter = new ItemAdapter(items);
        itemsList = (ListView) itemsContainer.findViewById(R.id.list);
        itemsList.setAdapter(adapter);
        // The cast requires the list's parent in the inflated layout to be a RelativeLayout;
        // otherwise it throws ClassCastException.
        LayoutParams layoutParams = (LayoutParams) itemsList.getLayoutParams();
        layoutParams.width = (int) itemWidth;
        itemsList.setLayoutParams(layoutParams);
        itemsList.setDivider(getResources().getDrawable(R.drawable.bg_poplist_divider));
        itemsList.setDividerHeight(1);
    }

    @Override
    public void onClick(View v) {
        // setDisable blocks only this button click; clicks on an already open list are still
        // delivered through onItemClick.
        if (!disabled) {
            if (items.isEmpty()) {
                return;
            } else if (1 == items.size()) {
                if (listenerRef != null) {
                    OnItemSelectedListener listener = listenerRef.get();
                    if (listener != null) {
                        try {
                            listener.onItemSelected(items.get(0).getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // The margin is recomputed on every open so the list sits just below the button's
                // current position, even after layout changes.
                updateListMargin();
                popupWindow.showAtLocation(menuButton, Gravity.CENTER, 0, 0);
                // The list grows from 0 to full size around a pivot at 90% of its width and at its
                // top edge, so it appears to unfold from near the top-right corner.
                ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF, 0f);
                animation.setDuration(100);
                itemsList.startAnimation(animation);
                // The button shows the down drawable while the popup is open; onDismiss restores
                // the up drawable.
                menuButton.setImage(menuButtonDrawableDown);
            }
        }
    }

    /**
     * Computes a top margin that puts the list just under this view, for example y 200, height 48,
     * status bar 24, offset 0 gives 200 + 48 - 24 + 0 = 224 pixels.
     */
    private void updateListMargin() {
        int[] locations = new int[2];
        this.getLocationInWindow(locations);
        // getLocationInWindow fills index 0 with x and index 1 with y, so despite its name this
        // variable holds the vertical position.
        float buttonX = locations[1];
        float buttonHeight = getHeight();
        LayoutParams layoutParams = (LayoutParams) itemsList.getLayoutParams();
        layoutParams.setMargins(0, (int) (buttonX + buttonHeight - getStatusBarHeight() + itemListOffsetY), 0, 0);
    }

    /**
     * Returns the top of the visible display frame, used as the status bar height; the context
     * must be an Activity or the cast throws ClassCastException.
     */
    private int getStatusBarHeight() {
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    public void setPopupMenuOnItemClickListener(OnItemSelectedListener listener) {
        listenerRef = new WeakReference<OnItemSelectedListener>(listener);
        // The list's item-click listener is attached only here, so list taps have no effect until
        // a listener is set.
        itemsList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listenerRef != null) {
            OnItemSelectedListener listener = listenerRef.get();
            if (listener != null) {
                // The item view's id is the id passed to the add method, so the caller receives
                // its own id rather than the list position.
                listener.onItemSelected(view.getId());
                // The popup closes only when a live listener exists; otherwise the tap leaves it
                // open.
                animateDismiss();
            }
        }
    }

    /**
     * Also invoked through the menu-dismiss listener interface by the popup window, and by
     * refreshMenuButton when the item count falls to one or zero.
     */
    @Override
    public void animateDismiss() {
        // Reverses the opening animation around the same pivot, so the list shrinks back toward
        // where it grew from.
        ScaleAnimation animation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                // dismiss is posted to run after the animation callback returns, rather than
                // removing the window while that callback is still running.
                itemsList.post(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                });
            }
        });
        itemsList.startAnimation(animation);
    }

    /**
     * Runs however the popup closed; with no items left, the button stays hidden, so the image is
     * left unchanged.
     */
    @Override
    public void onDismiss() {
        if (items.size() != 0) {
            menuButton.setImage(menuButtonDrawableUp);
        }
    }

    /**
     * Adding an id that already exists replaces that item in place; see putItem.
     */
    public void addTextItem(int id, String text) {
        TextView textView = getNewDefaultItem();
        textView.setId(id);
        textView.setText(text);
        putItem(id, textView);
    }


    public void addIconTextItem(int id, String text, int resIconLeft, int resIconRight) {
        TextView textView = getNewDefaultItem();
        textView.setId(id);
        textView.setText(text);
        // Drawables are given as resource ids, where 0 means no icon on that side; a non-zero left
        // icon makes a lone item show as that icon on the button, unless showIcon is set.
        textView.setCompoundDrawablesWithIntrinsicBounds(resIconLeft, 0, resIconRight, 0);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        putItem(id, textView);
    }

    public void addStyledItem(int id, String text, int resIconLeft, int resIconRight, int textColor, boolean isModerator) {
        // Setting showIcon here affects the whole menu, not just this item, and is read by every
        // later refreshMenuButton call.
        showIcon = isModerator;
        TextView textView = getNewDefaultItem();
        textView.setId(id);
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setCompoundDrawablesWithIntrinsicBounds(resIconLeft, 0, resIconRight, 0);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        putItem(id, textView);
    }

    public void removeItem(int id) {
        View view = viewsById.get(id);
        if (view != null) {
            // The view is removed from the ordered list before the map entry is removed; both must
            // change together so that getItemCount and the visible list agree.
            items.remove(view);
            adapter.notifyDataSetChanged();
            viewsById.remove(id);
            refreshMenuButton();
        }
    }

    public void clearItems() {
        items.clear();
        adapter.notifyDataSetChanged();
        viewsById.clear();
        refreshMenuButton();
    }

    /**
     * Rule for the button: no items hides it, one item shows that item's text or left icon, and
     * two or more show the expand drawable.
     */
    private void refreshMenuButton() {
        int itemsSize = items.size();
        // A popup that is open while the count falls to one or zero is closed with animation,
        // since one item is handled by a direct click and none by nothing.
        if (itemsSize == 0 || 1 == itemsSize) {
            if (popupWindow.isShowing()) {
                animateDismiss();
            }
        }
        if (itemsSize == 0) {
            menuButton.setVisibility(GONE);
        } else {
            menuButton.setVisibility(VISIBLE);
            if (1 == itemsSize) {
                try {
                    View view = items.get(0);
                    if (view != null) {
                        Drawable[] drawables = ((TextView) view).getCompoundDrawables();
                        // Text is shown when showIcon is set or the item has no left icon;
                        // otherwise the left icon, drawables[0], becomes the button image.
                        if (showIcon || drawables[0] == null) {
                            CharSequence text = ((TextView) view).getText();
                            if (text != null) {
                                menuButton.setText(text.toString());
                                int color = ((TextView) view).getCurrentTextColor();
                                // A text color of 0 (fully transparent) falls back to the
                                // configured button color, so the button text never becomes
                                // invisible this way.
                                if (color != 0)
                                    menuButton.setTextColor(color);
                                else
                                    menuButton.setTextColor(menuButtonTextColor);
                            } else
                                menuButton.setText("");
                        } else
                            menuButton.setImage(drawables[0]);
                    }
                } catch (Exception e) {
                    // Covers failures such as an item view that is not a TextView, leaving the
                    // button as it was.
                    e.printStackTrace();
                }
            } else {
                menuButton.setImage(menuButtonDrawableUp);
            }
        }
    }

    private TextView getNewDefaultItem() {
        TextView textView = new TextView(context.getApplicationContext());
        textView.setTextSize(itemTextSizeUnit, itemTextSize);
        textView.setTextColor(itemTextColor);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setTypeface(Typeface.defaultFromStyle(itemTextStyle));
        // AbsListView.LayoutParams is used because ListView requires its children to carry list
        // layout params; the height comes from itemHeight, so -2 wraps content.
        textView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) itemHeight));
        // A background image id of 0 means no image, in which case the solid background color is
        // used instead.
        if (itemBackgroundImage == 0) {
            textView.setBackgroundColor(itemBackgroundColor);
        } else {
            textView.setBackgroundResource(itemBackgroundImage);
        }
        int verticalPadding = textView.getPaddingTop();
        int horizontalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.menu_item_padding_left);
        int verticalPadding2 = textView.getPaddingBottom();
        // Both the left and the right padding use the menu_item_padding_left dimension, while the
        // top and bottom keep the TextView's default padding.
        textView.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.menu_item_padding_left), verticalPadding, horizontalPadding, verticalPadding2);
        textView.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelOffset(R.dimen.menu_item_drawable_padding));
        return textView;
    }

    private void putItem(int id, View item) {
        // Replacing keeps position: with items [A(1), B(2)], putting a new view C with id 1 yields
        // [C, B], not [B, C].
        View viewToRemove = viewsById.get(id);
        viewsById.put(id, item);
        if (viewToRemove == null) {
            items.add(item);
        } else {
            int positionToRemove = items.indexOf(viewToRemove);
            items.remove(positionToRemove);
            items.add(positionToRemove, item);
        }
        // The adapter is notified before the button is refreshed, so the list and the button
        // reflect the same set of items.
        adapter.notifyDataSetChanged();
        refreshMenuButton();
    }

    /**
     * Counted from the id map, which putItem, removeItem and clearItems keep the same size as the
     * ordered list.
     */
    public int getItemCount() {
        return viewsById.size();
    }

    /**
     * Each row is the exact view that was added; getView ignores convertView, so a view can appear
     * only once and rows are never recycled.
     */
    static class ItemAdapter extends BaseAdapter {

        private List<View> items;

        private ItemAdapter(List<View> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than the view; callers receive ids from
            // onItemSelected instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return items.get(position);
        }
    }

    public interface OnItemSelectedListener {
        /**
         * Receives the id given when the item was added, either from a list tap or from the button
         * itself when the menu holds a single item.
         */
        public void onItemSelected(int id);
    }

    /**
     * While disabled, button clicks do nothing, but items can still be added and removed and the
     * button still updates.
     */
    public void setDisable(boolean disabled) {
        this.disabled = disabled;
    }
}
