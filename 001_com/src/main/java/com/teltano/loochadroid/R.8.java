package com.teltano.loochadroid;

public final class R {

	public static final class drawable {
		public static final int bg_button_conn_disable=2130837676;
		public static final int space=2130840176;
		public static final int theme_tab_title_menu=2130840297;
		public static final int theme_bg_title_bar=2130840494;
		public static final int theme_button_blue=2130840277;
		public static final int theme_button_blue_frame=2130840278;
		public static final int theme_button_blue_light=2130840279;
		public static final int theme_button_blue_tran_light=2130840280;
		public static final int theme_button_cyan=2130840281;
		public static final int theme_button_gray=2130840283;
		public static final int theme_button_gray_frame=2130840284;
		public static final int theme_button_green=2130840285;
		public static final int theme_button_green_frame=2130840286;
		public static final int theme_button_green_tran_frame=2130840287;
		public static final int theme_button_main=2130840291;
		public static final int theme_button_no_enabled=2130840292;
		public static final int theme_button_tomato=2130840295;
		public static final int theme_button_wifi_frame=2130840296;
		public static final int add_emotion=2130837590;
		public static final int progress_schoolmate_audio_new=2130840103;
		public static final int tag_background=2130840274;
		public static final int transparent=2130840302;
		public static final int transparent_background=2130840495;
		public static final int drawable_album_select=2130838287;
		public static final int bg_button_white_style=2130837693;
		public static final int progress_repeat=2130840102;
		public static final int sc_space_message_divider=2130840141;
		public static final int bg_group_tab=2130837868;
		public static final int style_default_edit_icon_filter=2130840183;
		public static final int bg_sliding_pane=2130838110;
		public static final int sliding_background_white=2130840174;
		public static final int sliding_background_white_has_notice=2130840175;
		/**
		 *添加的表情
		 */
		public static final int emo_01 = 2130838289;
		public static final int emo_02 = 2130838290;
		public static final int emo_03 = 2130838291;
		public static final int emo_04 = 2130838292;
		public static final int emo_05 = 2130838293;
		public static final int emo_06 = 2130838294;
		public static final int emo_07 = 2130838295;
		public static final int emo_08 = 2130838296;
		public static final int emo_09 = 2130838297;
		public static final int emo_10 = 2130838298;
		public static final int emo_11 = 2130838299;
		public static final int emo_12 = 2130838300;
		public static final int emo_13 = 2130838301;
		public static final int emo_14 = 2130838302;
		public static final int emo_15 = 2130838303;
		public static final int emo_16 = 2130838304;
		public static final int emo_17 = 2130838305;
		public static final int emo_18 = 2130838306;
		public static final int emo_19 = 2130838307;
		public static final int emo_20 = 2130838308;
		public static final int emo_21 = 2130838309;
		public static final int emo_22 = 2130838310;
		public static final int emo_23 = 2130838311;
		public static final int emo_24 = 2130838312;
		public static final int emo_25 = 2130838313;
		public static final int emo_26 = 2130838314;
		public static final int emo_27 = 2130838315;
		public static final int emo_28 = 2130838316;
		public static final int emo_29 = 2130838317;
		public static final int emo_30 = 2130838318;
		public static final int emo_31 = 2130838319;
		public static final int emo_32 = 2130838320;
		public static final int emo_33 = 2130838321;
		public static final int emo_34 = 2130838322;
		public static final int emo_35 = 2130838323;
		public static final int emo_36 = 2130838324;
		public static final int emo_37 = 2130838325;
		public static final int emo_38 = 2130838326;
		public static final int emo_39 = 2130838327;
		public static final int emo_40 = 2130838328;
		public static final int emo_41 = 2130838329;
		public static final int emo_42 = 2130838330;
		public static final int emo_43 = 2130838331;
		public static final int emo_44 = 2130838332;
		public static final int emo_45 = 2130838333;
		public static final int emo_46 = 2130838334;
		public static final int emo_47 = 2130838335;
		public static final int emo_48 = 2130838336;
		public static final int emotion_view_pager_item_bg = 2130838338;

		public static final int face_new_1001=2130838342;
		public static final int face_new_1002=2130838343;
		public static final int face_new_1003=2130838344;
		public static final int face_new_1004=2130838345;
		public static final int face_new_1005=2130838346;
		public static final int face_new_1006=2130838347;
		public static final int face_new_1007=2130838348;
		public static final int face_new_1008=2130838349;
		public static final int face_new_1009=2130838350;
		public static final int face_new_1010=2130838351;

		public static final int face_new_2001=2130838352;
		public static final int face_new_2002=2130838353;
		public static final int face_new_2003=2130838354;
		public static final int face_new_2004=2130838355;
		public static final int face_new_2005=2130838356;
		public static final int face_new_2006=2130838357;
		public static final int face_new_2007=2130838358;
		public static final int face_new_2008=2130838359;
		public static final int face_new_2009=2130838360;
		public static final int face_new_2010=2130838361;

		//三国演义表情图片
		public static final int face_new_3001=2130838362;
		public static final int face_new_3002=2130838363;
		public static final int face_new_3003=2130838364;
		public static final int face_new_3004=2130838365;
		public static final int face_new_3005=2130838366;
		public static final int face_new_3006=2130838367;
		public static final int face_new_3007=2130838368;
		public static final int face_new_3008=2130838369;
		public static final int face_new_3009=2130838370;
		public static final int face_new_3010=2130838371;
		//动物表情图片
		public static final int face_new_4001=2130838372;
		public static final int face_new_4002=2130838373;
		public static final int face_new_4003=2130838374;
		public static final int face_new_4004=2130838375;
		public static final int face_new_4005=2130838376;
		public static final int face_new_4006=2130838377;
		public static final int face_new_4007=2130838378;
		public static final int face_new_4008=2130838379;
		public static final int face_new_4009=2130838380;
		public static final int face_new_4010=2130838381;

		//搞怪表情图片
		public static final int face_new_5001=2130838382;
		public static final int face_new_5002=2130838383;
		public static final int face_new_5003=2130838384;
		public static final int face_new_5004=2130838385;
		public static final int face_new_5005=2130838386;
		public static final int face_new_5006=2130838387;
		public static final int face_new_5007=2130838388;
		public static final int face_new_5008=2130838389;
		public static final int face_new_5009=2130838390;
		public static final int face_new_5010=2130838391;

		//天朝军情颜表情图片
		public static final int face_new_6001=2130838392;
		public static final int face_new_6002=2130838393;
		public static final int face_new_6003=2130838394;
		public static final int face_new_6004=2130838395;
		public static final int face_new_6005=2130838396;
		public static final int face_new_6006=2130838397;
		public static final int face_new_6007=2130838398;
		public static final int face_new_6008=2130838399;
		public static final int face_new_6009=2130838400;
		public static final int face_new_6010=2130838401;
		//其他啊表情图片
		public static final int face_new_7001=2130838402;
		public static final int face_new_7002=2130838403;
		public static final int face_new_7003=2130838404;
		public static final int face_new_7004=2130838405;

		public static final int arrow_right=2130837601;

		public static final int speak0 = 2130840177;

		public static final int speak1 = 2130840178;

		public static final int speak2 = 2130840179;

		public static final int speak3 = 2130840180;

		public static final int speak4 = 2130840181;

		public static final int bg_corner_16_blue=2130837772;

		public static final int bg_corner_16_pink=2130837773;

		/**闪光灯图片
		 *
		 */
		public static final int bg_flash_off=2130837838;
		public static final int bg_flash_on=2130837839;
		/**pop弹窗的背景
		 *
		 */
		public static final int bg_popup_menu_item=2130838009;
		public static final int bg_poplist_divider=2130838006;
		/**
		 *  播放音频条目的背景图
		 */
		public static final int anim_audio_play = 2130837597;

		public static final int brid_head = 2130838195;

		public static final int upgrade_progress=2130840339;

		public static final int sc_input_enabled=2130840139;

		public static final int qrcode_scan_line=2130840107;

		public static final int stat_sys_third_app_notify=2130840182;

		public static final int bg_pkeditor_player_pause=2130838001;

		public static final int bg_pkeditor_player_play=2130838002;

		/**
		 * 页卡提示点
		 */
		public static final int bg_title_tab_bar_item_point=2130838144;
		public static final int bg_anti_gradient_shadow=2130837627;

		public static final int bg_title_background = 2130838141;

		public static final int bg_trans_black=2130838166;
		public static final int bg_button_waterfall_item_publis_ui=2130837692;
		public static final int title_tab_bar_divider=2130840298;
		public static final int add_emotion_red=2130837591;
		/**录音时候发送带文字的条目背景
		 */
		public static final int bg_comment_view_voice_item=2130837763;
		/**录音时候发送条目点击时候的背景
		 */
		public static final int bg_comment_view_voice_record_click=2130837764;
		/**录音时候发送条目的背景
		 */
		public static final int bg_comment_view_voice_record_normal=2130837765;

		public static final int bg_button_blue_style=2130837666;

		public static final int default_ptr_flip=2130838285;

		public static final int bg_comment_view_music_item=2130837753;

		public static final int bg_comment_view_position_item=2130837758;

		/**红包图标
		 */
		public static final int bg_comment_view_red_item=2130837759;

		public static final int bg_comment_view_image_item=2130837752;

		public static final int bg_comment_view_burn_item=2130837750;

		public static final int bg_comment_view_vcard_item=2130837761;

		public static final int bg_comment_view_video_item=2130837762;

		public static final int bg_comment_view_send_virtual_gift = 2130837760;//发送虚拟礼物按钮背景
		/**过滤器相关
		 *
		 */
		public static final int tusdk_view_widget_actionsheet_bottom_radius = 2130840328;
		public static final int tusdk_view_widget_actionsheet_normal = 2130840329;
		public static final int tusdk_view_widget_actionsheet_radius = 2130840330;
		public static final int tusdk_view_widget_actionsheet_top_radius = 2130840331;
		public static final int tusdk_view_widget_progress_hud_view_bg = 2130840332;
		public static final int tusdk_view_widget_seekbar_bottom_bg = 2130840333;
		public static final int tusdk_view_widget_seekbar_drag = 2130840334;
		public static final int tusdk_view_widget_seekbar_reset_button = 2130840335;
		public static final int tusdk_view_widget_seekbar_state_bg = 2130840336;
		public static final int tusdk_view_widget_seekbar_top_bg = 2130840337;
		public static final int tusdk_button_filter_reset_background = 2130840307;
		public static final int tusdk_button_filter_back_background = 2130840306;
		public static final int tusdk_component_camera_face_detection_view_bg = 2130840313;
		public static final int tusdk_component_camera_bottombar_bg = 2130840311;
		public static final int tusdk_component_camera_configbar_bg = 2130840312;
		public static final int tusdk_component_group_filter_item_highlight = 2130840314;
		public static final int tusdk_component_photo_grid_cell_background = 2130840315;
		public static final int tusdk_component_smudge_zoomin_background = 2130840316;
		public static final int tusdk_core_view_progress_bar = 2130840317;
		public static final int tusdk_button_edit_sticker_remove = 2130840304;
		public static final int tusdk_button_edit_sticker_rotate = 2130840305;
		public static final int tusdk_list_view_selector_background = 2130840327;

		public static final int tusdk_geev2_button_filter_back_background = 2130840318;
		public static final int tusdk_geev2_component_camera_bottombar_bg = 2130840319;
		public static final int tusdk_geev2_component_camera_face_detection_view_bg = 2130840320;
		public static final int tusdk_geev2_component_photo_grid_cell_background = 2130840321;
		public static final int tusdk_geev2_view_widget_brush_button = 2130840323;
		public static final int tusdk_geev2_view_widget_search_textfield_bg = 2130840324;
		public static final int tusdk_geev2_view_widget_seekbar_drag = 2130840325;
		public static final int tusdk_geev2_view_widget_seekbar_placeholder_drag = 2130840326;
		public static final int tusdk_geev2_filter_group_item_shape_background = 2130840322;
		public static final int tusdk_button_info_icon_badge = 2130840308;
		public static final int tusdk_button_info_icon_dot = 2130840309;
		public static final int tusdk_button_brush_size_background = 2130840303;
		public static final int tusdk_button_orange_radius = 2130840310;

		public static final int face_new_7005, face_new_7006, face_new_7007, face_new_7008, face_new_7009;
		public static final int face_new_8001, face_new_8002, face_new_8003, face_new_8004, face_new_8005, face_new_8006, face_new_8007, face_new_8008, face_new_8009, face_new_8010;
		public static final int face_new_8011, face_new_8012, face_new_8013, face_new_8014, face_new_8015, face_new_8016, face_new_8017, face_new_8018, face_new_8019, face_new_8020;
		public static final int facenew_1003, facenew_1009, facenew_1011, facenew_1023, facenew_1028, facenew_1032, facenew_1049, facenew_1054, facenew_1055, facenew_1056, facenew_1057, facenew_1058, facenew_1064;
		public static final int facenew_2001, facenew_2002, facenew_2003, facenew_2004, facenew_2005, facenew_2006, facenew_2007, facenew_2008, facenew_2009, facenew_2010;
		public static final int facenew_2011, facenew_2012, facenew_2013, facenew_2014, facenew_2015, facenew_2016, facenew_2017, facenew_2018, facenew_2020, facenew_2021;
		public static final int facenew_2022, facenew_2023, facenew_2024, facenew_2025, facenew_2026, facenew_2027, facenew_2029;
		public static final int ic_arrow_down, ic_arrow_up, ic_audio_player_1, ic_audio_player_pause, ic_audio_player_play;
		public static final int ic_brid_eye_small_1, ic_brid_eye_small_2, ic_brid_eye_small_3, ic_brid_eye_small_4, ic_brid_eye_small_5;
		public static final int ic_camera_picture, ic_camera_video, ic_campus_waterfall_item_load_failure, ic_cb_checked, ic_cb_uncheck;
		public static final int ic_comment_view_new_photo_delete, ic_comment_view_photo_add_button, ic_corner_face, ic_default_image, ic_default_video;
		public static final int ic_edit_select, ic_face_avatar, ic_face_new_del, ic_fall_in_love_upload_fail, ic_fall_in_love_upload_success, ic_fall_in_love_uploading;
		public static final int ic_indicator_new_selected, ic_indicator_new_unselected;
		public static final int ic_list_doc, ic_list_folder, ic_list_image, ic_list_music, ic_list_pdf, ic_list_ppt, ic_list_txt, ic_list_unknown, ic_list_video, ic_list_xls;
		public static final int ic_more_new, ic_new_audio_player_pause, ic_new_audio_player_play, ic_original_normal, ic_page_head_icon_home, ic_page_home_back;
		public static final int ic_popup_menu_expand_new, ic_read_retreat_normal, ic_recoder_voice_play, ic_record_start, ic_record_stop, ic_recorder_voice_pause;
		public static final int ic_search_pane_icon, ic_tag_delete, ic_water_mark, icon_title_menu_arrow_down, icon_title_menu_arrow_up;
		public static final int loocha_status_bar_notifications_icon, popdown, popdown_left, popup, popup_left;

		// ids of the drawables declared among the other members of this class
		static {
			face_new_7005 = 2130838406;
			face_new_7006 = 2130838407;
			face_new_7007 = 2130838408;
			face_new_7008 = 2130838409;
			face_new_7009 = 2130838410;
			face_new_8001 = 2130838411;
			face_new_8002 = 2130838412;
			face_new_8003 = 2130838413;
			face_new_8004 = 2130838414;
			face_new_8005 = 2130838415;
			face_new_8006 = 2130838416;
			face_new_8007 = 2130838417;
			face_new_8008 = 2130838418;
			face_new_8009 = 2130838419;
			face_new_8010 = 2130838420;
			face_new_8011 = 2130838421;
			face_new_8012 = 2130838422;
			face_new_8013 = 2130838423;
			face_new_8014 = 2130838424;
			face_new_8015 = 2130838425;
			face_new_8016 = 2130838426;
			face_new_8017 = 2130838427;
			face_new_8018 = 2130838428;
			face_new_8019 = 2130838429;
			face_new_8020 = 2130838430;
			facenew_1003 = 2130838433;
			facenew_1009 = 2130838434;
			facenew_1011 = 2130838435;
			facenew_1023 = 2130838436;
			facenew_1028 = 2130838437;
			facenew_1032 = 2130838438;
			facenew_1049 = 2130838439;
			facenew_1054 = 2130838440;
			facenew_1055 = 2130838441;
			facenew_1056 = 2130838442;
			facenew_1057 = 2130838443;
			facenew_1058 = 2130838444;
			facenew_1064 = 2130838445;
			facenew_2001 = 2130838446;
			facenew_2002 = 2130838447;
			facenew_2003 = 2130838448;
			facenew_2004 = 2130838449;
			facenew_2005 = 2130838450;
			facenew_2006 = 2130838451;
			facenew_2007 = 2130838452;
			facenew_2008 = 2130838453;
			facenew_2009 = 2130838454;
			facenew_2010 = 2130838455;
			facenew_2011 = 2130838456;
			facenew_2012 = 2130838457;
			facenew_2013 = 2130838458;
			facenew_2014 = 2130838459;
			facenew_2015 = 2130838460;
			facenew_2016 = 2130838461;
			facenew_2017 = 2130838462;
			facenew_2018 = 2130838463;
			facenew_2020 = 2130838464;
			facenew_2021 = 2130838465;
			facenew_2022 = 2130838466;
			facenew_2023 = 2130838467;
			facenew_2024 = 2130838468;
			facenew_2025 = 2130838469;
			facenew_2026 = 2130838470;
			facenew_2027 = 2130838471;
			facenew_2029 = 2130838472;
			ic_arrow_down = 2130838511;
			ic_arrow_up = 2130838514;
			ic_audio_player_1 = 2130838517;
			ic_audio_player_pause = 2130838523;
			ic_audio_player_play = 2130838524;
			ic_brid_eye_small_1 = 2130838557;
			ic_brid_eye_small_2 = 2130838558;
			ic_brid_eye_small_3 = 2130838559;
			ic_brid_eye_small_4 = 2130838560;
			ic_brid_eye_small_5 = 2130838561;
			ic_camera_picture = 2130838592;
			ic_camera_video = 2130838598;
			ic_campus_waterfall_item_load_failure = 2130838619;
			ic_cb_checked = 2130838643;
			ic_cb_uncheck = 2130838644;
			ic_comment_view_new_photo_delete = 2130838715;
			ic_comment_view_photo_add_button = 2130838716;
			ic_corner_face = 2130838745;
			ic_default_image = 2130838774;
			ic_default_video = 2130838775;
			ic_edit_select = 2130838805;
			ic_face_avatar = 2130838822;
			ic_face_new_del = 2130838825;
			ic_fall_in_love_upload_fail = 2130838829;
			ic_fall_in_love_upload_success = 2130838830;
			ic_fall_in_love_uploading = 2130838831;
			ic_indicator_new_selected = 2130838971;
			ic_indicator_new_unselected = 2130838972;
			ic_list_doc = 2130839007;
			ic_list_folder = 2130839008;
			ic_list_image = 2130839009;
			ic_list_music = 2130839010;
			ic_list_pdf = 2130839011;
			ic_list_ppt = 2130839012;
			ic_list_txt = 2130839013;
			ic_list_unknown = 2130839014;
			ic_list_video = 2130839015;
			ic_list_xls = 2130839016;
			ic_more_new = 2130839110;
			ic_new_audio_player_pause = 2130839140;
			ic_new_audio_player_play = 2130839141;
			ic_original_normal = 2130839166;
			ic_page_head_icon_home = 2130839174;
			ic_page_home_back = 2130839175;
			ic_popup_menu_expand_new = 2130839265;
			ic_read_retreat_normal = 2130839308;
			ic_recoder_voice_play = 2130839310;
			ic_record_start = 2130839314;
			ic_record_stop = 2130839315;
			ic_recorder_voice_pause = 2130839316;
			ic_search_pane_icon = 2130839362;
			ic_tag_delete = 2130839493;
			ic_water_mark = 2130839618;
			icon_title_menu_arrow_down = 2130839707;
			icon_title_menu_arrow_up = 2130839708;
			loocha_status_bar_notifications_icon = 2130839784;
			popdown = 2130840092;
			popdown_left = 2130840093;
			popup = 2130840094;
			popup_left = 2130840095;
		}
}

	
}
