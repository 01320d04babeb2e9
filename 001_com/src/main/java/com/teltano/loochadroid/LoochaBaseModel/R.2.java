package com.teltano.loochadroid.LoochaBaseModel;

/** Contains application-wide resource identifiers. */
public final class R
{
    /** The {@code R.string} contains string resource identifiers. */
    public static final class string
    {
        public static final int xmpp_connecting = 2131235379;
        public static final int xmpp_connect_fail = 2131235377;
        public static final int xmpp_connected = 2131235378;
        public static final int xmpp_server_port = 2131235380;
        public static final int xmpp_service_name = 2131235381;
        public static final int ssp_server_ip = 2131233371;
        public static final int stun_server_port = 2131234943;
        public static final int not_receive_message = 2131232614;
        public static final int store_server_scheme = 2131233377;
        public static final int store_server_port = 2131233376;
        public static final int store_server_suffix = 2131233378;
        public static final int web_server_scheme = 2131235352;
        public static final int web_server_port = 2131235351;
        public static final int web_server_suffix = 2131235353;
        public static final int upload_server_port = 2131235275;
        public static final int upload_server_scheme = 2131235276;
        public static final int upload_server_suffix = 2131235277;
        public static final int circle_server_port = 2131231195;
        public static final int circle_server_scheme = 2131231196;
        public static final int circle_server_suffix = 2131231197;
        public static final int live_server_port = 2131231994;
        public static final int live_server_scheme = 2131231995;
        public static final int live_server_suffix = 2131231996;
        public static final int live_pull_server_address = 2131231976;
        public static final int live_push_server_address = 2131231987;
        public static final int ntp_time_sync_address = 2131232690;
        public static final int registration_uri = 2131232983;
        public static final int confirm_version_download = 2131231259;
        public static final int str_update_apk = 2131234784;

        public static final int str_short_download_address = 2131234622;

        public static final int no_sdcard = 2131232592;

        public static final int str_byte = 2131233500;

        public static final int size_unknown = 2131233326;


        public static final int patcher_name = 2131232735;


        public static final int project_name = 2131232866;
        public static final int app_name = 2131230892;

        public static final int str_update_plugin = 2131234785;
        public static final int str_version_need_not_update = 2131234802;

        public static final int network_error_try_later = 2131232491;
        public static final int net_res_loading = 2131232486;
        public static final int net_res_load_error = 2131232485;
        public static final int music_load_error = 2131232427;
        public static final int music_play_error = 2131232429;

        public static final int invite_sms_content = 2131231830;
        public static final int now_play = 2131232689;

        public static final int one_char_with_three_dot = 2131232694;
        public static final int no_sim = 2131232596;
        public static final int cancel = 2131231125;
        public static final int accept_gift = 2131230780;

        public static final int day_format = 2131231341;
        public static final int month_format = 2131232408;

        public static final int show_month_formate = 2131233309;
        public static final int show_image_date_formate = 2131233308;

        public static final int am_hour_format = 2131230878;
        public static final int pm_hour_format = 2131232804;

        public static final int date_monday = 2131231334;
        public static final int date_tuesday = 2131231338;
        public static final int date_wednesday = 2131231339;

        public static final int date_thursday = 2131231337;
        public static final int date_friday = 2131231333;
        public static final int date_saturday = 2131231335;

        public static final int date_sunday = 2131231336;

        public static final int time_days = 2131235040;
        public static final int time_days_before = 2131235041;
        public static final int time_hours = 2131235044;
        public static final int time_hours_before = 2131235045;
        public static final int time_minute = 2131235046;
        public static final int time_minutes = 2131235047;
        public static final int time_minutes_before = 2131235048;
        public static final int time_right_now = 2131235049;
        public static final int time_seconds = 2131235050;
        public static final int time_seconds_before = 2131235051;

        public static final int distance_value_km = 2131231382;
        public static final int distance_value_m = 2131231383;

        public static final int patcher_base_name = 2131232734;

        public static final int version_base_path = 2131235322;

        public static final int alert_title = 2131230861;

        public static final int download_tips = 2131231407;

        public static final int replied_colon = 2131233030;

        public static final int illegal_version_update = 2131231800;

        public static final int account_blocked = 2131230786;

        public static final int str_process_now = 2131234377;

        public static final int str_retreat_message = 2131234482;
        public static final int share_fall_in_love = 2131233253;
        public static final int str_recommend_post = 2131234429;

        public static final int str_sina_account = 2131234632;
        public static final int str_tecent_account = 2131234750;
        public static final int str_renren_account = 2131234467;

        public static final int need_bind_mobile = 2131232473;

        public static final int notice_theme_comment = 2131232661;
        public static final int notice_comment_reply = 2131232625;
        public static final int notice_comment = 2131232623;
        public static final int notice_comment_at = 2131232624;
        public static final int notice_topic_comment_reply = 2131232663;
        public static final int notice_message_share = 2131232655;
        public static final int notice_leave_message_reply_ower = 2131232654;
        public static final int notice_leave_message_reply = 2131232653;
        public static final int notice_leave_message = 2131232652;
        public static final int notice_announce = 2131232621;
        public static final int notice_photo_comment = 2131232657;
        public static final int notice_group_delete = 2131232641;
        public static final int notice_compete_success = 2131232628;
        public static final int notice_compete_challenge_delete = 2131232626;
        public static final int notice_compete_fail = 2131232627;
        public static final int notice_accept_challenge = 2131232618;
        public static final int notice_accept_challenge_without_name = 2131232619;
        public static final int notice_credit_increase = 2131232629;
        public static final int notice_group_response_owner_invite = 2131232651;
        public static final int notice_add_to_group = 2131232620;
        public static final int notice_group_delete_member = 2131232642;
        public static final int notice_group_alert_name = 2131232640;
        public static final int notice_group_request_join = 2131232648;
        public static final int notice_group_owner_invite = 2131232646;
        public static final int notice_group_response_join_agree = 2131232649;
        public static final int notice_group_response_join_refuse = 2131232650;
        public static final int notice_group_new_join = 2131232645;
        public static final int notice_space_message_as_hot_no_credit = 2131232660;
        public static final int notice_space_message_as_hot = 2131232659;
        public static final int notice_fans_leave_message = 2131232632;
        public static final int notice_group_member_invite = 2131232643;
        public static final int notice_group_quit = 2131232647;
        public static final int notice_group_message_comment = 2131232644;
        public static final int notice_group_add_position = 2131232639;
        public static final int notice_top_ten_ticket_noitce = 2131232662;
        public static final int notice_new_message = 2131232656;
        public static final int notice_signature_comment = 2131232658;

        public static final int str_anim_emoji_tip = 2131233420;
        public static final int ur_account_login_in_other_phone = 2131235289;

        public static final int format_duration_second = 2131231486;

        public static final int pm_update_conversation = 2131232810;

        public static final int pm_get_gift = 2131232803;
        public static final int str_receive_gift = 2131234414;
        public static final int gift_notify_formate = 2131231582;
        public static final int gifts_notify_formate = 2131231584;
        public static final int msg_notify_formate = 2131232420;
        public static final int new_msg_vcard = 2131232549;
        public static final int new_msg_photo = 2131232548;
        public static final int new_msg_file = 2131232545;
        public static final int new_msg_voice = 2131232551;
        public static final int new_msg_music = 2131232547;
        public static final int new_msg_video = 2131232550;
        public static final int new_msg_formate = 2131232546;
        public static final int group_invite_notify_formate = 2131231641;
        public static final int group_msg_notify_formate = 2131231656;
        public static final int chat_room_msg_notify_formate_only_one = 2131231163;
        public static final int chat_room_msg_notify_formate = 2131231162;
        public static final int activity_props_notify_formate = 2131230823;

        public static final int format_duration_minute = 2131231485;

        public static final int format_duration_hour = 2131231484;

        public static final int msg_notify_system = 2131232422;

        public static final int notification_group_msg_multi = 2131232681;
        public static final int notification_cr_title = 2131232671;
        public static final int notification_cr_multi = 2131232670;
        public static final int red_package_send = 2131232964;
        public static final int notification_cr_message_multi = 2131232669;
        public static final int notification_friend_request_msg = 2131232672;
        public static final int notification_friend_request_msg_multi = 2131232673;
        public static final int notification_friend_request_sms_msg = 2131232674;
        public static final int notification_friend_request_title = 2131232675;
        public static final int notification_gm_title = 2131232676;
        public static final int notification_gm_title_multi = 2131232677;
        public static final int notification_gp_chat_msg_multi = 2131232678;
        public static final int notification_gp_chat_title = 2131232679;
        public static final int notification_gp_chat_title_multi = 2131232680;
        public static final int notification_pm_message_multi = 2131232682;
        public static final int notification_pm_title = 2131232683;
        public static final int notification_pm_title_multi = 2131232684;
        public static final int string_pms_conversation_emoji = 2131234910;
        public static final int string_pms_conversation_one_see_love = 2131234919;
        public static final int string_pms_conversation_music = 2131234918;
        public static final int string_pms_conversation_location = 2131234917;
        public static final int string_pms_conversation_files = 2131234911;
        public static final int string_pms_conversation_vcard = 2131234924;
        public static final int string_pms_conversation_video = 2131234925;
        public static final int string_pms_conversation_photo = 2131234920;
        public static final int string_pms_conversation_voice = 2131234926;
        public static final int string_pms_conversation_bonus = 2131234901;
        public static final int string_pms_conversation_challenge_success = 2131234905;
        public static final int string_pms_conversation_challenge_failed = 2131234904;
        public static final int string_pms_conversation_challenge_despise = 2131234903;
        public static final int string_pms_conversation_forward_message = 2131234912;
        public static final int string_pms_conversation_forward_topic = 2131234913;

        public static final int string_pms_conversation_friend_response = 2131234915;
        public static final int string_pms_conversation_trick = 2131234923;
        public static final int string_pms_conversation_friend_request = 2131234914;

        public static final int string_pms_conversation_close_friend_request = 2131234907;
        public static final int string_pms_conversation_close_friend_response_yes = 2131234909;
        public static final int string_pms_conversation_close_friend_response_no = 2131234908;
        public static final int string_pms_conversation_close_friend_clear = 2131234906;

        public static final int string_pms_conversation_recieve = 2131234921;
        public static final int string_pms_conversation_send = 2131234922;
        public static final int reply = 2131233032;
        public static final int string_pms_conversation_group_new_user = 2131234916;
        public static final int string_pms_conversation_bonus_msg = 2131234902;
        public static final int string_pms_despise = 2131234927;
        public static final int string_abs_length_filter = 2131234863;
        public static final int string_campus_confirm = 2131234868;
        public static final int string_download_fail = 2131234875;
        public static final int string_space_is_low = 2131234935;
        public static final int string_unknow_name = 2131234939;
        public static final int invite_fail = 2131231825;
        public static final int str_new_message = 2131234199;
        public static final int str_sight_in_love = 2131234624;
        public static final int str_self = 2131234538;
        public static final int str_me = 2131234083;

        public static final int str_you = 2131234846;

        public static final int str_other = 2131234293;

        public static final int str_file_invalid = 2131233796;
        public static final int share_live_room = 2131233265;
        public static final int msg_notify_multiperson_formate = 2131232421;
        public static final int pm_pay_request = 2131232805;
        public static final int no_voice_right = 2131232598;
        public static final int anonymous_user = 2131230886;

        public static final int str_avatar_view_allowed = 2131233454;
        public static final int str_avatar_view_request = 2131233455;
        public static final int str_admin_clean_fail = 2131233397;
        public static final int str_admin_clean_ok = 2131233398;
        public static final int str_admin_clean_start = 2131233399;
        public static final int toast_save_image_success = 2131235075;
        public static final int files_upload_success = 2131231463;
        public static final int files_upload_failed = 2131231462;
        public static final int files_upload_already = 2131231461;
        public static final int file_exist = 2131231456;
        public static final int message_video = 2131232391;
        public static final int message_voice = 2131232393;
        public static final int message_audio = 2131232373;
        public static final int message_thumb = 2131232390;

        public static final int anonymous_chat = 2131230882;

        public static final int publish_ok = 2131232888;

        public static final int share_content = 2131233247;
        
        
        public static final int str_yi_shi = 2131234845;

        public static final int str_schoolmate_notice_tip = 2131234508;

        public static final int ten_million_yuan = 2131235021;
        
        public static final int str_w = 2131234813;
        
        public static final int ten_thousand_yuan = 2131235023;
        
        public static final int str_yuan = 2131234859;

        public static final int campus_admin = 2131231048;
        public static final int type_space_verify_state_successful = 2131235238;

        public static final int cannot_connect_to_server = 2131231127;
        public static final int live_traffic_remind_dialog_4 = 2131232004;

        public static final int condition_unenough_all_credit = 2131231242;
        public static final int condition_unenough_chest = 2131231243;
        public static final int condition_unenough_credit = 2131231244;
        public static final int condition_unenough_level = 2131231245;
        public static final int condition_unenough_praise = 2131231246;
        public static final int condition_unenough_rank = 2131231247;
        public static final int condition_unenough_relation = 2131231248;

        public static final int space_message_not_exist = 2131233353;
        public static final int audit_space_message_success = 2131230909;
        public static final int create_space_message_fail_permissions = 2131231310;
        public static final int create_space_message_fail_upper_limit = 2131231311;
        public static final int create_space_message_successful = 2131231312;
        public static final int you_have_been_disallowed_to_post = 2131235385;
        public static final int community_message = 2131231232;
        public static final int put_community_task = 2131232908;
        public static final int post_pair_double_fail = 2131232818;
        public static final int simple_profile_delete_group_member = 2131233314;
        public static final int setting_about_distribute_date = 2131233226;
        public static final int db_data_upgrade = 2131231342;
        public static final int u_block_other_cant_send_msg = 2131235241;

        public static final int id_banner_ad_640_180 = 2131231765;
        public static final int id_banner_ad_640_240 = 2131231766;
        public static final int id_banner_ad_page = 2131231767;

        public static final int str_chat_report_message_original = 2131233592;
        public static final int str_chat_report_message_ws = 2131233593;
        public static final int str_report_desc = 2131234469;
        public static final int str_report_regx = 2131234472;
        public static final int str_report_tip = 2131234474;
        public static final int str_report_tip_pre = 2131234475;

        public static final int str_system_notice = 2131234706;
        public static final int str_system_notice_all = 2131234707;
        public static final int str_system_notice_notices = 2131234708;
        public static final int str_system_notice_pms = 2131234709;
        public static final int str_system_notice_relations = 2131234710;

        public static final int str_first_song_cannot_delete = 2131233808;
        public static final int str_live_post = 2131234031;
        public static final int str_no_task_data = 2131234223;
        public static final int str_un_known_error = 2131234774;
        
        public static final int share_live_order = 2131233264;
        public static final int share_accept_error_gag = 2131233240;

        public static final int publish_failed = 2131232887;

        public static final int str_reward_tip = 2131234486;

        public static final int share_live_room_notice = 2131233266;
    }

    /** The {@code R.style} contains style resource identifiers. */
    public static final class style
    {
        public static final int AppBaseTheme = 2131165245;
        public static final int AppTheme = 2131165402;
        public static final int NoAnimation = 2131165216;
        public static final int AlertDialogFullScreen = 2131165394;
    }

    /** The {@code R.dimen} contains dimension resource identifiers. */
    public static final class dimen
    {
        public static final int theme_dimen_text_small = 2131100129;
        public static final int theme_dimen_text_tag = 2131100132;
        public static final int theme_dimen_text_medium = 2131100128;
        public static final int theme_dimen_page_margin = 2131100119;
        public static final int theme_dimen_avatar_smaller = 2131100112;
        public static final int theme_dimen_dialog_title_bar_height = 2131100114;
        public static final int theme_dimen_avatar_medium = 2131100109;
        public static final int theme_dimen_sub_title_tab_bar_height = 2131100122;
        public static final int theme_dimen_text_button = 2131100123;
        public static final int theme_dimen_text_large = 2131100126;
        public static final int theme_dimen_avatar_less_large = 2131100106;
        public static final int theme_dimen_avatar_large = 2131100105;
        public static final int theme_dimen_avatar_small = 2131100111;
        public static final int theme_dimen_title_bar_height = 2131100134;
        public static final int theme_dimen_text_smallest = 2131100130;
        public static final int theme_dimen_corner_radius = 2131100113; //corner radius
        public static final int theme_dimen_text_space_name = 2131100131;
        public static final int theme_dimen_text_title_bar = 2131100133;
        public static final int theme_dimen_popupmenu_item_height = 2131100121;
        public static final int theme_dimen_edit_image = 2131100116;
        public static final int theme_dimen_message_margin = 2131100118;

    }

    /** The {@code R.integer} contains integer resource identifiers. */
    public static final class integer
    {
        public static final int new_feature_version = 2131361821;
    }

    /** The {@code R.color} contains color resource identifiers. */
    public static final class color
    {
        //theme_color_main_blue
        public static final int theme_color_main_blue = 2131493324;
        public static final int gray = 2131493108;
        public static final int bg_info_alert = 2131492894;
        public static final int purple = 2131493263;
        public static final int five_translucent = 2131493101;
        public static final int half_translucent = 2131493112;
        public static final int black = 2131492908;
        public static final int green = 2131493110;
        public static final int transparent = 2131493346;
        public static final int white = 2131493362;
        public static final int alert = 2131492872;
        public static final int red = 2131493269;
        public static final int gray_light = 2131493109;
        public static final int possible_result_points;
        public static final int result_view;
        public static final int viewfinder_mask;

        static {
            possible_result_points = 2131493254;
            result_view = 2131493270;
            viewfinder_mask = 2131493353;
        }
    }

    /** The {@code R.drawable} contains drawable resource identifiers. */
    public static final class drawable
    {
        public static final int ic_video_play_pressed = 2130839795;
        public static final int ic_launcher = 2130839082;
        public static final int ic_face_avatar = 2130838926;
        public static final int ic_video_play_unpress = 2130839796;
        public static final int ic_pmessage_conversation_item_music = 2130839378;
        public static final int ic_little_clock = 2130839110;
        public static final int bg_button_video_play = 2130837726;
        public static final int icon_music_notify_title = 2130839895;
        public static final int ic_props_item = 2130839427;
        public static final int ic_cover_title_year = 2130838859;
        public static final int ic_cover_title_month = 2130838858;
        public static final int bg_message_unread_new = 2130837996;
        public static final int ic_water_mark = 2130839815;
        public static final int transparent_background = 2130840790;
        public static final int qrcode_scan_line = 2130840500;
        public static final int loocha_status_bar_notifications_icon = 2130840174;
        public static final int loocha_status_bar_notifications_group = 2130840173;
    }

    /** The {@code R.array} contains array resource identifiers. */
    public static final class array
    {
        public static final int file_server_address = 2131296264;
        public static final int cover_date_array = 2131296262;
        public static final int cover_date_array_2 = 2131296263;
        public static final int app_update_address = 2131296257;
        public static final int web_server_ip = 2131296282;
        public static final int upload_server_ip = 2131296279;
        public static final int circle_server_ip = 2131296260;
        public static final int get_telecom_server_address = 2131296267;
        public static final int store_main_url = 2131296273;
        public static final int store_server_ip = 2131296274;
        public static final int use_tu_sdk_package = 2131296280;
        public static final int xmpp_server_ip = 2131296283;
        public static final int live_server_ip = 2131296269;
        public static final int rtmp_server_ip = 2131296271;
        public static final int stun_server_ip = 2131296275;
        public static final int video_server_address = 2131296281;

        public static final int unshow_ads_province = 2131296277;

    }

    /** The {@code R.bool} contains boolean resource identifiers. */
    public static final class bool
    {
        //auto_resend
        public static final int auto_resend = 2131427334;
        public static final int is_debug = 2131427337;
        public static final int is_test_version = 2131427338;
        public static final int use_pushed_server_url = 2131427340;
    }

    /** The {@code R.raw} contains raw resource identifiers. */
    public static final class raw
    {
        public static final int phonenumber_metadata_proto_cn = 2131034121;

        public static final int phonenumber_metadata_proto_us = 2131034122;
    }

    /** The {@code R.layout} contains layout resource identifiers. */
    public static final class layout
    {
        public static final int layout_xmpp_oberver = 2130903922;
        public static final int layout_fragment_qrcode = 2130903405;
        public static final int layout_campus_music_play_notification = 2130903245;
    }

    /** The {@code R.id} contains view and message id resource identifiers. */
    public static final class id
    {
        public static final int launch_product_query;
        public static final int auto_focus;
        public static final int restart_preview;
        public static final int decode;
        public static final int decode_failed;
        public static final int decode_succeeded;
        public static final int return_scan_result;
        public static final int quit;
        public static final int id_window_text = 2131561289;
        public static final int encode_failed = 2131558496;
        public static final int encode_succeeded = 2131558497;
        public static final int data_init = 2131558468;
        public static final int id_type = 2131561131;
        public static final int upload_finish = 2131561454;
        public static final int upload_file = 2131561453;
        public static final int content_frame = 2131561961;
        public static final int id_message_alert = 2131559968;
        public static final int id_music_notify_name = 2131561964;
        public static final int id_music_notify_title = 2131561962;
        public static final int id_music_notify_current_time = 2131561965;
        public static final int id_music_notify_head = 2131561963;
        public static final int id_toast_popupwindow_content = 2131561090;

        public static final int preview_view;
        public static final int viewfinder_view;
        public static final int image_loading = 2131561319;

        public static final int search_book_contents_succeeded = 2131561404;

        public static final int search_book_contents_failed = 2131561403;

        static
        {
            launch_product_query = 2131561331;

            auto_focus = 2131558427;

            restart_preview = 2131561399;

            decode = 2131558469;

            decode_failed = 2131558470;

            decode_succeeded = 2131558471;

            return_scan_result = 2131561400;

            quit = 2131561390;

            preview_view = 2131562280;

            viewfinder_view = 2131562281;
        }
    }
}
