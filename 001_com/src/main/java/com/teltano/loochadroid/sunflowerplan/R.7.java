package com.teltano.loochadroid.sunflowerplan;

/*
 * Resource identifiers for the drawable, dimension and colour resources of the
 * sunflowerplan package.
 */
public final class R {

	 public static final class drawable {
         public static final int sun_choujiang;
         public static final int sun_choujiang_current_level;
         public static final int tag_background=2130840274;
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
         public static final int theme_tab_title_menu=2130840297;
         public static final int title_tab_bar_divider=2130840298;
         public static final int transparent=2130840302;
         public static final int transparent_background=2130840495;
         public static final int tusdk_button_brush_size_background=2130840303;
         public static final int tusdk_button_edit_sticker_remove=2130840304;
         public static final int tusdk_button_edit_sticker_rotate=2130840305;
         public static final int tusdk_button_filter_back_background=2130840306;
         public static final int tusdk_button_filter_reset_background=2130840307;
         public static final int tusdk_button_info_icon_badge=2130840308;
         public static final int tusdk_button_info_icon_dot=2130840309;
         public static final int tusdk_button_orange_radius=2130840310;
         public static final int tusdk_component_camera_bottombar_bg=2130840311;
         public static final int tusdk_component_camera_configbar_bg=2130840312;
         public static final int tusdk_component_camera_face_detection_view_bg=2130840313;
         public static final int tusdk_component_group_filter_item_highlight=2130840314;
         public static final int tusdk_component_photo_grid_cell_background=2130840315;
         public static final int tusdk_component_smudge_zoomin_background=2130840316;
         public static final int tusdk_core_view_progress_bar=2130840317;
         public static final int tusdk_geev2_button_filter_back_background=2130840318;
         public static final int tusdk_geev2_component_camera_bottombar_bg=2130840319;
         public static final int tusdk_geev2_component_camera_face_detection_view_bg=2130840320;
         public static final int tusdk_geev2_component_photo_grid_cell_background=2130840321;
         public static final int tusdk_geev2_filter_group_item_shape_background=2130840322;
         public static final int tusdk_geev2_view_widget_brush_button=2130840323;
         public static final int tusdk_geev2_view_widget_search_textfield_bg=2130840324;
         public static final int tusdk_geev2_view_widget_seekbar_drag=2130840325;
         public static final int tusdk_geev2_view_widget_seekbar_placeholder_drag=2130840326;
         public static final int tusdk_list_view_selector_background=2130840327;
         public static final int tusdk_view_widget_actionsheet_bottom_radius=2130840328;
         public static final int tusdk_view_widget_actionsheet_normal=2130840329;
         public static final int tusdk_view_widget_actionsheet_radius=2130840330;
         public static final int tusdk_view_widget_actionsheet_top_radius=2130840331;
         public static final int tusdk_view_widget_progress_hud_view_bg=2130840332;
         public static final int tusdk_view_widget_seekbar_bottom_bg=2130840333;
         public static final int tusdk_view_widget_seekbar_drag=2130840334;
         public static final int tusdk_view_widget_seekbar_reset_button=2130840335;
         public static final int tusdk_view_widget_seekbar_state_bg=2130840336;
         public static final int tusdk_view_widget_seekbar_top_bg=2130840337;
         public static final int upgrade_progress=2130840339;
         
         
         public static final int theme_bg_title_bar=2130840494;
          
         public static final int sun_flower_plan_sun;
          
         public static final int sun_img_open_plan;
          
         public static final int sun_score_record_tip;
          
         public static final int sun_water_flower_20=2130840252;
         public static final int sun_water_flower_21=2130840253;
         public static final int sun_water_flower_22=2130840254;
         public static final int sun_water_flower_23=2130840255;
         public static final int sun_water_flower_24=2130840256;
         public static final int sun_water_flower_25=2130840257;
         public static final int sun_water_flower_26=2130840258;
         public static final int sun_water_flower_27=2130840259;
         public static final int sun_water_flower_28=2130840260;
         public static final int sun_water_flower_29=2130840261;
         public static final int sun_water_flower_3=2130840262;
         public static final int sun_water_flower_30=2130840263;
         public static final int sun_water_flower_31=2130840264;
         public static final int sun_water_flower_32=2130840265;
         public static final int sun_water_flower_33=2130840266;
         public static final int sun_water_flower_4=2130840267;
         public static final int sun_water_flower_5=2130840268;
         public static final int sun_water_flower_6=2130840269;
         public static final int sun_water_flower_7=2130840270;
         public static final int sun_water_flower_8=2130840271;
         public static final int sun_water_flower_9=2130840272;

         // Assigned here so these ids are not compile-time constants.
         static {
             sun_choujiang=2130840198;
             sun_choujiang_current_level=2130840199;
             sun_flower_plan_sun=2130840220;
             sun_img_open_plan=2130840227;
             sun_score_record_tip=2130840238;
         }
	 }
	 
	 
	 public static final class dimen {
         public static final int cursor_width=2131230841;
         public static final int dimen_100_dp=2131230855;
         public static final int dimen_18_dp=2131230860;
         public static final int dimen_8_dp=2131230866;
         public static final int dimen_main_footbar_display_height=2131230874;
         public static final int emo_item_height=2131230883;
         public static final int function_panel_size=2131230730;
         public static final int gridview_space=2131230897;
         public static final int header_footer_left_right_padding=2131230898;
         public static final int header_footer_top_bottom_padding=2131230899;
         public static final int headview_gap=2131230900;
         public static final int in_text_emoticons=2131230909;
         public static final int in_text_emoticons_new_big=2131230910;
         public static final int in_text_emoticons_new_small=2131230911;
         public static final int in_text_emoticons_small=2131230912;
         public static final int indicator_corner_radius=2131230913;
         public static final int indicator_internal_padding=2131230914;
         public static final int indicator_right_padding=2131230915;
         public static final int item_touch_helper_max_drag_scroll_per_frame=2131230916;
         public static final int item_touch_helper_swipe_escape_max_velocity=2131230917;
         public static final int item_touch_helper_swipe_escape_velocity=2131230918;
         public static final int jc_start_button_w_h_fullscreen=2131230919;
         public static final int jc_start_button_w_h_normal=2131230920;
         public static final int sliding_background_pane_width=2131230733;
         public static final int lsq_actionsheet_radius=2131230923;
         public static final int lsq_actionsheet_space_bottom=2131230924;
         public static final int lsq_actionsheet_space_button=2131230925;
         public static final int lsq_btn_drable_text_padding=2131230926;
         public static final int lsq_default_radius=2131230927;
         public static final int lsq_font_size_20=2131230928;
         public static final int lsq_font_size_24=2131230929;
         public static final int lsq_font_size_26=2131230930;
         public static final int lsq_font_size_28=2131230931;
         public static final int lsq_font_size_30=2131230932;
         public static final int lsq_font_size_36=2131230933;
         public static final int max_image_height=2131230938;
         public static final int menu_header_line=2131230939;
         public static final int menu_header_padding_top=2131230940;
         public static final int menu_icon_side=2131230941;
         public static final int menu_item_drawable_padding=2131230942;
         public static final int menu_item_padding=2131230943;
         public static final int menu_item_padding_left=2131230944;
         public static final int menu_message_send_padding_bottom=2131230945;
         public static final int menu_message_send_padding_top=2131230946;
         public static final int min_image_height=2131230947;
         public static final int min_image_height_new=2131230948;
         public static final int mmflipper_height=2131230949;
         public static final int navigation_avatar_margin_left=2131230950;
         public static final int page_horizontal_margin=2131230963;
         public static final int page_vertival_margin=2131230964;
         public static final int progress_bg_radius=2131230975;
         public static final int pull_to_refresh_header_height=2131230977;
         public static final int scroll_moving_distance=2131230978;
         public static final int span_add_width=2131230979;
         public static final int span_d_value=2131230980;
         public static final int span_gap=2131230981;
         public static final int stroke_width=2131230983;
         public static final int theme_dialog_margin=2131230984;
         public static final int theme_dimen_avatar_large=2131230987;
         public static final int theme_dimen_avatar_less_large=2131230988;
         public static final int theme_dimen_avatar_medium=2131230991;
         public static final int theme_dimen_avatar_small=2131230993;
         public static final int theme_dimen_avatar_smaller=2131230994;
         public static final int theme_dimen_corner_radius=2131230995;
         public static final int theme_dimen_dialog_title_bar_height=2131230996;
         public static final int theme_dimen_edit_image=2131230997;
         public static final int theme_dimen_message_margin=2131230999;
         public static final int theme_dimen_page_margin=2131231000;
         public static final int theme_dimen_popupmenu_item_height=2131231002;
         public static final int theme_dimen_sub_title_tab_bar_height=2131231003;
         public static final int theme_dimen_text_button=2131231004;
         public static final int theme_dimen_text_large=2131231007;
         public static final int theme_dimen_text_medium=2131231009;
         public static final int theme_dimen_text_small=2131231010;
         public static final int theme_dimen_text_smallest=2131231011;
         public static final int theme_dimen_text_space_name=2131231012;
         public static final int theme_dimen_text_tag=2131231013;
         public static final int theme_dimen_text_title_bar=2131231014;
         public static final int theme_dimen_title_bar_height=2131231015;
	}
	 public static final class color {
     
         public static final int attribute_out_line;
         
         public static final int attribute_score_1;
         public static final int attribute_score_2;
         public static final int attribute_score_3;
         public static final int attribute_score_4;
         public static final int attribute_tip=2131623954;

         
         public static final int alert=2131623944;
         public static final int bg_bet_button_text=2131624466;
         public static final int bg_edit_send=2131624468;
         public static final int bg_emo=2131623963;
         public static final int bg_emo_grid=2131623964;
         public static final int bg_group_send_comment_sel=2131623966;
         public static final int bg_group_send_comment_unsel=2131623967;
         public static final int bg_info_alert=2131623972;
         public static final int bg_mood_item_pressed=2131623974;
         public static final int bg_pm_pressed=2131623977;
         public static final int bg_send=2131623978;
         public static final int bg_send_disabled=2131623979;
         public static final int bg_send_pressed=2131623980;
         public static final int bg_spread_view=2131623983;
         public static final int black=2131623985;
         public static final int caldroid_black=2131623997;
         public static final int color_button_no_enabled=2131624015;
         public static final int color_e9ebf1=2131624032;
         public static final int color_editor_send_press=2131624035;
         public static final int color_emotion_view_pager=2131624036;
         public static final int color_emotion_view_pager_panel_divider=2131624037;
         public static final int color_emotion_view_pager_panel_tag_checked=2131624038;
         public static final int color_emotion_view_pager_panel_tag_text=2131624039;
         public static final int color_main_percent=2131624063;
         public static final int color_menu_button_text=2131624066;
         public static final int color_music_tip_grey=2131624068;
         public static final int color_notice_point=2131624071;
         public static final int color_refreshing_text=2131624097;
         public static final int color_space_message_editor_base_text=2131624104;
         public static final int color_tag_0=2131624107;
         public static final int color_topic_head=2131624112;
         public static final int color_tusdk_append_image=2131624115;
         public static final int color_tusdk_select_image=2131624116;
         public static final int color_waterfall_item_publis=2131624120;
         public static final int custom_dialog_confirm_button_text_color=2131624123;
         public static final int custom_dialog_title=2131624124;
         public static final int dialog_message_color=2131624126;
         public static final int dialog_money_color=2131624127;
         public static final int duang_tip=2131624134;
         public static final int expression_sort_bg=2131624135;
         public static final int five_translucent=2131624138;
         public static final int foot_bar_text_color_checked=2131624139;
         public static final int foot_bar_text_color_unchecked=2131624140;
         public static final int four_translucent=2131624143;
         public static final int gray=2131624145;
         public static final int gray_light=2131624146;
         public static final int green=2131624147;
         public static final int half_translucent=2131624149;
         public static final int hi_classmate_hotset_bg_color=2131624150;
         public static final int hi_classmate_hotset_stroke_color=2131624151;
         public static final int holo_blue_bright=2131624154;
         public static final int holo_blue_light=2131624155;
         public static final int id_divider=2131624163;
         public static final int id_divider_pop=2131624164;
         public static final int large_white_translucent=2131624166;
         public static final int load_label_pull_to_refresh_sub_text_color=2131624174;
         public static final int load_label_pull_to_refresh_text_color=2131624175;
         public static final int lsq_actionsheet_boutton_bg=2131624176;
         public static final int lsq_actionsheet_boutton_bg_selected=2131624177;
         public static final int lsq_actionsheet_mask_bg=2131624178;
         public static final int lsq_actionsheet_text_color=2131624179;
         public static final int lsq_actionsheet_text_stress=2131624180;
         public static final int lsq_actionsheet_title_color=2131624181;
         public static final int lsq_alpha_black_66=2131624182;
         public static final int lsq_alpha_black_B4=2131624183;
         public static final int lsq_alpha_black_CO=2131624184;

         public static final int lsq_background_album=2131624185;
         public static final int lsq_background_album_cell=2131624186;
         public static final int lsq_background_camera=2131624187;
         public static final int lsq_background_camera_bar_alpha=2131624188;
         public static final int lsq_background_default=2131624189;
         public static final int lsq_background_default_cell=2131624190;
         public static final int lsq_background_default_header=2131624191;
         public static final int lsq_background_editor=2131624192;
         public static final int lsq_background_editor_bottom_bar=2131624193;
         public static final int lsq_background_multi_album=2131624194;
         public static final int lsq_background_option_bar=2131624195;
         public static final int lsq_background_photo_cell=2131624196;
         public static final int lsq_brush_cell_selected_color=2131624197;

         public static final int lsq_color_black=2131624198;
         public static final int lsq_color_blue=2131624199;
         public static final int lsq_color_darkGray=2131624200;
         public static final int lsq_color_gray=2131624201;
         public static final int lsq_color_orange=2131624202;
         public static final int lsq_color_red=2131624203;
         public static final int lsq_color_transparent=2131624204;
         public static final int lsq_color_white=2131624205;
         public static final int lsq_filter_cell_selected_color=2131624206;
         public static final int lsq_filter_config_highlight=2131624207;
         public static final int lsq_filter_group_cell_selected_color=2131624208;
         public static final int lsq_filter_group_remove_bg=2131624209;
         public static final int lsq_focus_face=2131624210;
         public static final int lsq_focus_failed=2131624211;
         public static final int lsq_focus_normal=2131624212;
         public static final int lsq_focus_succeed=2131624213;
         public static final int lsq_geev2_background_camera=2131624214;
         public static final int lsq_geev2_background_default=2131624215;
         public static final int lsq_geev2_background_default_cell=2131624216;
         public static final int lsq_geev2_background_editor=2131624217;
         public static final int lsq_geev2_background_editor_bottom_bar=2131624218;
         public static final int lsq_geev2_background_multi_album=2131624219;
         public static final int lsq_geev2_background_option_bar=2131624220;
         public static final int lsq_geev2_background_photo_camera_cell=2131624221;
         public static final int lsq_geev2_brush__edit_bar_brush_thumb_color=2131624222;
         public static final int lsq_geev2_brush_cell_selected_color=2131624223;
         public static final int lsq_geev2_brush_cell_title_bg_color=2131624224;
         public static final int lsq_geev2_choolse_sticker_background_cell=2131624225;
         public static final int lsq_geev2_draftimage_cover_color=2131624226;
         public static final int lsq_geev2_edit_filter_bar_color=2131624227;
         public static final int lsq_geev2_edit_filter_parameter_configView_color=2131624228;
         public static final int lsq_geev2_filter_cell_selected_color=2131624229;
         public static final int lsq_geev2_filter_cell_title_bg_color=2131624230;
         public static final int lsq_geev2_filter_group_cell_online_bg_color=2131624231;
         public static final int lsq_geev2_filter_group_cell_selected_color=2131624232;
         public static final int lsq_geev2_filter_normal_cell_title_bg_color=2131624233;
         public static final int lsq_geev2_navigator_bg=2131624234;
         public static final int lsq_geev2_navigator_title=2131624235;
         public static final int lsq_geev2_split_cell=2131624236;
         public static final int lsq_geev2_sticker_title_color=2131624237;
         public static final int lsq_geev2_sticker_title_selected_color=2131624238;
         public static final int lsq_geev2_sticker_title_selected_cursor_color=2131624239;
         public static final int lsq_link_action=2131624240;
         public static final int lsq_navigator_bg=2131624241;
         public static final int lsq_navigator_button_right_title=2131624242;
         public static final int lsq_navigator_button_title=2131624243;
         public static final int lsq_navigator_split=2131624244;
         public static final int lsq_navigator_title=2131624245;
         public static final int lsq_seekbar_drag_color=2131624246;
         public static final int lsq_seekbar_view_color=2131624247;
         public static final int lsq_split_alpha=2131624248;
         public static final int lsq_split_bg=2131624249;
         public static final int lsq_split_cell=2131624250;
         public static final int lsq_sticker_title_color=2131624251;
         public static final int lsq_sticker_title_selected_color=2131624252;
         public static final int lsq_text_bottombar_color=2131624253;
         public static final int lsq_text_group_header=2131624254;
         public static final int lsq_text_multi_album_preview_select=2131624255;
         public static final int mask_translucent=2131624256;
         public static final int micro_video_setting_bottom=2131624271;
         public static final int micro_video_setting_normal=2131624272;
         public static final int micro_video_setting_selected=2131624273;
         public static final int noframe_dialog_background=2131624275;
         public static final int noframe_dialog_background_dark=2131624276;
         public static final int pager_number_view_selected=2131624279;
         public static final int pager_number_view_unselected=2131624280;
         public static final int possible_result_points=2131624290;
         public static final int purple=2131624299;
         public static final int red=2131624305;
         public static final int result_view=2131624306;
         public static final int search_hint=2131624320;
         public static final int search_text_grid_item=2131624321;
         public static final int shadow=2131624326;
 
         public static final int white=2131624422;
         public static final int transparent = 2131624406;

         public static final int sun_bg_top;
         public static final int sun_bg_bottom;
         public static final int sun_dialog_title=2131624339;
         
         public static final int theme_color = 2131624362;
         public static final int sun_transparent;
         public static final int sun_transparent_black = 2131624351;

         public static final int sun_text_gray=2131624348;
         public static final int sun_text_light_gray=2131624349;

         public static final int sun_button_tequan_disable;
        
         public static final int score_history_fake_gray;
         public static final int score_history_dark_gray;
         public static final int score_history_light_gray;
         public static final int score_history_point;
         public static final int score_history_point_trans;

         public static final int score_progress_bg;
         public static final int score_progress_fg;
         
         public static final int sun_btn_pressed=2131624336;
         public static final int sun_btn_normal=2131624335;
         public static final int sun_dialog_bg;

         public static final int sun_gift_history_blue=2131624340;
         public static final int sun_gift_history_blue_trans=2131624341;
         public static final int sun_gift_history_month=2131624342;
         public static final int sun_gift_history_text=2131624343;
         public static final int sun_gift_history_title=2131624344;
         public static final int sun_gift_history_year=2131624345;
         public static final int sun_item_normal=2131624346;
         public static final int sun_item_pressed=2131624347;
         public static final int tab_bar_divider=2131624356;
         public static final int text_enable=2131624359;
         public static final int theme_color_background=2131624363;
         public static final int theme_color_blue=2131624364;
         public static final int theme_color_brown_red=2131624366;
         public static final int theme_color_button_blue_normal=2131624367;
         public static final int theme_color_button_blue_pressed=2131624368;
         public static final int theme_color_button_gray_normal=2131624371;
         public static final int theme_color_button_gray_normal_new=2131624372;
         public static final int theme_color_button_gray_pressed=2131624373;
         public static final int theme_color_button_green_normal=2131624374;
         public static final int theme_color_button_green_pressed=2131624375;
         public static final int theme_color_content_text=2131624376;
         public static final int theme_color_dodger_blue=2131624377;
         public static final int theme_color_gold=2131624378;
         public static final int theme_color_green=2131624379;
         public static final int theme_color_item_pressed=2131624380;
         public static final int theme_color_main_blue=2131624384;
         public static final int theme_color_name=2131624385;
         public static final int theme_color_other_text=2131624386;
         public static final int theme_color_palevioletred=2131624387;
         public static final int theme_color_plum=2131624388;
         public static final int theme_color_powderblue=2131624389;
         public static final int theme_color_purple=2131624390;
         public static final int theme_color_red=2131624391;
         public static final int theme_color_sandybrown=2131624392;
         public static final int theme_color_sea_green=2131624393;
         public static final int theme_color_tab_background=2131624394;
         public static final int theme_color_tab_text=2131624395;
         public static final int theme_color_text_title_bar=2131624396;
         public static final int theme_color_title_bar=2131624397;
         public static final int theme_color_yellow=2131624400;
         public static final int theme_color_yellow_green=2131624401;
         public static final int tran_gray=2131624404;
         public static final int trans_gray=2131624405;
         public static final int transparent_background=2131624407;
         public static final int transparent_black=2131624408;
         public static final int video_player_bar_bg=2131624412;
         public static final int viewfinder_mask=2131624413;

         // Assigned here so these ids are not compile-time constants.
         static {
             attribute_out_line=2131623949;
             attribute_score_1=2131623950;
             attribute_score_2=2131623951;
             attribute_score_3=2131623952;
             attribute_score_4=2131623953;
             score_history_dark_gray=2131624311;
             score_history_fake_gray=2131624312;
             score_history_light_gray=2131624313;
             score_history_point=2131624314;
             score_history_point_trans=2131624315;
             score_progress_bg=2131624316;
             score_progress_fg=2131624317;
             sun_bg_bottom=2131624333;
             sun_bg_top=2131624334;
             sun_button_tequan_disable=2131624337;
             sun_dialog_bg=2131624338;
             sun_transparent=2131624350;
         }
	    }
}
