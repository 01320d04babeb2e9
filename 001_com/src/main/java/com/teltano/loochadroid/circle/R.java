package com.teltano.loochadroid.circle;

/* The R class, the generated holder of resource ids.
 * This part declares the index constants and int arrays of the styleable resources.
 */
public final class R {
	public static final class styleable {
		public static final int[] AbsListView = { 0x7f010007, 0x7f010008,
				0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
				0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011 };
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
		public static final int[] AndroidTagView = { 0x7f010035, 0x7f010036,
				0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b,
				0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040,
				0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045,
				0x7f010046, 0x7f010047, 0x7f010048, 0x7f010049, 0x7f01004a,
				0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e, 0x7f01004f,
				0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054,
				0x7f010055 };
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
		public static final int[] CustomEmojiGridView = { 0x7f010107 };
		public static final int CustomEmojiGridView_lineColor = 0;
		public static final int[] DragSortListView = { 0x7f01010b, 0x7f01010c,
				0x7f01010d, 0x7f01010e, 0x7f01010f, 0x7f010110, 0x7f010111,
				0x7f010112, 0x7f010113, 0x7f010114, 0x7f010115, 0x7f010116,
				0x7f010117, 0x7f010118, 0x7f010119, 0x7f01011a, 0x7f01011b,
				0x7f01011c };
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
		public static final int[] DrawProgressView = { 0x7f01011d, 0x7f01011e };
		public static final int DrawProgressView_drawColor = 0;
		public static final int DrawProgressView_drawRadius = 1;
		public static final int[] GalleryPickerView = { 0x7f010132, 0x7f010133,
				0x7f010134 };
		public static final int GalleryPickerView_default_image = 0;
		public static final int GalleryPickerView_limit_num = 1;
		public static final int GalleryPickerView_max_num = 2;
		public static final int[] KeyboardLayout = { 0x7f01013f };
		public static final int KeyboardLayout_scrollView = 0;
		public static final int[] LayoutWithBluredBackground = { 0x7f010140,
				0x7f010141, 0x7f010142 };
		public static final int LayoutWithBluredBackground_blurRadius = 0;
		public static final int LayoutWithBluredBackground_captureMode = 1;
		public static final int LayoutWithBluredBackground_pureColor = 2;
		public static final int[] LineGridView = { 0x7f010143 };
		public static final int LineGridView_line_padding = 0;
		public static final int[] ListView = { 0x10100b2, 0x7f010147,
				0x7f010148, 0x7f010149, 0x7f01014a, 0x7f01014b, 0x7f01014c };
		public static final int ListView_android_entries = 0;
		public static final int ListView_dividerHeight = 2;
		public static final int ListView_footerDividersEnabled = 4;
		public static final int ListView_headerDividersEnabled = 3;
		public static final int ListView_lv_divider = 1;
		public static final int ListView_overScrollFooter = 6;
		public static final int ListView_overScrollHeader = 5;
		public static final int[] LoadableImage = { 0x7f01014d, 0x7f01014e,
				0x7f01014f, 0x7f010150, 0x7f010151, 0x7f010152, 0x7f010153,
				0x7f010154, 0x7f010155, 0x7f010156 };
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
		public static final int[] MainPageMenuItemView = { 0x7f010157,
				0x7f010158, 0x7f010159, 0x7f01015a, 0x7f01015b, 0x7f01015c };
		public static final int MainPageMenuItemView_gapInTextAndImg = 1;
		public static final int MainPageMenuItemView_image = 3;
		public static final int MainPageMenuItemView_menuTextColor = 4;
		public static final int MainPageMenuItemView_menuTextSize = 5;
		public static final int MainPageMenuItemView_orientation = 0;
		public static final int MainPageMenuItemView_text = 2;
		public static final int[] PagerNumberView = { 0x7f010169, 0x7f01016a,
				0x7f01016b, 0x7f01016c, 0x7f01016d };
		public static final int PagerNumberView_displayCurrentNumber = 3;
		public static final int PagerNumberView_indicatorMargin = 2;
		public static final int PagerNumberView_numberTextSize = 4;
		public static final int PagerNumberView_selectedIndicator = 0;
		public static final int PagerNumberView_unselectedIndicator = 1;
		public static final int[] PhotoVideoGalleryPickerView = { 0x7f01016e,
				0x7f01016f, 0x7f010170 };
		public static final int PhotoVideoGalleryPickerView_add_img = 0;
		public static final int PhotoVideoGalleryPickerView_limit_count = 1;
		public static final int PhotoVideoGalleryPickerView_max_count = 2;
		public static final int[] PullToRefresh = { 0x7f010173, 0x7f010174,
				0x7f010175, 0x7f010176, 0x7f010177, 0x7f010178, 0x7f010179,
				0x7f01017a, 0x7f01017b, 0x7f01017c, 0x7f01017d, 0x7f01017e,
				0x7f01017f, 0x7f010180, 0x7f010181, 0x7f010182, 0x7f010183,
				0x7f010184, 0x7f010185, 0x7f010186 };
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
		public static final int[] RecyclerView = { 0x10100c4, 0x10100f1,
				0x7f010189, 0x7f01018a, 0x7f01018b, 0x7f01018c };
		public static final int RecyclerView_android_descendantFocusability = 1;
		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_layoutManager = 2;
		public static final int RecyclerView_reverseLayout = 4;
		public static final int RecyclerView_spanCount = 3;
		public static final int RecyclerView_stackFromEnd = 5;
		public static final int[] RotateSimpleLoadableImageView = { 0x7f01018d,
				0x7f01018e, 0x7f01018f, 0x7f010190, 0x7f010191, 0x7f010192 };
		public static final int RotateSimpleLoadableImageView_background_padding_bottom = 3;
		public static final int RotateSimpleLoadableImageView_background_padding_left = 4;
		public static final int RotateSimpleLoadableImageView_background_padding_right = 5;
		public static final int RotateSimpleLoadableImageView_background_padding_top = 2;
		public static final int RotateSimpleLoadableImageView_rotate_view_background = 1;
		public static final int RotateSimpleLoadableImageView_rotate_view_rotate = 0;
		public static final int[] RoundProgressBar = { 0x7f010193, 0x7f010194,
				0x7f010195, 0x7f010196, 0x7f010197, 0x7f010198, 0x7f010199,
				0x7f01019a, 0x7f01019b };
		public static final int RoundProgressBar_max = 5;
		public static final int RoundProgressBar_roundColor = 0;
		public static final int RoundProgressBar_roundProgressColor = 1;
		public static final int RoundProgressBar_roundProgressTag = 8;
		public static final int RoundProgressBar_roundProgressTextColor = 2;
		public static final int RoundProgressBar_roundProgressTextSize = 3;
		public static final int RoundProgressBar_roundWidth = 4;
		public static final int RoundProgressBar_style = 7;
		public static final int RoundProgressBar_textIsDisplayable = 6;
		public static final int[] SelectableRoundedImageView = { 0x101011d,
				0x7f0101b4, 0x7f0101b5, 0x7f0101b6, 0x7f0101b7, 0x7f0101b8,
				0x7f0101b9, 0x7f0101ba, 0x7f0101bb, 0x7f0101bc };
		public static final int SelectableRoundedImageView_android_scaleType = 0;
		public static final int SelectableRoundedImageView_broken_drawable = 9;
		public static final int SelectableRoundedImageView_default_drawable = 8;
		public static final int SelectableRoundedImageView_sriv_border_color = 6;
		public static final int SelectableRoundedImageView_sriv_border_width = 5;
		public static final int SelectableRoundedImageView_sriv_left_bottom_corner_radius = 3;
		public static final int SelectableRoundedImageView_sriv_left_top_corner_radius = 1;
		public static final int SelectableRoundedImageView_sriv_oval = 7;
		public static final int SelectableRoundedImageView_sriv_right_bottom_corner_radius = 4;
		public static final int SelectableRoundedImageView_sriv_right_top_corner_radius = 2;
		public static final int[] ShareItemView = { 0x7f0101bd, 0x7f0101be };
		public static final int ShareItemView_drawable_n = 0;
		public static final int ShareItemView_drawable_s = 1;
		public static final int[] SimpleImageView = { 0x7f0101bf, 0x7f0101c0 };
		public static final int SimpleImageView_simple_scale_x = 0;
		public static final int SimpleImageView_simple_scale_y = 1;
		public static final int[] SimpleLoadableImageView = { 0x7f0101c1,
				0x7f0101c2 };
		public static final int SimpleLoadableImageView_simpleimageview_scale_x = 0;
		public static final int SimpleLoadableImageView_simpleimageview_scale_y = 1;
		public static final int[] SimpleViewPager = { 0x7f0101c6, 0x7f0101c7 };
		public static final int SimpleViewPager_svp_scale_x = 0;
		public static final int SimpleViewPager_svp_scale_y = 1;
		public static final int[] TagCloudView = { 0x7f0101ea, 0x7f0101eb,
				0x7f0101ec, 0x7f0101ed, 0x7f0101ee, 0x7f0101ef, 0x7f0101f0,
				0x7f0101f1, 0x7f0101f2, 0x7f0101f3, 0x7f0101f4, 0x7f0101f5,
				0x7f0101f6, 0x7f0101f7, 0x7f0101f8, 0x7f0101f9, 0x7f0101fa,
				0x7f0101fb, 0x7f0101fc, 0x7f0101fd, 0x7f0101fe };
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
		public static final int[] UserAvatar = { 0x7f010220, 0x7f010221,
				0x7f010222, 0x7f010223, 0x7f010224 };
		public static final int UserAvatar_corner_lower_right = 2;
		public static final int UserAvatar_corner_upper_right = 4;
		public static final int UserAvatar_drawable_cover = 0;
		public static final int UserAvatar_drawable_lower_right = 1;
		public static final int UserAvatar_drawable_upper_right = 3;
		public static final int[] View = { 0x1010000, 0x1010063, 0x1010064,
				0x1010065, 0x1010066, 0x1010067, 0x1010068, 0x1010069,
				0x101007f, 0x10100d0, 0x10100d1, 0x10100d2, 0x10100d3,
				0x10100d4, 0x10100d5, 0x10100d6, 0x10100d7, 0x10100d8,
				0x10100d9, 0x10100da, 0x10100db, 0x10100dc, 0x10100dd,
				0x10100de, 0x10100df, 0x10100e0, 0x10100e1, 0x10100e2,
				0x10100e3, 0x10100e4, 0x10100e5, 0x10100e6, 0x10100e7,
				0x10100e8, 0x10100e9, 0x101013f, 0x1010140, 0x1010215,
				0x1010216, 0x101024e, 0x101025e, 0x101026f, 0x1010273,
				0x10102a8, 0x10102a9, 0x10102aa, 0x7f010225, 0x7f010226,
				0x7f010227 };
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
		public static final int[] audioPlayer = { 0x7f010237, 0x7f010238 };
		public static final int audioPlayer_audioTextColor = 1;
		public static final int audioPlayer_backgroundDrawable = 0;
		public static final int[] popupMenu = { 0x7f01023e, 0x7f01023f,
				0x7f010240, 0x7f010241, 0x7f010242, 0x7f010243, 0x7f010244,
				0x7f010245, 0x7f010246, 0x7f010247, 0x7f010248, 0x7f010249,
				0x7f01024a, 0x7f01024b, 0x7f01024c, 0x7f01024d, 0x7f01024e,
				0x7f01024f, 0x7f010250 };
		public static final int popupMenu_expandType = 2;
		public static final int popupMenu_itemBackgroundColor = 16;
		public static final int popupMenu_itemBackgroundImage = 15;
		public static final int popupMenu_itemHeight = 14;
		public static final int popupMenu_itemListOffsetY = 17;
		public static final int popupMenu_itemTextColorChecked = 18;
		public static final int popupMenu_itemTextSize = 10;
		public static final int popupMenu_itemTextStyle = 12;
		public static final int popupMenu_itemWidth = 13;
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
		public static final int[] searchView = { 0x7f010251, 0x7f010252,
				0x7f010253, 0x7f010254, 0x7f010255, 0x7f010256, 0x7f010257,
				0x7f010258, 0x7f010259, 0x7f01025a, 0x7f01025b, 0x7f01025c };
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
		public static final int[] tabBar = { 0x7f01025d, 0x7f01025e,
				0x7f01025f, 0x7f010260, 0x7f010261 };
		public static final int tabBar_checkedTabBGColor = 1;
		public static final int tabBar_checkedTabTxtColor = 3;
		public static final int tabBar_tabItemDividerColor = 4;
		public static final int tabBar_uncheckedTabBGColor = 0;
		public static final int tabBar_uncheckedTabTxtColor = 2;
		public static final int[] textImageView = { 0x7f010262, 0x7f010263,
				0x7f010264, 0x7f010265, 0x7f010266, 0x7f010267, 0x7f010268,
				0x7f010269, 0x7f01026a, 0x7f01026b };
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
