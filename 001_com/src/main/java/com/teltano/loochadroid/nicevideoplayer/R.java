package com.teltano.loochadroid.nicevideoplayer;

// Attribute indices and attribute arrays of the custom views.
public final class R {
    public static final class styleable {
        public static final int[] AbsListView;

        public static final int AbsListView_cacheColorHint = 6;
        public static final int AbsListView_choiceMode = 9;
        public static final int AbsListView_drawSelectorOnTop = 1;
        public static final int AbsListView_fastScrollAlwaysVisible = 10;
        public static final int AbsListView_fastScrollEnabled = 7;
        public static final int AbsListView_listSelector = 0;
        public static final int AbsListView_scrollingCache = 3;
        public static final int AbsListView_smoothScrollbar = 8;
        public static final int AbsListView_stackFromBottom = 2;
        public static final int AbsListView_textFilterEnabled = 4;
        public static final int AbsListView_transcriptMode = 5;
        public static final int[] AndroidTagView;

        public static final int AndroidTagView_container_background_color = 5;
        public static final int AndroidTagView_container_border_color = 4;
        public static final int AndroidTagView_container_border_radius = 3;
        public static final int AndroidTagView_container_border_width = 2;
        public static final int AndroidTagView_container_drag_sensitivity = 7;
        public static final int AndroidTagView_container_enable_drag = 6;
        public static final int AndroidTagView_container_gravity = 9;
        public static final int AndroidTagView_container_max_lines = 8;
        public static final int AndroidTagView_horizontal_interval = 1;
        public static final int AndroidTagView_static_index = 31;
        public static final int AndroidTagView_tag_background_color = 18;
        public static final int AndroidTagView_tag_bd_distance = 15;
        public static final int AndroidTagView_tag_border_color = 17;
        public static final int AndroidTagView_tag_border_width = 10;
        public static final int AndroidTagView_tag_clickable = 20;
        public static final int AndroidTagView_tag_corner_radius = 11;
        public static final int AndroidTagView_tag_cross_area_padding = 30;
        public static final int AndroidTagView_tag_cross_color = 28;
        public static final int AndroidTagView_tag_cross_line_width = 29;
        public static final int AndroidTagView_tag_cross_width = 27;
        public static final int AndroidTagView_tag_enable_cross = 26;
        public static final int AndroidTagView_tag_horizontal_padding = 12;
        public static final int AndroidTagView_tag_max_length = 19;
        public static final int AndroidTagView_tag_ripple_alpha = 24;
        public static final int AndroidTagView_tag_ripple_color = 23;
        public static final int AndroidTagView_tag_ripple_duration = 25;
        public static final int AndroidTagView_tag_static_color = 32;
        public static final int AndroidTagView_tag_text_color = 16;
        public static final int AndroidTagView_tag_text_direction = 22;
        public static final int AndroidTagView_tag_text_size = 14;
        public static final int AndroidTagView_tag_theme = 21;
        public static final int AndroidTagView_tag_vertical_padding = 13;
        public static final int AndroidTagView_vertical_interval = 0;
        public static final int[] BatteryPercentView;

        public static final int BatteryPercentView_drawRadius;
        public static final int BatteryPercentView_frameColor;
        public static final int BatteryPercentView_innerColor;
        public static final int[] CustomEmojiGridView;

        public static final int CustomEmojiGridView_lineColor = 0;
        public static final int[] DragSortListView;

        public static final int DragSortListView_click_remove_id = 16;
        public static final int DragSortListView_collapsed_height = 0;
        public static final int DragSortListView_drag_enabled = 10;
        public static final int DragSortListView_drag_handle_id = 14;
        public static final int DragSortListView_drag_scroll_start = 1;
        public static final int DragSortListView_drag_start_mode = 13;
        public static final int DragSortListView_drop_animation_duration = 9;
        public static final int DragSortListView_fling_handle_id = 15;
        public static final int DragSortListView_float_alpha = 6;
        public static final int DragSortListView_float_background_color = 3;
        public static final int DragSortListView_max_drag_scroll_speed = 2;
        public static final int DragSortListView_remove_animation_duration = 8;
        public static final int DragSortListView_remove_enabled = 12;
        public static final int DragSortListView_remove_mode = 4;
        public static final int DragSortListView_slide_shuffle_speed = 7;
        public static final int DragSortListView_sort_enabled = 11;
        public static final int DragSortListView_track_drag_sort = 5;
        public static final int DragSortListView_use_default_controller = 17;
        public static final int[] DrawProgressView;

        public static final int DrawProgressView_drawColor = 1;
        public static final int DrawProgressView_drawRadius = 0;
        public static final int[] GalleryPickerView;

        public static final int GalleryPickerView_default_image = 0;
        public static final int GalleryPickerView_limit_num = 1;
        public static final int GalleryPickerView_max_num = 2;
        public static final int[] KeyboardLayout;

        public static final int KeyboardLayout_scrollView = 0;
        public static final int[] LayoutWithBluredBackground;

        public static final int LayoutWithBluredBackground_blurRadius = 0;
        public static final int LayoutWithBluredBackground_captureMode = 1;
        public static final int LayoutWithBluredBackground_pureColor = 2;
        public static final int[] LineGridView;

        public static final int LineGridView_line_padding = 0;
        public static final int[] ListView;

        public static final int ListView_android_entries = 0;
        public static final int ListView_dividerHeight = 2;
        public static final int ListView_footerDividersEnabled = 4;
        public static final int ListView_headerDividersEnabled = 3;
        public static final int ListView_lv_divider = 1;
        public static final int ListView_overScrollFooter = 6;
        public static final int ListView_overScrollHeader = 5;
        public static final int[] LoadableImage;

        public static final int LoadableImage_blur = 6;
        public static final int LoadableImage_corner_radius = 7;
        public static final int LoadableImage_drawable_broken = 1;
        public static final int LoadableImage_drawable_default = 0;
        public static final int LoadableImage_image_size = 8;
        public static final int LoadableImage_needClick = 4;
        public static final int LoadableImage_needStroke = 3;
        public static final int LoadableImage_nofade = 2;
        public static final int LoadableImage_rotate = 5;
        public static final int LoadableImage_scale_resize = 9;
        public static final int[] LoochaBtn;

        public static final int LoochaBtn_lb_checkable = 7;
        public static final int LoochaBtn_lb_corner_radius = 0;
        public static final int LoochaBtn_lb_normal_bg_color = 4;
        public static final int LoochaBtn_lb_normal_text_color = 3;
        public static final int LoochaBtn_lb_pressed_bg_color = 5;
        public static final int LoochaBtn_lb_pressed_text_color = 2;
        public static final int LoochaBtn_lb_show_reverse_flag = 6;
        public static final int LoochaBtn_lb_stroke_width = 1;
        public static final int[] MainPageMenuItemView;

        public static final int MainPageMenuItemView_gapInTextAndImg = 1;
        public static final int MainPageMenuItemView_image = 3;
        public static final int MainPageMenuItemView_menuTextColor = 4;
        public static final int MainPageMenuItemView_menuTextSize = 5;
        public static final int MainPageMenuItemView_orientation = 0;
        public static final int MainPageMenuItemView_text = 2;
        public static final int[] PagerNumberView;

        public static final int PagerNumberView_displayCurrentNumber = 3;
        public static final int PagerNumberView_indicatorHeight = 6;
        public static final int PagerNumberView_indicatorMargin = 2;
        public static final int PagerNumberView_indicatorWidth = 5;
        public static final int PagerNumberView_numberTextSize = 4;
        public static final int PagerNumberView_selectedIndicator = 0;
        public static final int PagerNumberView_unselectedIndicator = 1;
        public static final int[] PhotoVideoGalleryPickerView;

        public static final int PhotoVideoGalleryPickerView_add_img = 0;
        public static final int PhotoVideoGalleryPickerView_limit_count = 1;
        public static final int PhotoVideoGalleryPickerView_max_count = 2;
        public static final int[] PullToRefresh;

        public static final int PullToRefresh_needOnSizedChanged = 16;
        public static final int PullToRefresh_ptrAdapterViewBackground = 17;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 19;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 18;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] RecyclerView;

        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int[] RecyclerViewPager;

        public static final int RecyclerViewPager_rvp_flingFactor = 1;
        public static final int RecyclerViewPager_rvp_singlePageFling = 2;
        public static final int RecyclerViewPager_rvp_triggerOffset = 0;
        public static final int[] RotateSimpleLoadableImageView;

        public static final int RotateSimpleLoadableImageView_background_padding_bottom = 3;
        public static final int RotateSimpleLoadableImageView_background_padding_left = 4;
        public static final int RotateSimpleLoadableImageView_background_padding_right = 5;
        public static final int RotateSimpleLoadableImageView_background_padding_top = 2;
        public static final int RotateSimpleLoadableImageView_rotate_view_background = 1;
        public static final int RotateSimpleLoadableImageView_rotate_view_rotate = 0;
        public static final int[] RoundProgressBar;

        public static final int RoundProgressBar_max = 5;
        public static final int RoundProgressBar_roundColor = 0;
        public static final int RoundProgressBar_roundProgressColor = 1;
        public static final int RoundProgressBar_roundProgressTag = 8;
        public static final int RoundProgressBar_roundProgressTextColor = 2;
        public static final int RoundProgressBar_roundProgressTextSize = 3;
        public static final int RoundProgressBar_roundWidth = 4;
        public static final int RoundProgressBar_style = 7;
        public static final int RoundProgressBar_textIsDisplayable = 6;
        public static final int[] ShareItemView;

        public static final int ShareItemView_drawable_n = 0;
        public static final int ShareItemView_drawable_s = 1;
        public static final int[] SimpleImageView;

        public static final int SimpleImageView_simple_scale_x;
        public static final int SimpleImageView_simple_scale_y;
        public static final int[] SimpleLoadableImageView;

        public static final int SimpleLoadableImageView_simpleimageview_scale_x = 0;
        public static final int SimpleLoadableImageView_simpleimageview_scale_y = 1;
        public static final int[] SimpleNicePlayer;

        public static final int SimpleNicePlayer_scale_x;
        public static final int SimpleNicePlayer_scale_y;
        public static final int[] SimpleViewPager;

        public static final int SimpleViewPager_svp_scale_x = 0;
        public static final int SimpleViewPager_svp_scale_y = 1;
        public static final int[] SpiltLoadableImageView;

        public static final int SpiltLoadableImageView_spilt_width = 0;
        public static final int[] TagCloudView;

        public static final int TagCloudView_tcvBackground = 0;
        public static final int TagCloudView_tcvBackgroundSelected = 1;
        public static final int TagCloudView_tcvBorder = 4;
        public static final int TagCloudView_tcvBorderItem = 7;
        public static final int TagCloudView_tcvCanTagClick = 19;
        public static final int TagCloudView_tcvEndText = 17;
        public static final int TagCloudView_tcvHeight = 6;
        public static final int TagCloudView_tcvItemBorderHorizontal = 9;
        public static final int TagCloudView_tcvItemBorderVertical = 8;
        public static final int TagCloudView_tcvPaddingBottom = 13;
        public static final int TagCloudView_tcvPaddingLeft = 10;
        public static final int TagCloudView_tcvPaddingRight = 12;
        public static final int TagCloudView_tcvPaddingTop = 11;
        public static final int TagCloudView_tcvRightResId = 18;
        public static final int TagCloudView_tcvShowEndText = 15;
        public static final int TagCloudView_tcvShowRightImg = 16;
        public static final int TagCloudView_tcvSingleLine = 14;
        public static final int TagCloudView_tcvTagResId = 20;
        public static final int TagCloudView_tcvTextColor = 2;
        public static final int TagCloudView_tcvTextSelectedColor = 3;
        public static final int TagCloudView_tcvTextSize = 5;
        public static final int[] UserAvatar;

        public static final int UserAvatar_corner_lower_right = 2;
        public static final int UserAvatar_corner_upper_right = 4;
        public static final int UserAvatar_drawable_cover = 0;
        public static final int UserAvatar_drawable_lower_right = 1;
        public static final int UserAvatar_drawable_upper_right = 3;
        public static final int[] View;

        public static final int View_android_background = 13;
        public static final int View_android_clickable = 30;
        public static final int View_android_contentDescription = 42;
        public static final int View_android_drawingCacheQuality = 33;
        public static final int View_android_duplicateParentState = 34;
        public static final int View_android_fadeScrollbars = 45;
        public static final int View_android_fadingEdge = 24;
        public static final int View_android_fadingEdgeLength = 25;
        public static final int View_android_fitsSystemWindows = 22;
        public static final int View_android_focusable = 19;
        public static final int View_android_focusableInTouchMode = 20;
        public static final int View_android_hapticFeedbackEnabled = 40;
        public static final int View_android_id = 9;
        public static final int View_android_isScrollContainer = 39;
        public static final int View_android_keepScreenOn = 38;
        public static final int View_android_longClickable = 31;
        public static final int View_android_minHeight = 36;
        public static final int View_android_minWidth = 35;
        public static final int View_android_nextFocusDown = 29;
        public static final int View_android_nextFocusLeft = 26;
        public static final int View_android_nextFocusRight = 27;
        public static final int View_android_nextFocusUp = 28;
        public static final int View_android_onClick = 41;
        public static final int View_android_padding = 14;
        public static final int View_android_paddingBottom = 18;
        public static final int View_android_paddingLeft = 15;
        public static final int View_android_paddingRight = 17;
        public static final int View_android_paddingTop = 16;
        public static final int View_android_saveEnabled = 32;
        public static final int View_android_scrollX = 11;
        public static final int View_android_scrollY = 12;
        public static final int View_android_scrollbarAlwaysDrawHorizontalTrack = 6;
        public static final int View_android_scrollbarAlwaysDrawVerticalTrack = 7;
        public static final int View_android_scrollbarDefaultDelayBeforeFade = 44;
        public static final int View_android_scrollbarFadeDuration = 43;
        public static final int View_android_scrollbarSize = 1;
        public static final int View_android_scrollbarStyle = 8;
        public static final int View_android_scrollbarThumbHorizontal = 2;
        public static final int View_android_scrollbarThumbVertical = 3;
        public static final int View_android_scrollbarTrackHorizontal = 4;
        public static final int View_android_scrollbarTrackVertical = 5;
        public static final int View_android_scrollbars = 23;
        public static final int View_android_soundEffectsEnabled = 37;
        public static final int View_android_tag = 10;
        public static final int View_android_visibility = 21;
        public static final int[] WebPLoadImageView;

        public static final int WebPLoadImageView_webp_src = 0;
        public static final int[] audioPlayer;

        public static final int audioPlayer_audioTextColor = 1;
        public static final int audioPlayer_backgroundDrawable = 0;
        public static final int[] popupMenu;

        public static final int popupMenu_expandType = 2;
        public static final int popupMenu_itemBackgroundColor = 17;
        public static final int popupMenu_itemBackgroundImage = 16;
        public static final int popupMenu_itemHeight = 15;
        public static final int popupMenu_itemListOffsetY = 18;
        public static final int popupMenu_itemTextColor = 12;
        public static final int popupMenu_itemTextColorChecked = 19;
        public static final int popupMenu_itemTextSize = 10;
        public static final int popupMenu_itemTextStyle = 13;
        public static final int popupMenu_itemWidth = 14;
        public static final int popupMenu_menuButtonBackground = 7;
        public static final int popupMenu_menuButtonDrawableDown = 9;
        public static final int popupMenu_menuButtonDrawableUp = 8;
        public static final int popupMenu_menuButtonImageHeight = 5;
        public static final int popupMenu_menuButtonImageScaleType = 6;
        public static final int popupMenu_menuButtonImageWidth = 4;
        public static final int popupMenu_menuButtonTextColor = 1;
        public static final int popupMenu_menuButtonTextSize = 0;
        public static final int popupMenu_menuButtonTextStyle = 3;
        public static final int popupMenu_ppm_itemTextColor = 11;
        public static final int[] searchView;

        public static final int searchView_autoSearch = 1;
        public static final int searchView_body = 5;
        public static final int searchView_buttonTextColor = 6;
        public static final int searchView_drawableLeft = 9;
        public static final int searchView_hint = 0;
        public static final int searchView_innerHeight = 8;
        public static final int searchView_innerMarginBottom = 4;
        public static final int searchView_innerMarginTop = 3;
        public static final int searchView_inputBackground = 2;
        public static final int searchView_inputTextColor = 7;
        public static final int searchView_inputTextSize = 10;
        public static final int searchView_showButton = 11;
        public static final int[] tabBar;

        public static final int tabBar_checkedTabBGColor = 1;
        public static final int tabBar_checkedTabTxtColor = 3;
        public static final int tabBar_tabItemDividerColor = 4;
        public static final int tabBar_uncheckedTabBGColor = 0;
        public static final int tabBar_uncheckedTabTxtColor = 2;
        public static final int[] textImageView;

        public static final int textImageView_handleClickAction = 9;
        public static final int textImageView_imageHeight = 6;
        public static final int textImageView_imageScaleType = 7;
        public static final int textImageView_imageWidth = 5;
        public static final int textImageView_textColor = 1;
        public static final int textImageView_textHeight = 4;
        public static final int textImageView_textSize = 0;
        public static final int textImageView_textStyle = 2;
        public static final int textImageView_textWidth = 3;
        public static final int textImageView_tiv_background = 8;
    }
}
