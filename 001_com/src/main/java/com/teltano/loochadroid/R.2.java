package com.teltano.loochadroid;

public final class R {
    public static final class styleable {
        public static final int AbsListView_cacheColorHint = 6;
        public static final int AbsListView_choiceMode = 9;
        public static final int AbsListView_drawSelectorOnTop = 1;
        public static final int AbsListView_listSelector = 0;
        public static final int AbsListView_scrollingCache = 3;
        public static final int AbsListView_smoothScrollbar = 8;
        public static final int AbsListView_stackFromBottom = 2;
        public static final int AbsListView_textFilterEnabled = 4;
        public static final int AbsListView_transcriptMode = 5;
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
        public static final int GalleryPickerView_default_image = 0;
        public static final int GalleryPickerView_limit_num = 1;
        public static final int GalleryPickerView_max_num = 2;
        public static final int KeyboardLayout_scrollView = 0;
        public static final int ListView_android_entries = 0;
        public static final int ListView_dividerHeight = 2;
        public static final int ListView_footerDividersEnabled = 4;
        public static final int ListView_headerDividersEnabled = 3;
        public static final int ListView_lv_divider = 1;
        public static final int ListView_overScrollFooter = 6;
        public static final int ListView_overScrollHeader = 5;
        public static final int LoadableImage_blur = 6;
        public static final int LoadableImage_corner_radius = 7;
        public static final int LoadableImage_drawable_broken = 1;
        public static final int LoadableImage_drawable_default = 0;
        public static final int LoadableImage_image_size = 8;
        public static final int LoadableImage_nofade = 2;
        public static final int LoadableImage_rotate = 5;
        public static final int LoadableImage_scale_resize = 9;
        public static final int LoochaBtn_lb_checkable = 7;
        public static final int LoochaBtn_lb_corner_radius = 0;
        public static final int LoochaBtn_lb_normal_bg_color = 4;
        public static final int LoochaBtn_lb_normal_text_color = 3;
        public static final int LoochaBtn_lb_pressed_bg_color = 5;
        public static final int LoochaBtn_lb_pressed_text_color = 2;
        public static final int LoochaBtn_lb_stroke_width = 1;
        public static final int MainPageMenuItemView_gapInTextAndImg = 1;
        public static final int MainPageMenuItemView_image = 3;
        public static final int MainPageMenuItemView_menuTextColor = 4;
        public static final int MainPageMenuItemView_menuTextSize = 5;
        public static final int MainPageMenuItemView_orientation = 0;
        public static final int MainPageMenuItemView_text = 2;
        public static final int PagerNumberView_indicatorHeight = 6;
        public static final int PagerNumberView_indicatorMargin = 2;
        public static final int PagerNumberView_indicatorWidth = 5;
        public static final int PagerNumberView_selectedIndicator, PagerNumberView_unselectedIndicator,
                PhotoVideoGalleryPickerView_add_img, PhotoVideoGalleryPickerView_limit_count,
                PhotoVideoGalleryPickerView_max_count, PullToRefresh_needOnSizedChanged,
                PullToRefresh_ptrAdapterViewBackground, PullToRefresh_ptrAnimationStyle, PullToRefresh_ptrDrawable,
                PullToRefresh_ptrDrawableBottom, PullToRefresh_ptrDrawableEnd, PullToRefresh_ptrDrawableStart,
                PullToRefresh_ptrDrawableTop, PullToRefresh_ptrHeaderBackground, PullToRefresh_ptrHeaderSubTextColor,
                PullToRefresh_ptrHeaderTextAppearance, PullToRefresh_ptrHeaderTextColor,
                PullToRefresh_ptrListViewExtrasEnabled, PullToRefresh_ptrMode, PullToRefresh_ptrOverScroll,
                PullToRefresh_ptrRefreshableViewBackground, PullToRefresh_ptrScrollingWhileRefreshingEnabled,
                PullToRefresh_ptrSubHeaderTextAppearance, RecyclerViewPager_rvp_flingFactor,
                RecyclerViewPager_rvp_singlePageFling, RecyclerViewPager_rvp_triggerOffset,
                RotateSimpleLoadableImageView_background_padding_top,
                RotateSimpleLoadableImageView_rotate_view_background, RotateSimpleLoadableImageView_rotate_view_rotate,
                RoundProgressBar_max, RoundProgressBar_roundColor, RoundProgressBar_roundProgressColor,
                RoundProgressBar_roundProgressTag, RoundProgressBar_roundProgressTextColor,
                RoundProgressBar_roundProgressTextSize, RoundProgressBar_roundWidth, RoundProgressBar_style,
                RoundProgressBar_textIsDisplayable, SimpleImageView_simple_scale_x, SimpleImageView_simple_scale_y,
                SimpleLoadableImageView_simpleimageview_scale_x, SimpleLoadableImageView_simpleimageview_scale_y,
                SimpleViewPager_svp_scale_x, SimpleViewPager_svp_scale_y, SpiltLoadableImageView_spilt_width,
                TagCloudView_tcvBackground, TagCloudView_tcvBackgroundSelected, TagCloudView_tcvBorder,
                TagCloudView_tcvCanTagClick, TagCloudView_tcvEndText, TagCloudView_tcvHeight,
                TagCloudView_tcvItemBorderHorizontal, TagCloudView_tcvItemBorderVertical,
                TagCloudView_tcvPaddingBottom, TagCloudView_tcvPaddingLeft, TagCloudView_tcvPaddingRight,
                TagCloudView_tcvPaddingTop, TagCloudView_tcvRightResId, TagCloudView_tcvShowEndText,
                TagCloudView_tcvShowRightImg, TagCloudView_tcvSingleLine, TagCloudView_tcvTagResId,
                TagCloudView_tcvTextColor, TagCloudView_tcvTextSelectedColor, TagCloudView_tcvTextSize,
                WebPLoadImageView_webp_src, popupMenu_expandType, popupMenu_itemBackgroundColor,
                popupMenu_itemBackgroundImage, popupMenu_itemHeight, popupMenu_itemListOffsetY,
                popupMenu_itemTextColor, popupMenu_itemTextColorChecked, popupMenu_itemTextSize,
                popupMenu_itemTextStyle, popupMenu_itemWidth, popupMenu_menuButtonBackground,
                popupMenu_menuButtonDrawableDown, popupMenu_menuButtonDrawableUp, popupMenu_menuButtonImageHeight,
                popupMenu_menuButtonImageScaleType, popupMenu_menuButtonImageWidth, popupMenu_menuButtonTextColor,
                popupMenu_menuButtonTextSize, popupMenu_menuButtonTextStyle, popupMenu_ppm_itemTextColor,
                searchView_autoSearch, searchView_body, searchView_buttonTextColor, searchView_drawableLeft,
                searchView_hint, searchView_innerHeight, searchView_innerMarginBottom, searchView_innerMarginTop,
                searchView_inputBackground, searchView_inputTextColor, searchView_inputTextSize,
                searchView_showButton, tabBar_checkedTabBGColor, tabBar_checkedTabTxtColor,
                tabBar_tabItemDividerColor, tabBar_uncheckedTabBGColor, tabBar_uncheckedTabTxtColor,
                textImageView_handleClickAction, textImageView_imageHeight, textImageView_imageScaleType,
                textImageView_imageWidth, textImageView_textColor, textImageView_textHeight, textImageView_textSize,
                textImageView_textStyle, textImageView_textWidth, textImageView_tiv_background;
        public static final int[] AbsListView, AndroidTagView, CustomEmojiGridView, DragSortListView,
                DrawProgressView, GalleryPickerView, KeyboardLayout, LayoutWithBluredBackground, LineGridView,
                ListView, LoadableImage, LoochaBtn, MainPageMenuItemView, PagerNumberView,
                PhotoVideoGalleryPickerView, PullToRefresh, RecyclerView, RecyclerViewPager,
                RotateSimpleLoadableImageView, RoundProgressBar, ShareItemView, SimpleImageView,
                SimpleLoadableImageView, SimpleViewPager, SpiltLoadableImageView, TagCloudView, UserAvatar, View,
                WebPLoadImageView, audioPlayer, popupMenu, searchView, tabBar, textImageView;

        static {
            PagerNumberView_selectedIndicator = 0;
            PagerNumberView_unselectedIndicator = 1;
            PhotoVideoGalleryPickerView_add_img = 0;
            PhotoVideoGalleryPickerView_limit_count = 1;
            PhotoVideoGalleryPickerView_max_count = 2;
            PullToRefresh_needOnSizedChanged = 16;
            PullToRefresh_ptrAdapterViewBackground = 17;
            PullToRefresh_ptrAnimationStyle = 12;
            PullToRefresh_ptrDrawable = 6;
            PullToRefresh_ptrDrawableBottom = 19;
            PullToRefresh_ptrDrawableEnd = 8;
            PullToRefresh_ptrDrawableStart = 7;
            PullToRefresh_ptrDrawableTop = 18;
            PullToRefresh_ptrHeaderBackground = 1;
            PullToRefresh_ptrHeaderSubTextColor = 3;
            PullToRefresh_ptrHeaderTextAppearance = 10;
            PullToRefresh_ptrHeaderTextColor = 2;
            PullToRefresh_ptrListViewExtrasEnabled = 14;
            PullToRefresh_ptrMode = 4;
            PullToRefresh_ptrOverScroll = 9;
            PullToRefresh_ptrRefreshableViewBackground = 0;
            PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
            PullToRefresh_ptrSubHeaderTextAppearance = 11;
            RecyclerViewPager_rvp_flingFactor = 1;
            RecyclerViewPager_rvp_singlePageFling = 2;
            RecyclerViewPager_rvp_triggerOffset = 0;
            RotateSimpleLoadableImageView_background_padding_top = 2;
            RotateSimpleLoadableImageView_rotate_view_background = 1;
            RotateSimpleLoadableImageView_rotate_view_rotate = 0;
            RoundProgressBar_max = 5;
            RoundProgressBar_roundColor = 0;
            RoundProgressBar_roundProgressColor = 1;
            RoundProgressBar_roundProgressTag = 8;
            RoundProgressBar_roundProgressTextColor = 2;
            RoundProgressBar_roundProgressTextSize = 3;
            RoundProgressBar_roundWidth = 4;
            RoundProgressBar_style = 7;
            RoundProgressBar_textIsDisplayable = 6;
            SimpleImageView_simple_scale_x = 0;
            SimpleImageView_simple_scale_y = 1;
            SimpleLoadableImageView_simpleimageview_scale_x = 0;
            SimpleLoadableImageView_simpleimageview_scale_y = 1;
            SimpleViewPager_svp_scale_x = 0;
            SimpleViewPager_svp_scale_y = 1;
            SpiltLoadableImageView_spilt_width = 0;
            TagCloudView_tcvBackground = 0;
            TagCloudView_tcvBackgroundSelected = 1;
            TagCloudView_tcvBorder = 4;
            TagCloudView_tcvCanTagClick = 19;
            TagCloudView_tcvEndText = 17;
            TagCloudView_tcvHeight = 6;
            TagCloudView_tcvItemBorderHorizontal = 9;
            TagCloudView_tcvItemBorderVertical = 8;
            TagCloudView_tcvPaddingBottom = 13;
            TagCloudView_tcvPaddingLeft = 10;
            TagCloudView_tcvPaddingRight = 12;
            TagCloudView_tcvPaddingTop = 11;
            TagCloudView_tcvRightResId = 18;
            TagCloudView_tcvShowEndText = 15;
            TagCloudView_tcvShowRightImg = 16;
            TagCloudView_tcvSingleLine = 14;
            TagCloudView_tcvTagResId = 20;
            TagCloudView_tcvTextColor = 2;
            TagCloudView_tcvTextSelectedColor = 3;
            TagCloudView_tcvTextSize = 5;
            WebPLoadImageView_webp_src = 0;
            popupMenu_expandType = 2;
            popupMenu_itemBackgroundColor = 17;
            popupMenu_itemBackgroundImage = 16;
            popupMenu_itemHeight = 15;
            popupMenu_itemListOffsetY = 18;
            popupMenu_itemTextColor = 12;
            popupMenu_itemTextColorChecked = 19;
            popupMenu_itemTextSize = 10;
            popupMenu_itemTextStyle = 13;
            popupMenu_itemWidth = 14;
            popupMenu_menuButtonBackground = 7;
            popupMenu_menuButtonDrawableDown = 9;
            popupMenu_menuButtonDrawableUp = 8;
            popupMenu_menuButtonImageHeight = 5;
            popupMenu_menuButtonImageScaleType = 6;
            popupMenu_menuButtonImageWidth = 4;
            popupMenu_menuButtonTextColor = 1;
            popupMenu_menuButtonTextSize = 0;
            popupMenu_menuButtonTextStyle = 3;
            popupMenu_ppm_itemTextColor = 11;
            searchView_autoSearch = 1;
            searchView_body = 5;
            searchView_buttonTextColor = 6;
            searchView_drawableLeft = 9;
            searchView_hint = 0;
            searchView_innerHeight = 8;
            searchView_innerMarginBottom = 4;
            searchView_innerMarginTop = 3;
            searchView_inputBackground = 2;
            searchView_inputTextColor = 7;
            searchView_inputTextSize = 10;
            searchView_showButton = 11;
            tabBar_checkedTabBGColor = 1;
            tabBar_checkedTabTxtColor = 3;
            tabBar_tabItemDividerColor = 4;
            tabBar_uncheckedTabBGColor = 0;
            tabBar_uncheckedTabTxtColor = 2;
            textImageView_handleClickAction = 9;
            textImageView_imageHeight = 6;
            textImageView_imageScaleType = 7;
            textImageView_imageWidth = 5;
            textImageView_textColor = 1;
            textImageView_textHeight = 4;
            textImageView_textSize = 0;
            textImageView_textStyle = 2;
            textImageView_textWidth = 3;
            textImageView_tiv_background = 8;
            AbsListView = new int[]{2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981,
                    2130771982, 2130771983, 2130771984, 2130771985};
            AndroidTagView = new int[]{2130772021, 2130772022, 2130772023, 2130772024, 2130772025, 2130772026,
                    2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034,
                    2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042,
                    2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050,
                    2130772051, 2130772052, 2130772053};
            CustomEmojiGridView = new int[]{2130772201};
            DragSortListView = new int[]{2130772202, 2130772203, 2130772204, 2130772205, 2130772206, 2130772207,
                    2130772208, 2130772209, 2130772210, 2130772211, 2130772212, 2130772213, 2130772214, 2130772215,
                    2130772216, 2130772217, 2130772218, 2130772219};
            DrawProgressView = new int[]{2130772181, 2130772220};
            GalleryPickerView = new int[]{2130772229, 2130772230, 2130772231};
            KeyboardLayout = new int[]{2130772267};
            LayoutWithBluredBackground = new int[]{2130772268, 2130772269, 2130772270};
            LineGridView = new int[]{2130772271};
            ListView = new int[]{16842930, 2130772275, 2130772276, 2130772277, 2130772278, 2130772279, 2130772280};
            LoadableImage = new int[]{2130772281, 2130772282, 2130772283, 2130772284, 2130772285, 2130772286,
                    2130772287, 2130772288, 2130772289, 2130772290};
            LoochaBtn = new int[]{2130772291, 2130772292, 2130772293, 2130772294, 2130772295, 2130772296, 2130772297,
                    2130772298};
            MainPageMenuItemView = new int[]{2130772299, 2130772300, 2130772301, 2130772302, 2130772303, 2130772304};
            PagerNumberView = new int[]{2130772313, 2130772314, 2130772315, 2130772316, 2130772317, 2130772318,
                    2130772319};
            PhotoVideoGalleryPickerView = new int[]{2130772320, 2130772321, 2130772322};
            PullToRefresh = new int[]{2130772325, 2130772326, 2130772327, 2130772328, 2130772329, 2130772330,
                    2130772331, 2130772332, 2130772333, 2130772334, 2130772335, 2130772336, 2130772337, 2130772338,
                    2130772339, 2130772340, 2130772341, 2130772342, 2130772343, 2130772344};
            RecyclerView = new int[]{16842948, 16842993, 2130772347, 2130772348, 2130772349, 2130772350};
            RecyclerViewPager = new int[]{2130772351, 2130772352, 2130772353};
            RotateSimpleLoadableImageView = new int[]{2130772354, 2130772355, 2130772356, 2130772357, 2130772358,
                    2130772359};
            RoundProgressBar = new int[]{2130772360, 2130772361, 2130772362, 2130772363, 2130772364, 2130772365,
                    2130772366, 2130772367, 2130772368};
            ShareItemView = new int[]{2130772391, 2130772392};
            SimpleImageView = new int[]{2130772395, 2130772396};
            SimpleLoadableImageView = new int[]{2130772397, 2130772398};
            SimpleViewPager = new int[]{2130772404, 2130772405};
            SpiltLoadableImageView = new int[]{2130772406};
            TagCloudView = new int[]{2130772438, 2130772439, 2130772440, 2130772441, 2130772442, 2130772443, 2130772444,
                    2130772445, 2130772446, 2130772447, 2130772448, 2130772449, 2130772450, 2130772451, 2130772452,
                    2130772453, 2130772454, 2130772455, 2130772456, 2130772457, 2130772458};
            UserAvatar = new int[]{2130772478, 2130772479, 2130772480, 2130772481, 2130772482};
            View = new int[]{16842752, 16842851, 16842852, 16842853, 16842854, 16842855, 16842856, 16842857, 16842879,
                    16842960, 16842961, 16842962, 16842963, 16842964, 16842965, 16842966, 16842967, 16842968, 16842969,
                    16842970, 16842971, 16842972, 16842973, 16842974, 16842975, 16842976, 16842977, 16842978, 16842979,
                    16842980, 16842981, 16842982, 16842983, 16842984, 16842985, 16843071, 16843072, 16843285, 16843286,
                    16843342, 16843358, 16843375, 16843379, 16843432, 16843433, 16843434, 2130772483, 2130772484,
                    2130772485};
            WebPLoadImageView = new int[]{2130772501};
            audioPlayer = new int[]{2130772502, 2130772503};
            popupMenu = new int[]{2130772509, 2130772510, 2130772511, 2130772512, 2130772513, 2130772514, 2130772515,
                    2130772516, 2130772517, 2130772518, 2130772519, 2130772520, 2130772521, 2130772522, 2130772523,
                    2130772524, 2130772525, 2130772526, 2130772527, 2130772528};
            searchView = new int[]{2130772529, 2130772530, 2130772531, 2130772532, 2130772533, 2130772534, 2130772535,
                    2130772536, 2130772537, 2130772538, 2130772539, 2130772540};
            tabBar = new int[]{2130772541, 2130772542, 2130772543, 2130772544, 2130772545};
            textImageView = new int[]{2130772546, 2130772547, 2130772548, 2130772549, 2130772550, 2130772551,
                    2130772552, 2130772553, 2130772554, 2130772555};
        }
    }
}
