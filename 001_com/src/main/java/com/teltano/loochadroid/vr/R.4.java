package com.teltano.loochadroid.vr;

public final class R {

    public static final class dimen {
        public static final int transition_bottom_bar_height=0x7f080033;

        public static final int function_panel_size=0x7f08000a;

        public static final int sliding_background_pane_width=0x7f08000d;

        public static final int alignment_marker_margin=0x7f08006f;

        public static final int alignment_marker_thickness=0x7f080070;

        public static final int button_padding=0x7f080072;

        /**
         * 光标宽度
         */
        public static final int cursor_width=0x7f080079;

        public static final int dimen_100_dp=0x7f080087;
        public static final int dimen_18_dp=0x7f08008c;
        public static final int dimen_8_dp=0x7f080092;

        public static final int dimen_main_footbar_display_height=0x7f08009a;

        /**
         * 表情编辑框里的表情大小
         */
        public static final int emo_item_height=0x7f0800a3;

        public static final int gridview_space=0x7f0800b1;

        /**
         * 头部左右的间距
         */
        public static final int header_footer_left_right_padding=0x7f0800b2;
        public static final int header_footer_top_bottom_padding=0x7f0800b3;

        public static final int headview_gap=0x7f0800b4;

        public static final int in_text_emoticons=0x7f0800bd;

        public static final int in_text_emoticons_new_big=0x7f0800be;
        public static final int in_text_emoticons_new_small=0x7f0800bf;
        public static final int in_text_emoticons_small=0x7f0800c0;

        public static final int indicator_corner_radius=0x7f0800c1;
        public static final int indicator_internal_padding=0x7f0800c2;
        public static final int indicator_right_padding=0x7f0800c3;

        /**
         * Maximum amount the view may be scrolled per frame while an item is dragged.
         */
        public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f0800c4;

        /**
         * Maximum velocity of a swipe that lets the item escape.
         */
        public static final int item_touch_helper_swipe_escape_max_velocity=0x7f0800c5;

        /**
         * Minimum velocity for a swipe to count as an escape.
         */
        public static final int item_touch_helper_swipe_escape_velocity=0x7f0800c6;

        public static final int jc_start_button_w_h_fullscreen=0x7f0800c7;
        public static final int jc_start_button_w_h_normal=0x7f0800c8;

        public static final int lsq_actionsheet_radius=0x7f0800cb;

        /**
         * 弹起框下加间距
         */
        public static final int lsq_actionsheet_space_bottom=0x7f0800cc;

        public static final int lsq_actionsheet_space_button=0x7f0800cd;

        public static final int lsq_btn_drable_text_padding=0x7f0800ce;

        public static final int lsq_default_radius=0x7f0800cf;

        public static final int lsq_font_size_20=0x7f0800d0;
        public static final int lsq_font_size_24=0x7f0800d1;
        public static final int lsq_font_size_26=0x7f0800d2;
        public static final int lsq_font_size_28=0x7f0800d3;
        public static final int lsq_font_size_30=0x7f0800d4;
        public static final int lsq_font_size_36=0x7f0800d5;

        public static final int max_image_height=0x7f0800da;

        public static final int menu_header_line=0x7f0800db;

        /**
         * 顶部距离
         */
        public static final int menu_header_padding_top=0x7f0800dc;

        /**
         * 图标大小
         */
        public static final int menu_icon_side=0x7f0800dd;
        public static final int menu_item_drawable_padding=0x7f0800de;

        /**
         * 每个item的padding距离
         */
        public static final int menu_item_padding=0x7f0800df;
        public static final int menu_item_padding_left=0x7f0800e0;

        public static final int menu_message_send_padding_bottom=0x7f0800e1;
        public static final int menu_message_send_padding_top=0x7f0800e2;

        public static final int min_image_height=0x7f0800e3;
        public static final int min_image_height_new=0x7f0800e4;

        public static final int mmflipper_height=0x7f0800e5;

        public static final int navigation_avatar_margin_left = 0x7f0800e6;

        /**
         * 左右边缘距离
         */
        public static final int page_horizontal_margin=0x7f0800f3;

        /**
         * 上下边缘距离
         */
        public static final int page_vertival_margin=0x7f0800f4;
        /**
         * the radius of progress's bg
         */
        public static final int progress_bg_radius=0x7f0800ff;

        /**
         * 顶部刷新view的高度
         */
        public static final int pull_to_refresh_header_height=0x7f080101;

        public static final int scroll_moving_distance=0x7f080102;

        public static final int span_add_width=0x7f080103;

        public static final int span_d_value=0x7f080104;

        public static final int span_gap=0x7f080105;
        public static final int stroke_width=0x7f080107;

        /**
         * 对话框的外间边距。
         */
        public static final int theme_dialog_margin=0x7f080108;

        /* 以下依次按头像的尺寸从大到小排列。 */

        /**
         * 头像尺寸（大头像）
         */
        public static final int theme_dimen_avatar_large=0x7f08010b;
        /**
         * 头像尺寸。（略大的头像）
         */
        public static final int theme_dimen_avatar_less_large=0x7f08010c;
        /**
         * 头像尺寸（中头像）
         */
        public static final int theme_dimen_avatar_medium=0x7f08010f;
        /**
         * 头像尺寸（小头像）
         */
        public static final int theme_dimen_avatar_small=0x7f080111;
        /**
         * 头像尺寸。（小于小头像）
         */
        public static final int theme_dimen_avatar_smaller=0x7f080112;

        public static final int theme_dimen_corner_radius=0x7f080113;

        /**
         * 对话框标题栏高度
         */
        public static final int theme_dimen_dialog_title_bar_height=0x7f080114;

        public static final int theme_dimen_edit_image=0x7f080115;
        public static final int theme_dimen_message_margin=0x7f080117;
        public static final int theme_dimen_page_margin=0x7f080118;

        /**
         * PopupMenu(PopupWindow)选项高度
         */
        public static final int theme_dimen_popupmenu_item_height=0x7f08011a;
        public static final int theme_dimen_sub_title_tab_bar_height=0x7f08011b;
        public static final int theme_dimen_text_button=0x7f08011c;
        public static final int theme_dimen_text_large=0x7f08011f;

        /**
         * 一般文本尺寸（中文本）。
         */
        public static final int theme_dimen_text_medium=0x7f080121;
        /**
         * 辅助文本尺寸。
         */
        public static final int theme_dimen_text_small=0x7f080122;
        public static final int theme_dimen_text_smallest=0x7f080123;

        /**
         * 名字字体大小
         */
        public static final int theme_dimen_text_space_name=0x7f080124;

        public static final int theme_dimen_text_tag=0x7f080125;

        /**
         * 标题栏字体大小
         */
        public static final int theme_dimen_text_title_bar=0x7f080126;

        /**
         * 标题栏高度
         */
        public static final int theme_dimen_title_bar_height=0x7f080127;
    }
    public static final class drawable {

        public static final int ic_next_n;
        public static final int ic_next_p;
        public static final int ic_one_eye;
        public static final int ic_pause_n;
        public static final int ic_pause_p;
        public static final int ic_play_n;
        public static final int ic_play_p;
        public static final int ic_replay_n;
        public static final int ic_replay_p;
        public static final int ic_two_eye;
        public static final int ic_vr_pause;
        public static final int ic_vr_start;

        /* Assigned at class initialization, so these are not compile-time constants. */
        static {
            ic_next_n=0x7f02066c;
            ic_next_p=0x7f02066d;
            ic_one_eye=0x7f020678;
            ic_pause_n=0x7f020696;
            ic_pause_p=0x7f020697;
            ic_play_n=0x7f0206bb;
            ic_play_p=0x7f0206bc;
            ic_replay_n=0x7f020730;
            ic_replay_p=0x7f020731;
            ic_two_eye=0x7f020822;
            ic_vr_pause=0x7f02083d;
            ic_vr_start=0x7f020840;
        }


        public static final int theme_button_blue_light=0x7f020ad7;
        public static final int theme_button_blue_tran_light=0x7f020ad8;
        public static final int theme_button_cyan=0x7f020ad9;
        public static final int theme_button_gray=0x7f020adb;
        public static final int theme_button_gray_frame=0x7f020adc;
        public static final int theme_button_green=0x7f020add;
        public static final int theme_button_green_frame=0x7f020ade;
        public static final int theme_button_green_tran_frame=0x7f020adf;
        public static final int theme_button_main=0x7f020ae3;

        public static final int theme_button_no_enabled=0x7f020ae4;
        public static final int theme_button_tomato=0x7f020ae7;
        public static final int theme_button_wifi_frame=0x7f020ae8;

        /* tabbar title item bg */
        public static final int theme_tab_title_menu=0x7f020ae9;
        public static final int title_tab_bar_divider=0x7f020aea;
        public static final int transparent=0x7f020aee;
        public static final int transparent_background=0x7f020baf;


        public static final int tusdk_button_brush_size_background=0x7f020aef;
        public static final int tusdk_button_edit_sticker_remove=0x7f020af0;
        public static final int tusdk_button_edit_sticker_rotate=0x7f020af1;
        /** 滤镜调节 上一步按钮背景 */
        public static final int tusdk_button_filter_back_background=0x7f020af2;
        /** 滤镜调节 重置按钮背景 */
        public static final int tusdk_button_filter_reset_background=0x7f020af3;
        public static final int tusdk_button_info_icon_badge=0x7f020af4;
        public static final int tusdk_button_info_icon_dot=0x7f020af5;
        /** 通用橙色圆角按钮 */
        public static final int tusdk_button_orange_radius=0x7f020af6;
        public static final int tusdk_component_camera_bottombar_bg=0x7f020af7;
        public static final int tusdk_component_camera_configbar_bg=0x7f020af8;
        /** 人脸检测框背景 */
        public static final int tusdk_component_camera_face_detection_view_bg=0x7f020af9;


        public static final int tusdk_component_group_filter_item_highlight=0x7f020afa;
        public static final int tusdk_component_photo_grid_cell_background=0x7f020afb;

        /**
         * Zoom In View 背景 
         */
        public static final int tusdk_component_smudge_zoomin_background=0x7f020afc;

        public static final int tusdk_core_view_progress_bar=0x7f020afd;

        /** 滤镜调节 上一步按钮背景 */
        public static final int tusdk_geev2_button_filter_back_background=0x7f020afe;
        public static final int tusdk_geev2_component_camera_bottombar_bg=0x7f020aff;
        /** 人脸检测框背景 */
        public static final int tusdk_geev2_component_camera_face_detection_view_bg=0x7f020b00;
        public static final int tusdk_geev2_component_photo_grid_cell_background=0x7f020b01;
        /** 滤镜组单元格选中背景. */
        public static final int tusdk_geev2_filter_group_item_shape_background=0x7f020b02;
        /** 笔刷按钮背景 */
        public static final int tusdk_geev2_view_widget_brush_button=0x7f020b03;
        /** 搜索文本框背景. */
        public static final int tusdk_geev2_view_widget_search_textfield_bg=0x7f020b04;
        /** 进度条 进度拖拽按钮背景 */
        public static final int tusdk_geev2_view_widget_seekbar_drag=0x7f020b05;
        /** 进度条 进度拖拽按钮点位图片背景 */
        public static final int tusdk_geev2_view_widget_seekbar_placeholder_drag=0x7f020b06;
        /** 被选中的Item背景 */
        public static final int tusdk_list_view_selector_background=0x7f020b07;

        public static final int tusdk_view_widget_actionsheet_bottom_radius=0x7f020b08;
        /** 弹出框背景 */
        public static final int tusdk_view_widget_actionsheet_normal=0x7f020b09;
        /** 弹出框背景 - 圆角 */
        public static final int tusdk_view_widget_actionsheet_radius=0x7f020b0a;
        /** 弹出框背景 */
        public static final int tusdk_view_widget_actionsheet_top_radius=0x7f020b0b;


        public static final int tusdk_view_widget_progress_hud_view_bg=0x7f020b0c;
        public static final int tusdk_view_widget_seekbar_bottom_bg=0x7f020b0d;
        /** 进度条 进度拖拽按钮背景 */
        public static final int tusdk_view_widget_seekbar_drag=0x7f020b0e;
        /** 进度条 重置按钮背景. */
        public static final int tusdk_view_widget_seekbar_reset_button=0x7f020b0f;
        public static final int tusdk_view_widget_seekbar_state_bg=0x7f020b10;
        public static final int tusdk_view_widget_seekbar_top_bg=0x7f020b11;


        public static final int upgrade_progress=0x7f020b13;

        public static final int transition=0x7f020aed;

    }
    public static final class bool {
        public static final int auto_resend=0x7f0d0006;
        public static final int is_debug=0x7f0d0009;
        public static final int is_test_version=0x7f0d000a;
        public static final int use_pushed_server_url=0x7f0d000c;
    }
    public static final class color {
        /**
         * 警告色。
         */
        public static final int alert=0x7f0e0008;

        /**
         * the mask color of the alignment dot
         */
        public static final int alignment_marker_color=0x7f0e000a;

        public static final int bg_bet_button_text=0x7f0e0212;

        public static final int bg_edit_send=0x7f0e0214;

        public static final int bg_emo=0x7f0e001b;
        public static final int bg_emo_grid=0x7f0e001c;

        public static final int bg_group_send_comment_sel=0x7f0e001e;

        public static final int bg_group_send_comment_unsel=0x7f0e001f;

        public static final int bg_info_alert=0x7f0e0024;

        public static final int bg_mood_item_pressed=0x7f0e0026;

        public static final int bg_pm_pressed=0x7f0e0029;

        public static final int bg_send=0x7f0e002a;
        public static final int bg_send_disabled=0x7f0e002b;
        public static final int bg_send_pressed=0x7f0e002c;

        public static final int bg_spread_view=0x7f0e002f;
        public static final int black=0x7f0e0031;
        public static final int caldroid_black=0x7f0e003d;

        public static final int color_button_no_enabled=0x7f0e004f;


        public static final int color_e9ebf1=0x7f0e0060;


        public static final int color_editor_send_press=0x7f0e0063;

        public static final int color_emotion_view_pager=0x7f0e0064;

        public static final int color_emotion_view_pager_panel_divider=0x7f0e0065;

        public static final int color_emotion_view_pager_panel_tag_checked=0x7f0e0066;

        public static final int color_emotion_view_pager_panel_tag_text=0x7f0e0067;

        /**
         * 进度条颜色
         */
        public static final int color_main_percent=0x7f0e007f;

        public static final int color_menu_button_text=0x7f0e0082;

        public static final int color_music_tip_grey=0x7f0e0084;

        public static final int color_notice_point=0x7f0e0087;

        public static final int color_refreshing_text=0x7f0e00a1;

        public static final int color_space_message_editor_base_text=0x7f0e00a8;


        public static final int color_tag_0=0x7f0e00ab;


        public static final int color_topic_head=0x7f0e00b0;

        public static final int color_tusdk_append_image=0x7f0e00b3;

        public static final int color_tusdk_select_image=0x7f0e00b4;

        public static final int color_waterfall_item_publis=0x7f0e00b8;

        public static final int custom_dialog_confirm_button_text_color=0x7f0e00bb;

        public static final int custom_dialog_title=0x7f0e00bc;

        public static final int dialog_message_color=0x7f0e00be;

        /**
         * 对话框 钱 字体颜色
         */
        public static final int dialog_money_color=0x7f0e00bf;

        public static final int duang_tip=0x7f0e00c6;

        public static final int expression_sort_bg=0x7f0e00c7;
        public static final int five_translucent=0x7f0e00ca;

        public static final int foot_bar_text_color_checked=0x7f0e00cb;

        public static final int foot_bar_text_color_unchecked=0x7f0e00cc;

        public static final int four_translucent=0x7f0e00cf;
        public static final int gray=0x7f0e00d1;
        public static final int gray_light=0x7f0e00d2;
        public static final int green=0x7f0e00d3;

        public static final int half_translucent=0x7f0e00d5;

        /**
         * the background color in  hi classmate's  hot set view
         */
        public static final int hi_classmate_hotset_bg_color=0x7f0e00d6;

        public static final int hi_classmate_hotset_stroke_color=0x7f0e00d7;

        public static final int holo_blue_bright=0x7f0e00da;
        public static final int holo_blue_light=0x7f0e00db;
        public static final int id_divider=0x7f0e00e3;
        public static final int id_divider_pop=0x7f0e00e4;
        public static final int large_white_translucent=0x7f0e00e6;

        public static final int load_label_pull_to_refresh_sub_text_color=0x7f0e00ee;
        public static final int load_label_pull_to_refresh_text_color=0x7f0e00ef;
        public static final int lsq_actionsheet_boutton_bg=0x7f0e00f0;
        public static final int lsq_actionsheet_boutton_bg_selected=0x7f0e00f1;
        public static final int lsq_actionsheet_mask_bg=0x7f0e00f2;

        public static final int lsq_actionsheet_text_color=0x7f0e00f3;

        public static final int lsq_actionsheet_text_stress=0x7f0e00f4;

        public static final int lsq_actionsheet_title_color=0x7f0e00f5;

        public static final int lsq_alpha_black_66=0x7f0e00f6;

        public static final int lsq_alpha_black_B4=0x7f0e00f7;

        public static final int lsq_alpha_black_CO=0x7f0e00f8;

        public static final int lsq_background_album=0x7f0e00f9;

        public static final int lsq_background_album_cell=0x7f0e00fa;

        public static final int lsq_background_camera=0x7f0e00fb;

        public static final int lsq_background_camera_bar_alpha=0x7f0e00fc;

        public static final int lsq_background_default=0x7f0e00fd;

        public static final int lsq_background_default_cell=0x7f0e00fe;

        public static final int lsq_background_default_header=0x7f0e00ff;

        public static final int lsq_background_editor=0x7f0e0100;

        public static final int lsq_background_editor_bottom_bar=0x7f0e0101;

        public static final int lsq_background_multi_album=0x7f0e0102;

        public static final int lsq_background_option_bar=0x7f0e0103;

        public static final int lsq_background_photo_cell=0x7f0e0104;

        public static final int lsq_brush_cell_selected_color=0x7f0e0105;

        public static final int lsq_color_black=0x7f0e0106;

        public static final int lsq_color_blue=0x7f0e0107;

        public static final int lsq_color_darkGray=0x7f0e0108;

        public static final int lsq_color_gray=0x7f0e0109;

        public static final int lsq_color_orange=0x7f0e010a;

        public static final int lsq_color_red=0x7f0e010b;

        public static final int lsq_color_transparent=0x7f0e010c;

        public static final int lsq_color_white=0x7f0e010d;

        public static final int lsq_filter_cell_selected_color=0x7f0e010e;

        public static final int lsq_filter_config_highlight=0x7f0e010f;

        public static final int lsq_filter_group_cell_selected_color=0x7f0e0110;

        public static final int lsq_filter_group_remove_bg=0x7f0e0111;

        public static final int lsq_focus_face=0x7f0e0112;

        public static final int lsq_focus_failed=0x7f0e0113;

        public static final int lsq_focus_normal=0x7f0e0114;

        public static final int lsq_focus_succeed=0x7f0e0115;

        public static final int lsq_geev2_background_camera=0x7f0e0116;

        public static final int lsq_geev2_background_default=0x7f0e0117;

        public static final int lsq_geev2_background_default_cell=0x7f0e0118;

        public static final int lsq_geev2_background_editor=0x7f0e0119;

        public static final int lsq_geev2_background_editor_bottom_bar=0x7f0e011a;

        public static final int lsq_geev2_background_multi_album=0x7f0e011b;

        public static final int lsq_geev2_background_option_bar=0x7f0e011c;

        public static final int lsq_geev2_background_photo_camera_cell=0x7f0e011d;

        public static final int lsq_geev2_brush__edit_bar_brush_thumb_color=0x7f0e011e;

        public static final int lsq_geev2_brush_cell_selected_color=0x7f0e011f;

        public static final int lsq_geev2_brush_cell_title_bg_color=0x7f0e0120;

        public static final int lsq_geev2_choolse_sticker_background_cell=0x7f0e0121;

        public static final int lsq_geev2_draftimage_cover_color=0x7f0e0122;

        public static final int lsq_geev2_edit_filter_bar_color=0x7f0e0123;

        public static final int lsq_geev2_edit_filter_parameter_configView_color=0x7f0e0124;

        public static final int lsq_geev2_filter_cell_selected_color=0x7f0e0125;

        public static final int lsq_geev2_filter_cell_title_bg_color=0x7f0e0126;

        public static final int lsq_geev2_filter_group_cell_online_bg_color=0x7f0e0127;

        public static final int lsq_geev2_filter_group_cell_selected_color=0x7f0e0128;

        public static final int lsq_geev2_filter_normal_cell_title_bg_color=0x7f0e0129;

        public static final int lsq_geev2_navigator_bg=0x7f0e012a;

        public static final int lsq_geev2_navigator_title=0x7f0e012b;

        public static final int lsq_geev2_split_cell=0x7f0e012c;

        public static final int lsq_geev2_sticker_title_color=0x7f0e012d;

        public static final int lsq_geev2_sticker_title_selected_color=0x7f0e012e;

        public static final int lsq_geev2_sticker_title_selected_cursor_color=0x7f0e012f;

        public static final int lsq_link_action=0x7f0e0130;

        public static final int lsq_navigator_bg=0x7f0e0131;

        public static final int lsq_navigator_button_right_title=0x7f0e0132;

        public static final int lsq_navigator_button_title = 2131624243;

        public static final int lsq_navigator_split=0x7f0e0134;

        public static final int lsq_navigator_title=0x7f0e0135;

        public static final int lsq_seekbar_drag_color=0x7f0e0136;

        public static final int lsq_seekbar_view_color=0x7f0e0137;

        public static final int lsq_split_alpha=0x7f0e0138;

        public static final int lsq_split_bg=0x7f0e0139;

        public static final int lsq_split_cell=0x7f0e013a;

        public static final int lsq_sticker_title_color=0x7f0e013b;

        public static final int lsq_sticker_title_selected_color=0x7f0e013c;

        public static final int lsq_text_bottombar_color=0x7f0e013d;

        public static final int lsq_text_group_header=0x7f0e013e;

        public static final int lsq_text_multi_album_preview_select=0x7f0e013f;

        public static final int mask_translucent=0x7f0e0140;

        public static final int micro_video_setting_bottom=0x7f0e014f;

        public static final int micro_video_setting_normal=0x7f0e0150;

        public static final int micro_video_setting_selected=0x7f0e0151;

        /**
         * 无标题对话框的背景色。
         */
        public static final int noframe_dialog_background=0x7f0e0153;


        public static final int noframe_dialog_background_dark=0x7f0e0154;


        public static final int pager_number_view_selected=0x7f0e0157;
        public static final int pager_number_view_unselected=0x7f0e0158;
        public static final int possible_result_points=0x7f0e0162;

        public static final int purple=0x7f0e016b;

        public static final int red=0x7f0e0171;

        public static final int result_view=0x7f0e0172;

        public static final int search_hint=0x7f0e0180;

        public static final int search_text_grid_item=0x7f0e0181;

        public static final int shadow=0x7f0e0186;

        public static final int tab_bar_divider=0x7f0e01a4;

        public static final int text_enable=0x7f0e01a7;

        public static final int theme_color=0x7f0e01aa;

        public static final int theme_color_background=0x7f0e01ab;
        public static final int theme_color_blue=0x7f0e01ac;


        public static final int theme_color_brown_red=0x7f0e01ae;


        public static final int theme_color_button_blue_normal=0x7f0e01af;

        public static final int theme_color_button_blue_pressed=0x7f0e01b0;

        public static final int theme_color_button_gray_normal=0x7f0e01b3;

        public static final int theme_color_button_gray_normal_new=0x7f0e01b4;

        public static final int theme_color_button_gray_pressed=0x7f0e01b5;

        public static final int theme_color_button_green_normal=0x7f0e01b6;

        public static final int theme_color_button_green_pressed=0x7f0e01b7;

        public static final int theme_color_content_text=0x7f0e01b8;

        public static final int theme_color_dodger_blue=0x7f0e01b9;

        public static final int theme_color_gold=0x7f0e01ba;

        public static final int theme_color_green=0x7f0e01bb;

        public static final int theme_color_item_pressed=0x7f0e01bc;

        public static final int theme_color_main_blue=0x7f0e01c0;

        public static final int theme_color_name=0x7f0e01c1;

        /**
         * 其他文本颜色。
         */
        public static final int theme_color_other_text=0x7f0e01c2;

        public static final int theme_color_palevioletred=0x7f0e01c3;

        public static final int theme_color_plum=0x7f0e01c4;

        public static final int theme_color_powderblue=0x7f0e01c5;

        public static final int theme_color_purple=0x7f0e01c6;

        public static final int theme_color_red=0x7f0e01c7;

        public static final int theme_color_sandybrown=0x7f0e01c8;

        public static final int theme_color_sea_green=0x7f0e01c9;

        public static final int theme_color_tab_background=0x7f0e01ca;


        public static final int theme_color_tab_text=0x7f0e01cb;


        public static final int theme_color_text_title_bar=0x7f0e01cc;

        public static final int theme_color_title_bar=0x7f0e01cd;
        public static final int theme_color_yellow=0x7f0e01d0;

        public static final int theme_color_yellow_green=0x7f0e01d1;
        public static final int tran_gray=0x7f0e01d4;

        public static final int trans_gray=0x7f0e01d5;
        public static final int transparent=0x7f0e01d6;

        public static final int transparent_background=0x7f0e01d7;
        public static final int transparent_black=0x7f0e01d8;
        public static final int video_player_bar_bg=0x7f0e01dc;
        public static final int viewfinder_mask=0x7f0e01dd;

        public static final int white=0x7f0e01e6;
        public static final int white_transparent=0x7f0e01e7;
    }
}
