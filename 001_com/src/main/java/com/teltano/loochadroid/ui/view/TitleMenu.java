/*
 * Shows a centered title button that can open a popup of selectable items, laid out as a vertical
 * list or as a row of equal-width tabs depending on expandType. Construction reads XML attributes
 * into fields, then builds the button, the popup and the item containers in that order.
 * setTitleItems adds an item and records the title and subtitle to show when it is chosen. Tapping
 * the button positions and opens the popup; choosing an item consults a weakly held
 * TitleMenuListener, shrinks the items, dismisses the popup and updates the title. refreshTitle
 * recomputes the button's visibility, text, arrow and background from the title fields, item count
 * and disabled flag.
 */
package com.teltano.loochadroid.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TitleMenu extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener, EmojiPopupWindow.MenuDismissListener {

    /**
     * These values are compared with expandType from the XML expandType attribute. 0 shows items
     * in the ListView and 1 in the horizontal tab row. With any other value neither container's
     * visibility is changed and item views are added to neither.
     */
    public static class ExpandType {
        public static int TYPE_LIST = 0;
        public static int TYPE_TAB = 1;
    }

    public TitleMenuButton menuButton;
    /**
     * Holds itemsContainer; shown centered on the menu button in onClick and dismissed at the end
     * of animateDismiss.
     */
    EmojiPopupWindow popup;
    private RelativeLayout itemsContainer;
    ListView itemListView;
    LinearLayout tabListView;
    private ItemAdapter itemAdapter;
    /**
     * The same list object the ItemAdapter reads, so adding here and calling notifyDataSetChanged
     * updates the ListView; it is filled only in list mode.
     */
    private List<View> sourceItemViews;
    /**
     * One entry per item id in both modes; getItemCount reports its size.
     */
    private SparseArray<View> itemViewsById;
    private Map<Integer, CharSequence> itemTitles;
    /**
     * Title and subtitle per item id, put on the button when that item is chosen.
     */
    private Map<Integer, CharSequence> itemTextLeft;
    private Map<Integer, CharSequence> itemTextRight;
    private CharSequence titleText;
    public CharSequence titleLeft;
    public CharSequence titleRight;
    private int titleDrawableLeft, titleDrawableRight, titleImageResId;
    /**
     * A weak reference does not keep the listener alive; once it is collected, the callbacks are
     * skipped.
     */
    WeakReference<TitleMenuListener> listenerRef;

    private AttributeSet attributes;
    private Context context;
    /**
     * When true, tapping the button does not open the popup and refreshTitle keeps the plain
     * background.
     */
    private boolean disabled;

    public TitleMenu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    public TitleMenu(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context, attributeSet);
    }

    /**
     * Field initializers have already run here, so readAttributes overrides their defaults, and it
     * must come before the create methods, which copy fields into views. createPopup inflates
     * itemsContainer, which createItemList then searches for the list and tab views, so that order
     * is required too.
     */
    private void init(Context context, AttributeSet attributeSet) {
        this.context = context;
        this.attributes = attributeSet;
        readAttributes();
        createMenuButton();
        createPopup();
        createItemList();
    }

    //scale type of image
    ImageView.ScaleType[] scaleTypes = new ImageView.ScaleType[]{ImageView.ScaleType.MATRIX, ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE};

    /**
     * dimension for text of menu button
     */
    private int menuButtonTextSizeUnit = 1;
    /**
     * The unit paired with this size is 1, TypedValue.COMPLEX_UNIT_DIP, so button text starts at
     * 16dp; the px and sp setters swap the unit for 0 (COMPLEX_UNIT_PX) or COMPLEX_UNIT_SP.
     */
    private float menuButtonTextSize = 16;
    /**
     * Field initializers run after the RelativeLayout constructor returns and before init, so
     * resources are available here.
     */
    private int menuButtonTextColor = getResources().getColor(R.color.color_menu_button_text);
    private int menuButtonTextStyle = Typeface.NORMAL;

    /**
     * dimension for image of menu button
     */
    private float menuButtonImageWidth = -1;
    private float menuButtonImageHeight = -1;
    private ImageView.ScaleType menuButtonImageScaleType = ImageView.ScaleType.CENTER_INSIDE;

    /**
     * other parameters of menu button
     */
    private int menuButtonBackground = 0;
    /**
     * The down drawable is set while the popup is open (onClick) and the up one when items exist
     * and the popup is closed (refreshTitle, onDismiss); setter changes show at the next of those
     * calls.
     */
    private int menuButtonDrawableUp = R.drawable.icon_title_menu_arrow_up, menuButtonDrawableDown = R.drawable.icon_title_menu_arrow_down;

    /**
     * dimension for item views of popup
     */
    private float itemWidth = LayoutParams.WRAP_CONTENT;
    /**
     * WRAP_CONTENT is -2; sizes are kept as floats and cast to int when layout params are built,
     * so a fractional XML dimension is truncated.
     */
    private float itemHeight = LayoutParams.WRAP_CONTENT;

    /**
     * text properties for item views of popup
     */
    private int itemTextSizeUnit = 1;
    /**
     * Item text also starts at unit 1 (dip), so 14dp, and both text color and background color
     * start as opaque white until XML or setters change them.
     */
    private float itemTextSize = 14;
    private int itemTextColor = 0xffffffff;
    private int itemTextStyle = Typeface.NORMAL;

    /**
     * background properties for item views of popup
     */
    private int itemBackgroundImage = 0;
    private int itemBackgroundColor = 0xffffffff;

    /**
     * properties for item views of popup
     */
    private float itemListOffsetY = 0;
    /**
     * No setter changes this; it is fixed by XML before createItemList picks the container.
     */
    private int expandType = ExpandType.TYPE_LIST;

    public View getMenuBtn() {
        return menuButton;
    }

    /**
     * Sets text size in pixels for menu button text view
     */
    public void setMenuButtonTextSizeInPx(float textSizeInPx) {
        // The value is stored and also applied to the existing menu button.
        this.menuButtonTextSizeUnit = 0;
        this.menuButtonTextSize = textSizeInPx;
        menuButton.setTextSizeWithUnit(menuButtonTextSizeUnit, menuButtonTextSize);
    }

    /**
     * Sets text size in sp for menu button text view
     */
    public void setMenuButtonTextSizeInSp(float textSizeInSp) {
        this.menuButtonTextSizeUnit = TypedValue.COMPLEX_UNIT_SP;
        this.menuButtonTextSize = textSizeInSp;
        menuButton.setTextSizeWithUnit(menuButtonTextSizeUnit, menuButtonTextSize);
    }

    /**
     * Sets text color for menu button text view
     */
    public void setMenuButtonTextColor(int textColor) {
        this.menuButtonTextColor = textColor;
        menuButton.setTextColor(textColor);
    }

    /**
     * Sets text style for menu button text view
     */
    public void setMenuButtonTextStyle(int textStyle) {
        this.menuButtonTextStyle = textStyle;
        menuButton.setTextStyle(textStyle);
    }

    /**
     * Sets width for menu button image view
     */
    public void setMenuButtonImageWidth(float width) {
        this.menuButtonImageWidth = width;
    }

    /**
     * Sets height for menu button image view
     */
    public void setMenuButtonImageHeight(float height) {
        this.menuButtonImageHeight = height;
    }

    /**
     * Sets scaleType for menu button image view
     */
    public void setMenuButtonImageScaleType(ImageView.ScaleType scaleType) {
        this.menuButtonImageScaleType = scaleType;
    }

    /**
     * Sets background image for menu button parent view
     */
    public void setMenuButtonBackground(int menuButtonBackground) {
        // Only stored; it reaches the button when refreshTitle next applies the plain background.
        this.menuButtonBackground = menuButtonBackground;
    }

    /**
     * Sets resource id of drawable for title text view in upwards state
     */
    public void setMenuButtonDrawableUp(int menuButtonDrawableUp) {
        this.menuButtonDrawableUp = menuButtonDrawableUp;
    }

    /**
     * Sets resource id of drawable for title text view in downwards state
     */
    public void setMenuButtonDrawableDown(int menuButtonDrawableDown) {
        this.menuButtonDrawableDown = menuButtonDrawableDown;
    }

    /**
     * Sets width for item views of popup
     */
    public void setItemWidth(float width) {
        // The ListView's width is set once in createItemList, so a later call changes only the
        // layout params of items created afterward.
        this.itemWidth = width;
    }

    /**
     * Sets height for item views of popup
     */
    public void setItemHeight(float height) {
        this.itemHeight = height;
    }

    /**
     * Sets text size in pixels for item views of popup
     */
    public void setItemTextSizeInPx(float textSizeInPx) {
        this.itemTextSizeUnit = 0;
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX. As with the other item setters, only items built
        // by getNewDefaultItem after this call pick up the value.
        this.itemTextSize = textSizeInPx;
    }

    /**
     * Sets text size in sp for item views of popup
     */
    public void setItemTextSizeInSp(float textSizeInSp) {
        this.itemTextSizeUnit = TypedValue.COMPLEX_UNIT_SP;
        this.itemTextSize = textSizeInSp;
    }

    /**
     * Sets text color for item views of popup
     */
    public void setItemTextColor(int textColor) {
        this.itemTextColor = textColor;
    }

    /**
     * Sets text style for item views of popup
     */
    public void setItemTextStyle(int textStyle) {
        this.itemTextStyle = textStyle;
    }

    /**
     * Sets background image for item views of popup
     */
    public void setItemBackgroundImage(int itemBackgroundImage) {
        this.itemBackgroundImage = itemBackgroundImage;
    }

    /**
     * Sets background color for item views of popup
     */
    public void setItemBackgroundColor(int backgroundColor) {
        this.itemBackgroundColor = backgroundColor;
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

    /**
     * Gets background image for item views of popup
     */
    public int getItemBackgroundImage() {
        return itemBackgroundImage;
    }

    /**
     * Gets background color for item views of popup
     */
    public int getItemBackgroundColor() {
        return itemBackgroundColor;
    }

    /**
     * read popup menu attributes from xml
     */
    private void readAttributes() {
        if (attributes != null) {
            // Attributes are resolved with the application context's theme; getIndexCount and
            // getIndex visit only attributes present in XML, so absent ones keep their defaults.
            TypedArray a = context.getApplicationContext().obtainStyledAttributes(attributes, R.styleable.popupMenu);
            if (a != null) {
                final int count = a.getIndexCount();
                for (int i = 0; i < count; ++i) {
                    int attribute = a.getIndex(i);
                    if (attribute == R.styleable.popupMenu_menuButtonTextSize) {
                        // getDimension already returns pixels, so the unit becomes 0 (px) to avoid
                        // scaling the size twice.
                        menuButtonTextSizeUnit = 0;
                        menuButtonTextSize = a.getDimension(attribute, menuButtonTextSize);
                    } else if (attribute == R.styleable.popupMenu_menuButtonTextColor) {
                        menuButtonTextColor = a.getInteger(attribute, menuButtonTextColor);
                    } else if (attribute == R.styleable.popupMenu_menuButtonTextStyle) {
                        menuButtonTextStyle = a.getInteger(attribute, menuButtonTextStyle);
                    } else if (attribute == R.styleable.popupMenu_menuButtonImageWidth) {
                        menuButtonImageWidth = a.getDimension(attribute, menuButtonImageWidth);
                    } else if (attribute == R.styleable.popupMenu_menuButtonImageHeight) {
                        menuButtonImageHeight = a.getDimension(attribute, menuButtonImageHeight);
                    } else if (attribute == R.styleable.popupMenu_menuButtonImageScaleType) {
                        int scaleType = a.getInt(attribute, 6);
                        // The XML value indexes scaleTypes, from 0 for MATRIX to 7 for
                        // CENTER_INSIDE; the default 6 is CENTER_CROP, and a value outside 0..7
                        // throws ArrayIndexOutOfBoundsException.
                        menuButtonImageScaleType = scaleTypes[scaleType];
                    } else if (attribute == R.styleable.popupMenu_menuButtonBackground) {
                        menuButtonBackground = a.getResourceId(attribute, menuButtonBackground);
                    } else if (attribute == R.styleable.popupMenu_menuButtonDrawableUp) {
                        menuButtonDrawableUp = a.getResourceId(attribute, menuButtonDrawableUp);
                    } else if (attribute == R.styleable.popupMenu_menuButtonDrawableDown) {
                        menuButtonDrawableDown = a.getResourceId(attribute, menuButtonDrawableDown);
                    } else if (attribute == R.styleable.popupMenu_itemTextSize) {
                        itemTextSizeUnit = 0;
                        itemTextSize = a.getDimension(attribute, itemTextSize);
                    } else if (attribute == R.styleable.popupMenu_ppm_itemTextColor || attribute == R.styleable.popupMenu_itemTextColor) {
                        // Either attribute sets the item text color; if both are present, the one
                        // visited later wins.
                        itemTextColor = a.getInteger(attribute, itemTextColor);
                    } else if (attribute == R.styleable.popupMenu_itemTextStyle) {
                        itemTextStyle = a.getInteger(attribute, itemTextStyle);
                    } else if (attribute == R.styleable.popupMenu_itemWidth) {
                        itemWidth = a.getDimension(attribute, itemWidth);
                    } else if (attribute == R.styleable.popupMenu_itemHeight) {
                        itemHeight = a.getDimension(attribute, itemHeight);
                    } else if (attribute == R.styleable.popupMenu_itemBackgroundImage) {
                        itemBackgroundImage = a.getResourceId(attribute, itemBackgroundImage);
                    } else if (attribute == R.styleable.popupMenu_itemBackgroundColor) {
                        itemBackgroundColor = a.getColor(attribute, itemBackgroundColor);
                    } else if (attribute == R.styleable.popupMenu_itemListOffsetY) {
                        itemListOffsetY = a.getDimension(attribute, itemListOffsetY);
                    } else if (attribute == R.styleable.popupMenu_expandType) {
                        expandType = a.getInteger(attribute, expandType);
                    }
                }
                // recycle hands the TypedArray back, so it must not be read after this.
                a.recycle();
            }
        }
    }

    /**
     * initialize an instance of TitleMenuButton with or without parameters read from xml.
     */
    private void createMenuButton() {
        // The button is built in code with null attributes, so XML styling reaches it only through
        // the fields readAttributes filled in. Its id lets onClick tell it apart from tab items,
        // which share this click listener.
        menuButton = new TitleMenuButton(context.getApplicationContext(), null);
        menuButton.setId(R.id.title_menu);
        menuButton.setOnClickListener(this);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(menuButton, lp);
        menuButton.setTextSizeWithUnit(menuButtonTextSizeUnit, menuButtonTextSize);
        menuButton.setTextColor(menuButtonTextColor);
        menuButton.setTextStyle(menuButtonTextStyle);
        menuButton.setBackgroundResource(menuButtonBackground);
    }

    /**
     * initialize an instance of PopupWindow for popup menu with or without parameters read from xml.
     */
    private void createPopup() {
        // Inflated without a parent, so the root's own layout_ attributes are not applied; the
        // container becomes the popup's content.
        itemsContainer = (RelativeLayout) LayoutInflater.from(context.getApplicationContext())
                .inflate(R.layout.layout_title_menu_items, null);
        popup = new EmojiPopupWindow(itemsContainer);
        // This view is registered for both callbacks: onDismiss restores the arrow, and
        // animateDismiss is the MenuDismissListener method.
        popup.setOnDismissListener(this);
        popup.setMenuDismissListener(this);
    }

    /**
     * initialize item list and add to popup window.
     */
    private void createItemList() {
        sourceItemViews = new LinkedList<View>();
        itemViewsById = new SparseArray<View>();
        itemTitles = new HashMap<Integer, CharSequence>();
        itemTextLeft = new HashMap<Integer, CharSequence>();
        itemTextRight = new HashMap<Integer, CharSequence>();
        // The adapter stores this same list, so later changes to sourceItemViews show up after
        // notifyDataSetChanged.
        itemAdapter = new ItemAdapter(sourceItemViews);
        itemListView = (ListView) itemsContainer.findViewById(R.id.list);
        itemListView.setAdapter(itemAdapter);
        // The cast is to RelativeLayout.LayoutParams, so the list's parent in
        // layout_title_menu_items must be a RelativeLayout or a ClassCastException is thrown. The
        // width is set from itemWidth only here.
        LayoutParams listParams = (LayoutParams) itemListView.getLayoutParams();
        listParams.width = (int) itemWidth;
        itemListView.setLayoutParams(listParams);
        itemListView.setDivider(getResources().getDrawable(R.drawable.bg_poplist_divider));
        itemListView.setDividerHeight(1);
        tabListView = (LinearLayout) itemsContainer.findViewById(R.id.id_title_tab_style_list);
        // Only the container matching expandType is made visible; adjustPopupMargins tests that
        // visibility to choose which margins to set.
        if (ExpandType.TYPE_LIST == expandType) {
            itemListView.setVisibility(VISIBLE);
            tabListView.setVisibility(GONE);
        } else if (ExpandType.TYPE_TAB == expandType) {
            itemListView.setVisibility(GONE);
            tabListView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        // menuButton is null until createMenuButton runs, so a call before then is ignored;
        // touches are handled by the button, not by this layout.
        if (menuButton != null) {
            menuButton.setOnTouchListener(onTouchListener);
        }
    }

    @Override
    public void onClick(View view) {
        if (R.id.title_menu == view.getId()) {
            // The popup opens only with at least one item in either container and when not
            // disabled; the title click callback below fires on every tap either way.
            if ((sourceItemViews.size() > 0 || tabListView.getChildCount() > 0) && !disabled) {
                // Margins are recomputed just before showing so the items start below the title's
                // current position.
                adjustPopupMargins();
                menuButton.setExpandImage(menuButtonDrawableDown);
                popup.showAtLocation(menuButton, Gravity.CENTER, 0, 0);
                if (ExpandType.TYPE_LIST == expandType) {
                    // The list grows from zero in both axes about its top center over 180 ms; the
                    // tab row below grows only vertically.
                    final ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
                    scaleAnimation.setDuration(180);
                    itemListView.startAnimation(scaleAnimation);
                } else if (ExpandType.TYPE_TAB == expandType) {
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
                    scaleAnimation.setDuration(180);
                    tabListView.startAnimation(scaleAnimation);
                }
            }
            if (listenerRef != null) {
                TitleMenuListener l = listenerRef.get();
                if (l != null) {
                    try {
                        // Exceptions from the listener are caught and printed so a failing
                        // callback does not break the tap.
                        l.onTitleClick(view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Other clicks come from tab items, which getNewDefaultItem wires to this listener.
            onItemSelected(view);
        }
    }

    /**
     * Adjust popup window margins according to popup window state immediately before showing.
     */
    private void adjustPopupMargins() {
        int[] location = new int[2];
        getLocationInWindow(location);
        // location[1] is the view's y offset in the window, despite the variable name.
        float x = location[1];
        float height = this.getHeight();
        if (itemListView.getVisibility() == VISIBLE) {
            LayoutParams listParams = (LayoutParams) itemListView.getLayoutParams();
            // With the view at y 75, height 48, status bar 25 and offset 0, the list's top margin
            // is 98; tabs would get 123, since their margin does not subtract the status bar.
            listParams.setMargins(0, (int) (x + height - getStatusBarHeight() + itemListOffsetY), 0, 0);
        }
        if (tabListView.getVisibility() == VISIBLE) {
            LayoutParams listParams = (LayoutParams) tabListView.getLayoutParams();
            listParams.setMargins(0, (int) (x + height + itemListOffsetY), 0, 0);
        }
    }

    private int getStatusBarHeight() {
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * Sets title popup window menu items on item selected listener
     */
    public void setTitleMenuOnItemClickListener(TitleMenuListener l) {
        // Replaces any earlier listener, so the caller must keep its own strong reference. List
        // rows reach onItemSelected only after this call; tab items reach it through onClick
        // regardless.
        listenerRef = new WeakReference<TitleMenuListener>(l);
        itemListView.setOnItemClickListener(this);
    }

    /**
     * Do not call this method directly, this method is fired internally by popup menu items when they are selected.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemSelected(view);
    }

    /**
     * Do not call this method directly, this method is fired internally by popup menu items when they are selected.
     */
    public void onItemSelected(View view) {
        // Without a listener ever set, a selection neither dismisses the popup nor changes the
        // title. If the listener was collected, the popup stays open but the title still updates.
        if (listenerRef != null) {
            TitleMenuListener l = listenerRef.get();
            if (l != null) {
                // The listener is asked first; the popup is dismissed either way, and returning
                // true skips the title change.
                boolean intercept = l.shouldInterceptItemClick(view.getId());
                animateDismiss();
                if (intercept) {
                    return;
                }
            }
            // itemTitles is checked first; otherwise the item's stored title and subtitle are used
            // if either is non-blank. A title "A" with subtitle "" reaches setTitleAndSubtitle,
            // which falls back to setTitleText("A").
            if (!itemTitles.isEmpty() && !CommonTextUtils.isBlank(String.valueOf(itemTitles.get(view.getId())))) {
                setTitleText(itemTitles.get(view.getId()));
            } else if ((!itemTextLeft.isEmpty() && itemTextLeft.get(view.getId()) != null && !CommonTextUtils.isBlank(String.valueOf(itemTextLeft.get(view.getId())))) ||
                    !itemTextRight.isEmpty() && itemTextRight.get(view.getId()) != null && !CommonTextUtils.isBlank(String.valueOf(itemTextRight.get(view.getId())))) {
                setTitleAndSubtitle(itemTextLeft.get(view.getId()), itemTextRight.get(view.getId()));
            }
        }
    }

    @Override
    public void animateDismiss() {
        // Reverses the opening animation and dismisses only when the shrink ends; with any other
        // expandType nothing is animated or dismissed.
        if (ExpandType.TYPE_LIST == expandType) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
            scaleAnimation.setDuration(180);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Dismissal is posted to the view's queue so it runs after the animation
                    // callback returns, not inside it.
                    itemListView.post(new Runnable() {
                        @Override
                        public void run() {
                            popup.dismiss();
                        }
                    });
                }
            });
            itemListView.startAnimation(scaleAnimation);
        } else if (ExpandType.TYPE_TAB == expandType) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
            scaleAnimation.setDuration(180);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tabListView.post(new Runnable() {
                        @Override
                        public void run() {
                            popup.dismiss();
                        }
                    });

                }
            });
            tabListView.startAnimation(scaleAnimation);
        }
    }

    @Override
    public void onDismiss() {
        // Restores the up arrow whenever the popup reports a dismissal.
        menuButton.setExpandImage(menuButtonDrawableUp);
    }

    public void setTitleText(CharSequence newTitle) {
        // Clearing the left and right texts makes refreshTitle show this single title; the left
        // and right drawables are kept.
        titleText = newTitle;
        titleLeft = null;
        titleRight = null;
        refreshTitle();
    }

    public CharSequence getTitleText() {
        return titleText;
    }

    public void setTitleAndSubtitle(CharSequence newTitle, CharSequence subTitle) {
        // A null or blank subtitle falls back to a single title.
        if (subTitle == null || CommonTextUtils.isBlank(subTitle.toString())) {
            setTitleText(newTitle);
            return;
        }
        titleText = null;
        titleLeft = newTitle;
        titleRight = subTitle;
        refreshTitle();
    }

    public void setTitleWithIcons(CharSequence newTitle, int left, int right) {
        // These icons remain for later setTitleText calls until replaced here or cleared by
        // setTitleImage.
        titleText = newTitle;
        titleLeft = null;
        titleRight = null;
        titleDrawableLeft = left;
        titleDrawableRight = right;
        refreshTitle();
    }

    public void setTitleImage(int resId) {
        // Clears the text and icons but not titleLeft or titleRight; a nonzero id on its own keeps
        // the button visible in refreshTitle.
        titleImageResId = resId;
        titleText = null;
        titleDrawableLeft = 0;
        titleDrawableRight = 0;
        refreshTitle();
    }

    /**
     * Adds a popup item under the id: it shows text with the icon on its left and the badge on its
     * right (0 for none). Choosing it sets the title to title and subTitle.
     */
    public void setTitleItems(int id, CharSequence text, CharSequence title, CharSequence subTitle, int icon, int badge) {
        // Reusing an id replaces its stored texts and itemViewsById entry but adds a second view,
        // so getItemCount counts distinct ids. refreshTitle at the end gives the button its
        // expandable look once the first item exists.
        TextView item = getNewDefaultItem();
        item.setId(id);
        item.setText(text);
        item.setCompoundDrawablesWithIntrinsicBounds(icon, 0, badge, 0);
        itemViewsById.put(id, item);
        itemTextLeft.put(id, title);
        itemTextRight.put(id, subTitle);
        if (ExpandType.TYPE_LIST == expandType) {
            sourceItemViews.add(item);
            itemAdapter.notifyDataSetChanged();
        } else if (ExpandType.TYPE_TAB == expandType) {
            tabListView.addView(item);
        }
        refreshTitle();
    }

    public void clearItems() {
        // Views are removed from the container the mode uses; refreshTitle then switches the
        // button back to its non-expandable look.
        if (ExpandType.TYPE_LIST == expandType) {
            sourceItemViews.clear();
            itemAdapter.notifyDataSetChanged();
        } else if (ExpandType.TYPE_TAB == expandType) {
            tabListView.removeAllViews();
        }
        itemViewsById.clear();
        itemTitles.clear();
        itemTextLeft.clear();
        itemTextRight.clear();
        refreshTitle();
    }

    private void refreshTitle() {
        // The button is hidden when there is no text, no title pair and no image.
        if (TextUtils.isEmpty(titleText) && TextUtils.isEmpty(titleLeft) && TextUtils.isEmpty(titleRight) && titleImageResId == 0) {
            menuButton.setVisibility(View.GONE);
        } else {
            menuButton.setVisibility(View.VISIBLE);
            // && binds tighter than ||, so a single title or both halves of a pair are needed;
            // with only one half, or only an image, the button stays visible but its text is not
            // touched.
            if (!TextUtils.isEmpty(titleText) || !TextUtils.isEmpty(titleLeft) && !TextUtils.isEmpty(titleRight)) {
                // The pair takes precedence whenever both halves are non-null.
                if (titleLeft != null && titleRight != null) {
                    menuButton.setTitleAndSubtitle(titleLeft, titleRight, titleDrawableLeft, titleDrawableRight);
                } else {
                    menuButton.setTitle(titleText, titleDrawableLeft, titleDrawableRight);
                }
                // Without items the arrow is transparent, the button is not expandable and uses
                // the plain background; with items it gets the up arrow and bg_trans_black unless
                // disabled.
                if (sourceItemViews.size() <= 0 && tabListView.getChildCount() <= 0) {
                    menuButton.setExpandImage(R.drawable.transparent);
                    menuButton.setExpandable(false);
                    menuButton.setBackgroundResource(menuButtonBackground);
                } else {
                    menuButton.setExpandImage(menuButtonDrawableUp);
                    if (disabled) {
                        menuButton.setBackgroundResource(menuButtonBackground);
                    } else {
                        menuButton.setBackgroundResource(R.drawable.bg_trans_black);
                    }
                }
            }
        }
    }

    private TextView getNewDefaultItem() {
        TextView item = new TextView(context.getApplicationContext());
        // Uses the stored unit, so items follow whichever of px, sp or dip was set last.
        item.setTextSize(itemTextSizeUnit, itemTextSize);
        item.setTextColor(itemTextColor);
        item.setGravity(Gravity.CENTER);
        item.setTypeface(Typeface.defaultFromStyle(itemTextStyle));
        if (ExpandType.TYPE_LIST == expandType) {
            // setPadding takes pixels: list items get 12px, while tab items get 5dp converted to
            // pixels.
            item.setPadding(12, 0, 12, 0);
            item.setCompoundDrawablePadding(10);
            item.setLayoutParams(new AbsListView.LayoutParams((int) itemWidth, (int) itemHeight));
        } else if (ExpandType.TYPE_TAB == expandType) {
            item.setPadding(0, CommonTextUtils.dpToPx(getContext(), 5), 0, CommonTextUtils.dpToPx(getContext(), 5));
            item.setCompoundDrawablePadding(7);
            // Width 0 with weight 1 splits the row equally; four tabs each get a quarter.
            LinearLayout.LayoutParams itemTabParams = new LinearLayout.LayoutParams(0, (int) itemHeight);
            itemTabParams.weight = 1;
            item.setLayoutParams(itemTabParams);
            // Tab items are not in the ListView, so this click listener is their path to
            // onItemSelected through onClick.
            item.setOnClickListener(this);
        }
        // A nonzero background image takes precedence over the background color.
        if (itemBackgroundImage == 0) {
            item.setBackgroundColor(itemBackgroundColor);
        } else {
            item.setBackgroundResource(itemBackgroundImage);
        }
        return item;
    }

    public int getItemCount() {
        return itemViewsById.size();
    }

    /**
     * getView returns the stored view as is and ignores convertView, so each item keeps its own
     * view; getItem and getItemId both return the position.
     */
    private static class ItemAdapter extends BaseAdapter {

        private List<View> items;

        private ItemAdapter(List<View> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return items.get(i);
        }
    }

    public void setDisableItems(boolean disabled) {
        // The title is refreshed only on a change; onClick also reads the flag before opening the
        // popup.
        if (this.disabled != disabled) {
            this.disabled = disabled;
            refreshTitle();
        }
    }

    /**
     * onTitleClick fires on every tap of the button; returning true from shouldInterceptItemClick
     * closes the popup but leaves the title unchanged.
     */
    public static interface TitleMenuListener {
        void onTitleClick(View view);

        boolean shouldInterceptItemClick(int id);
    }
}
