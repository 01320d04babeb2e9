package com.teltano.loochadroid;

/*
 * Attribute index constants and index arrays for each custom view's styleable.
 */
public final class R {
	public static final class styleable {
		public static final int[] AbsListView = { 0x7f010223, 0x7f010224, 0x7f01022c, 0x7f01022d,
				0x7f01022e, 0x7f01022f, 0x7f010230, 0x7f010231, 0x7f010232,
				0x7f010233, 0x7f010234 };
		public static final int AbsListView_cacheColorHint = 5;
		public static final int AbsListView_choiceMode = 8;
		public static final int AbsListView_drawSelectorOnTop = 1;
		public static final int AbsListView_fastScrollAlwaysVisible = 10;
		public static final int AbsListView_fastScrollEnabled = 7;
		public static final int AbsListView_listSelector = 0;
		public static final int AbsListView_scrollingCache = 2;
		public static final int AbsListView_smoothScrollbar = 4;
		public static final int AbsListView_stackFromBottom = 6;
		public static final int AbsListView_textFilterEnabled = 9;
		public static final int AbsListView_transcriptMode = 3;
		public static final int[] ListView = { 0x7f010257, 0x7f010258, 0x7f010259, 0x7f01025a,
				0x7f01025b, 0x7f01025c };
		public static final int ListView_dividerHeight = 2;
		public static final int ListView_android_entries = 5;
		public static final int ListView_footerDividersEnabled = 4;
		public static final int ListView_headerDividersEnabled = 3;
		public static final int ListView_lv_divider = 1;
		public static final int ListView_overScrollFooter = 0;
		public static final int ListView_overScrollHeader = 1;

		public static final int[] DragSortListView = { 0x7f010239, 0x7f01023a,
				0x7f01023b, 0x7f01023c, 0x7f01023d, 0x7f01023e, 0x7f01023f,
				0x7f010240, 0x7f010241, 0x7f010242, 0x7f010243, 0x7f010244,
				0x7f010245, 0x7f010246, 0x7f010247, 0x7f010248, 0x7f010249,
				0x7f01024a };
		public static final int DragSortListView_click_remove_id = 0;
		public static final int DragSortListView_collapsed_height = 1;
		public static final int DragSortListView_drag_enabled = 2;
		public static final int DragSortListView_drag_handle_id = 3;
		public static final int DragSortListView_drag_scroll_start = 4;
		public static final int DragSortListView_drag_start_mode = 5;
		public static final int DragSortListView_drop_animation_duration = 6;
		public static final int DragSortListView_fling_handle_id = 7;
		public static final int DragSortListView_float_alpha = 8;
		public static final int DragSortListView_float_background_color = 9;
		public static final int DragSortListView_max_drag_scroll_speed = 10;
		public static final int DragSortListView_remove_animation_duration = 11;
		public static final int DragSortListView_remove_enabled = 12;
		public static final int DragSortListView_remove_mode = 13;
		public static final int DragSortListView_slide_shuffle_speed = 14;
		public static final int DragSortListView_sort_enabled = 15;
		public static final int DragSortListView_track_drag_sort = 16;
		public static final int DragSortListView_use_default_controller = 17;
		public static final int[] View = { 0x01010000, 0x010100da, 0x010100db,
				0x010100dc, 0x010100dd, 0x010100de, 0x01010081, 0x01010082,
				0x01010083, 0x01010122, 0x01010129, 0x0101012a, 0x0101012b,
				0x01010162, 0x01010163, 0x01010164, 0x01010165, 0x01010166,
				0x01010167, 0x01010168, 0x01010169, 0x0101016a, 0x0101016b,
				0x0101016c, 0x0101016d, 0x0101016e, 0x0101016f, 0x010101d8,
				0x010101db, 0x010101dc, 0x010101df, 0x010101e7, 0x010101f5,
				0x010102ac, 0x0101036b, 0x0101036d, 0x0101036e, 0x01010372,
				0x01010373 };
		public static final int[] LineGridView = { 0x7f01025d };
		public static final int LineGridView_line_padding = 0;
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
		public static final int[] MainPageMenuItemView = { 0x7f0108e1, 0x7f0108e2,
				0x7f0108e3, 0x7f0108e4, 0x7f0108e5, 0x7f0108e6 };
		public static final int MainPageMenuItemView_orientation = 0;
		public static final int MainPageMenuItemView_image = 1;
		public static final int MainPageMenuItemView_text = 2;
		public static final int MainPageMenuItemView_menuTextSize = 3;
		public static final int MainPageMenuItemView_menuTextColor = 4;
		public static final int MainPageMenuItemView_gapInTextAndImg = 5;
		public static final int[] PhotoVideoGalleryPickerView = { 0x7f010440,
				0x7f010441, 0x7f010442, 0x7f010443 };
		public static final int PhotoVideoGalleryPickerView_max_count = 0;
		public static final int PhotoVideoGalleryPickerView_limit_count = 1;
		public static final int PhotoVideoGalleryPickerView_add_img = 2;
		public static final int[] GalleryPickerView = { 0x7f010444, 0x7f010445,
				0x7f010446 };
		public static final int GalleryPickerView_max_num = 0;
		public static final int GalleryPickerView_limit_num = 1;
		public static final int GalleryPickerView_default_image = 2;
		public static final int[] LoadableImage = { 0x7f010417, 0x7f010418,
				0x7f010419, 0x7f01041a, 0x7f01041b, 0x7f01041c, 0x7f01041d,
				0x7f01041e, 0x7f01041f, 0x7f010420, 0x7f010421 };
		public static final int LoadableImage_corner_radius = 5;
		public static final int LoadableImage_drawable_broken = 10;
		public static final int LoadableImage_drawable_default = 9;
		public static final int LoadableImage_image_size = 8;
		public static final int LoadableImage_needStroke = 3;
		public static final int LoadableImage_needClick = 4;
		public static final int LoadableImage_blur = 2;
		public static final int LoadableImage_rotate = 1;
		public static final int LoadableImage_nofade = 6;
		public static final int LoadableImage_scale_resize = 0;
		public static final int[] CustomEmojiGridView = { 0x7f0103c2 };
		public static final int CustomEmojiGridView_lineColor = 0;

		public static final int[] TagCloudView = { 0x7f01057e, 0x7f01057f,
				0x7f010580, 0x7f010581, 0x7f010582, 0x7f010583, 0x7f010584,
				0x7f010585, 0x7f010586, 0x7f010587, 0x7f010588, 0x7f010589,
				0x7f01058a, 0x7f01058b, 0x7f01058c, 0x7f01058d, 0x7f01058e,
				0x7f01058f, 0x7f010590, 0x7f010591, 0x7f010592 };
		public static final int TagCloudView_tcvSingleLine = 13;
		public static final int TagCloudView_tcvRightResId = 16;
		public static final int TagCloudView_tcvShowEndText = 18;
		public static final int TagCloudView_tcvShowRightImg = 15;
		public static final int TagCloudView_tcvPaddingRight = 4;
		public static final int TagCloudView_tcvPaddingLeft = 3;
		public static final int TagCloudView_tcvPaddingBottom = 6;
		public static final int TagCloudView_tcvPaddingTop = 5;
		public static final int TagCloudView_tcvItemBorderVertical = 0;
		public static final int TagCloudView_tcvItemBorderHorizontal = 1;
		public static final int TagCloudView_tcvHeight = 14;
		public static final int TagCloudView_tcvBorderItem = 7;
		public static final int TagCloudView_tcvBorder = 2;
		public static final int TagCloudView_tcvTextSelectedColor = 12;
		public static final int TagCloudView_tcvTextColor = 11;
		public static final int TagCloudView_tcvTextSize = 10;
		public static final int TagCloudView_tcvBackgroundSelected = 9;
		public static final int TagCloudView_tcvBackground = 8;
		public static final int TagCloudView_tcvEndText = 17;
		public static final int TagCloudView_tcvCanTagClick = 20;
		public static final int TagCloudView_tcvTagResId = 19;
		public static final int[] RotateSimpleLoadableImageView = { 0x7f01042a,
				0x7f01042b, 0x7f01042c, 0x7f01042d, 0x7f01042e, 0x7f01042f };
		public static final int RotateSimpleLoadableImageView_rotate_view_rotate = 0;
		public static final int RotateSimpleLoadableImageView_rotate_view_background = 1;
		public static final int RotateSimpleLoadableImageView_background_padding_top = 2;
		public static final int RotateSimpleLoadableImageView_background_padding_bottom = 3;
		public static final int RotateSimpleLoadableImageView_background_padding_left = 4;
		public static final int RotateSimpleLoadableImageView_background_padding_right = 5;
		public static final int[] AndroidTagView = { 0x7f010547, 0x7f010548,
				0x7f010549, 0x7f01054a, 0x7f01054b, 0x7f01054c, 0x7f01054d,
				0x7f01054e, 0x7f01054f, 0x7f010550, 0x7f010551, 0x7f010552,
				0x7f010553, 0x7f010554, 0x7f010555, 0x7f010556, 0x7f010557,
				0x7f010558, 0x7f010559, 0x7f01055a, 0x7f01055b, 0x7f01055c,
				0x7f01055d, 0x7f01055e };
		public static final int AndroidTagView_static_index = 24;
		public static final int AndroidTagView_container_max_lines = 0;
		public static final int AndroidTagView_horizontal_interval = 1;
		public static final int AndroidTagView_vertical_interval = 2;
		public static final int AndroidTagView_tag_theme = 3;
		public static final int AndroidTagView_tag_text_direction = 4;
		public static final int AndroidTagView_container_gravity = 5;
		public static final int AndroidTagView_tag_text_color = 6;
		public static final int AndroidTagView_container_background_color = 7;
		public static final int AndroidTagView_tag_background_color = 8;
		public static final int AndroidTagView_container_border_color = 9;
		public static final int AndroidTagView_tag_border_color = 10;
		public static final int AndroidTagView_container_border_width = 11;
		public static final int AndroidTagView_tag_border_width = 12;
		public static final int AndroidTagView_container_border_radius = 13;
		public static final int AndroidTagView_tag_corner_radius = 14;
		public static final int AndroidTagView_container_enable_drag = 15;
		public static final int AndroidTagView_container_drag_sensitivity = 16;
		public static final int AndroidTagView_tag_horizontal_padding = 17;
		public static final int AndroidTagView_tag_vertical_padding = 18;
		public static final int AndroidTagView_tag_ripple_color = 19;
		public static final int AndroidTagView_tag_ripple_alpha = 20;
		public static final int AndroidTagView_tag_ripple_duration = 21;
		public static final int AndroidTagView_tag_clickable = 22;
		public static final int AndroidTagView_tag_enable_cross = 23;
		public static final int AndroidTagView_tag_cross_color = 25;
		public static final int AndroidTagView_tag_cross_line_width = 26;
		public static final int AndroidTagView_tag_cross_width = 27;
		public static final int AndroidTagView_tag_cross_area_padding = 28;
		public static final int AndroidTagView_tag_max_length = 29;
		public static final int AndroidTagView_tag_bd_distance = 30;
		public static final int AndroidTagView_tag_static_color = 31;
		public static final int[] audioPlayer = { 0x7f0105ba, 0x7f0105bb };
		public static final int audioPlayer_backgroundDrawable = 0;
		public static final int audioPlayer_audioTextColor = 1;
		public static final int[] popupMenu = { 0x7f0105bc, 0x7f0105bd,
				0x7f0105be, 0x7f0105bf, 0x7f0105c0, 0x7f0105c1, 0x7f0105c2,
				0x7f0105c3, 0x7f0105c4, 0x7f0105c5, 0x7f0105c6, 0x7f0105c7,
				0x7f0105c8, 0x7f0105c9, 0x7f0105ca, 0x7f0105cb, 0x7f0105cc,
				0x7f0105cd, 0x7f0105ce, 0x7f0105cf, 0x7f0105d0, 0x7f0105d1,
				0x7f0105d2, 0x7f0105d3, 0x7f0105d4, 0x7f0105d5 };
		public static final int popupMenu_itemBackgroundColor = 15;
		public static final int popupMenu_itemBackgroundImage = 16;
		public static final int popupMenu_itemTextColorChecked = 19;
		public static final int popupMenu_itemTextColor = 18;
		public static final int popupMenu_itemTextSize = 17;
		public static final int popupMenu_itemTextStyle = 10;
		public static final int popupMenu_itemListOffsetY = 14;
		public static final int popupMenu_itemHeight = 12;
		public static final int popupMenu_itemWidth = 13;
		public static final int popupMenu_expandType = 20;
		public static final int popupMenu_menuButtonImageHeight = 9;
		public static final int popupMenu_menuButtonImageWidth = 8;
		public static final int popupMenu_menuButtonImageScaleType = 7;
		public static final int popupMenu_menuButtonTextStyle = 6;
		public static final int popupMenu_menuButtonTextSize = 5;
		public static final int popupMenu_menuButtonTextColor = 4;
		public static final int popupMenu_menuButtonBackground = 3;
		public static final int popupMenu_menuButtonDrawableDown = 2;
		public static final int popupMenu_menuButtonDrawableUp = 1;
		public static final int popupMenu_ppm_itemTextColor = 0;
		public static final int[] tabBar = { 0x7f0105fe, 0x7f0105ff,
				0x7f010600, 0x7f010601, 0x7f010602 };
		public static final int tabBar_checkedTabBGColor = 0;
		public static final int tabBar_checkedTabTxtColor = 1;
		public static final int tabBar_tabItemDividerColor = 2;
		public static final int tabBar_uncheckedTabBGColor = 3;
		public static final int tabBar_uncheckedTabTxtColor = 4;
		public static final int[] SpiltLoadableImageView = { 0x7f010613 };
		public static final int SpiltLoadableImageView_spilt_width = 0;
		public static final int[] searchView = { 0x7f010614, 0x7f010615,
				0x7f010616, 0x7f010617, 0x7f010618, 0x7f010619, 0x7f01061a,
				0x7f01061b, 0x7f01061c, 0x7f01061d, 0x7f01061f, 0x7f010620 };
		public static final int searchView_drawableLeft = 0;
		public static final int searchView_showButton = 1;
		public static final int searchView_autoSearch = 2;
		public static final int searchView_innerMarginBottom = 3;
		public static final int searchView_innerMarginTop = 4;
		public static final int searchView_inputBackground = 5;
		public static final int searchView_inputTextColor = 6;
		public static final int searchView_inputTextSize = 7;
		public static final int searchView_body = 8;
		public static final int searchView_hint = 9;
		public static final int searchView_buttonTextColor = 10;
		public static final int searchView_innerHeight = 11;
		
		public static final int[] PullToRefresh = { 0x7f010628, 0x7f010629,
			0x7f01062a, 0x7f01062b, 0x7f01062c, 0x7f01062d, 0x7f01062e,
			0x7f01062f, 0x7f010630, 0x7f010631, 0x7f010632, 0x7f010633,
			0x7f010634, 0x7f010635, 0x7f010636, 0x7f010637 };
		public static final int PagerNumberView_indicatorMargin = 5;
		public static final int PagerNumberView_indicatorHeight = 3;
		public static final int PagerNumberView_indicatorWidth = 4;
		public static final int PagerNumberView_selectedIndicator = 1;
		public static final int PagerNumberView_unselectedIndicator = 0;
		public static final int PagerNumberView_numberTextSize = 4;
		public static final int PagerNumberView_displayCurrentNumber = 3;

		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrMode = 0;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 4;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 3;
		public static final int PullToRefresh_ptrAnimationStyle = 2;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 12;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
		public static final int PullToRefresh_ptrHeaderTextColor = 13;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 14;
		public static final int PullToRefresh_ptrDrawable = 1;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableEnd = 6;
		public static final int PullToRefresh_ptrDrawableTop = 8;
		public static final int PullToRefresh_ptrDrawableBottom = 9;
		public static final int PullToRefresh_ptrOverScroll = 10;
		public static final int PullToRefresh_ptrAdapterViewBackground = 17;
		public static final int PullToRefresh_ptrHeaderBackground = 18;
		public static final int PullToRefresh_ptrRefreshableViewBackground = 16;
		public static final int PullToRefresh_needOnSizedChanged = 19;

		public static final int[] KeyboardLayout = { 0x7f01061e };
		public static final int KeyboardLayout_scrollView = 0;
		public static final int[] SimpleLoadableImageView = { 0x7f010639,
				0x7f01063a };
		public static final int SimpleLoadableImageView_simpleimageview_scale_x = 0;
		public static final int SimpleLoadableImageView_simpleimageview_scale_y = 1;
		
		public static final int[] SimpleImageView = { 0x7f010723, 0x7f010724 };
		public static final int SimpleImageView_simple_scale_x = 0;
		public static final int SimpleImageView_simple_scale_y = 1;

		public static final int[] PagerNumberView = { 0x7f0108db, 0x7f0108dc,
				0x7f0108dd, 0x7f0108de, 0x7f0108df, 0x7f0108e0 };
		public static final int[] LayoutWithBluredBackground = { 0x7f0108bf,
				0x7f0108c0, 0x7f0108c1 };
		public static final int LayoutWithBluredBackground_blurRadius = 0;
		public static final int LayoutWithBluredBackground_captureMode = 1;
		public static final int LayoutWithBluredBackground_pureColor = 2;

		public static final int[] LoochaBtn = { 0x7f0108ce, 0x7f0108cf,
				0x7f0108d0, 0x7f0108d1, 0x7f0108d2, 0x7f0108d3, 0x7f0108d4,
				0x7f0108d5 };
		public static final int LoochaBtn_lb_normal_text_color = 0;
		public static final int LoochaBtn_lb_normal_bg_color = 1;
		public static final int LoochaBtn_lb_pressed_bg_color = 2;
		public static final int LoochaBtn_lb_pressed_text_color = 3;
		public static final int LoochaBtn_lb_stroke_width = 4;
		public static final int LoochaBtn_lb_corner_radius = 5;
		public static final int LoochaBtn_lb_show_reverse_flag = 6;
		public static final int LoochaBtn_lb_checkable = 7;
		public static final int UserAvatar_drawable_cover = 0;
		public static final int UserAvatar_drawable_lower_right = 1;
		public static final int UserAvatar_corner_lower_right = 2;
		public static final int UserAvatar_drawable_upper_right = 3;
		public static final int UserAvatar_corner_upper_right = 4;
		public static final int textImageView_tiv_background = 0x0;
		public static final int textImageView_textSize = 0x1;
		public static final int textImageView_textColor = 0x2;
		public static final int textImageView_imageWidth = 0x3;
		public static final int textImageView_imageHeight = 0x4;
		public static final int textImageView_imageScaleType = 0x5;
		public static final int textImageView_handleClickAction = 0x6;
		public static final int textImageView_textHeight = 0x7;
		public static final int textImageView_textWidth = 0x8;
		public static final int textImageView_textStyle = 0x9;
		public static final int[] UserAvatar = { 0x7f0109db, 0x7f0109dc,
				0x7f0109dd, 0x7f0109de, 0x7f0109df };
		public static final int[] ShareItemView = { 0x7f0109ec, 0x7f0109ed };
		public static final int ShareItemView_drawable_n = 0;
		public static final int ShareItemView_drawable_s = 1;
		public static final int[] textImageView = { 0x7f0109e0, 0x7f0109e1,
				0x7f0109e2, 0x7f0109e3, 0x7f0109e4, 0x7f0109e5, 0x7f0109e6,
				0x7f0109e7, 0x7f0109e8, 0x7f0109e9 };
		
		public static final int[] RecyclerView = new int[] {android.R.attr.orientation, android.R.attr.descendantFocusability, R.attr.layoutManager, R.attr.spanCount, R.attr.reverseLayout, R.attr.stackFromEnd};
		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_android_descendantFocusability = 1;
		public static final int RecyclerView_layoutManager = 2;
		public static final int RecyclerView_spanCount = 3;
		public static final int RecyclerView_reverseLayout = 4;
		public static final int RecyclerView_stackFromEnd = 5;
		public static final int[] DrawProgressView = { 0x7f0103c8, 0x7f0103c7 };
		public static final int DrawProgressView_drawRadius = 0;
		public static final int DrawProgressView_drawColor = 1;

		public static final int[] RecyclerViewPager = { 0x7f0104dc, 0x7f0104dd, 0x7f0104de };
		public static final int RecyclerViewPager_rvp_singlePageFling = 0;
		public static final int RecyclerViewPager_rvp_triggerOffset = 1;
		public static final int RecyclerViewPager_rvp_flingFactor = 2;

		public static final int[] SimpleViewPager = { 0x7f0104d9, 0x7f0104da,};
		public static final int SimpleViewPager_svp_scale_x = 0;
		public static final int SimpleViewPager_svp_scale_y = 1;

		public static final int[] WebPLoadImageView = { 0x7f0104d6 };
		public static final int WebPLoadImageView_webp_src = 0;

		public static final int[] RoundProgressBar = { 0x7f0104e6, 0x7f0104e7,
				0x7f0104e8, 0x7f0104e9, 0x7f0104ea, 0x7f0104eb, 0x7f0104ec,
				0x7f0104ed, 0x7f0104ee, 0x7f0104ef };
		public static final int RoundProgressBar_roundColor = 0x0;
		public static final int RoundProgressBar_roundProgressColor = 0x1;
		public static final int RoundProgressBar_roundWidth = 0x2;
		public static final int RoundProgressBar_textIsDisplayable = 0x4;
		public static final int RoundProgressBar_roundProgressTextSize = 0x5;
		public static final int RoundProgressBar_max = 0x6;
		public static final int RoundProgressBar_style = 0x7;
		public static final int RoundProgressBar_roundProgressTag = 0x8;
		public static final int RoundProgressBar_roundProgressTextColor = 0x9;
	}

}
