package com.teltano.loochadroid.nicevideoplayer;

public final class R {
    public static final class styleable {
        public static final int BatteryPercentView_drawRadius = 2;
        public static final int BatteryPercentView_frameColor = 0;
        public static final int BatteryPercentView_innerColor = 1;
        public static final int SimpleImageView_simple_scale_x = 0;
        public static final int SimpleImageView_simple_scale_y = 1;
        public static final int SimpleNicePlayer_scale_x = 0;
        public static final int SimpleNicePlayer_scale_y = 1;
        public static final int[] AbsListView = new int[]{2130771975, 2130771976, 2130771977, 2130771978, 2130771979,
                2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985};
        public static final int[] AndroidTagView = new int[]{2130772021, 2130772022, 2130772023, 2130772024,
                2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032,
                2130772033, 2130772034, 2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040,
                2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048,
                2130772049, 2130772050, 2130772051, 2130772052, 2130772053};
        public static final int[] BatteryPercentView = new int[]{2130772179, 2130772180, 2130772181};
        public static final int[] CustomEmojiGridView = new int[]{2130772201};
        public static final int[] DragSortListView = new int[]{2130772202, 2130772203, 2130772204, 2130772205,
                2130772206, 2130772207, 2130772208, 2130772209, 2130772210, 2130772211, 2130772212, 2130772213,
                2130772214, 2130772215, 2130772216, 2130772217, 2130772218, 2130772219};
        public static final int[] DrawProgressView = new int[]{2130772181, 2130772220};
        public static final int[] GalleryPickerView = new int[]{2130772229, 2130772230, 2130772231};
        public static final int[] KeyboardLayout = new int[]{2130772267};
        public static final int[] LayoutWithBluredBackground = new int[]{2130772268, 2130772269, 2130772270};
        public static final int[] LineGridView = new int[]{2130772271};
        public static final int[] ListView = new int[]{16842930, 2130772275, 2130772276, 2130772277, 2130772278,
                2130772279, 2130772280};
        public static final int[] LoadableImage = new int[]{2130772281, 2130772282, 2130772283, 2130772284,
                2130772285, 2130772286, 2130772287, 2130772288, 2130772289, 2130772290};
        public static final int[] LoochaBtn = new int[]{2130772291, 2130772292, 2130772293, 2130772294, 2130772295,
                2130772296, 2130772297, 2130772298};
        public static final int[] MainPageMenuItemView = new int[]{2130772299, 2130772300, 2130772301, 2130772302,
                2130772303, 2130772304};
        public static final int[] PagerNumberView = new int[]{2130772313, 2130772314, 2130772315, 2130772316,
                2130772317, 2130772318, 2130772319};
        public static final int[] PhotoVideoGalleryPickerView = new int[]{2130772320, 2130772321, 2130772322};
        public static final int[] PullToRefresh = new int[]{2130772325, 2130772326, 2130772327, 2130772328,
                2130772329, 2130772330, 2130772331, 2130772332, 2130772333, 2130772334, 2130772335, 2130772336,
                2130772337, 2130772338, 2130772339, 2130772340, 2130772341, 2130772342, 2130772343, 2130772344};
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130772347, 2130772348, 2130772349,
                2130772350};
        public static final int[] RecyclerViewPager = new int[]{2130772351, 2130772352, 2130772353};
        public static final int[] RotateSimpleLoadableImageView = new int[]{2130772354, 2130772355, 2130772356,
                2130772357, 2130772358, 2130772359};
        public static final int[] RoundProgressBar = new int[]{2130772360, 2130772361, 2130772362, 2130772363,
                2130772364, 2130772365, 2130772366, 2130772367, 2130772368};
        public static final int[] ShareItemView = new int[]{2130772391, 2130772392};
        public static final int[] SimpleImageView = new int[]{2130772395, 2130772396};
        public static final int[] SimpleLoadableImageView = new int[]{2130772397, 2130772398};
        public static final int[] SimpleNicePlayer = new int[]{2130772401, 2130772402};
        public static final int[] SimpleViewPager = new int[]{2130772404, 2130772405};
        public static final int[] SpiltLoadableImageView = new int[]{2130772406};
        public static final int[] TagCloudView = new int[]{2130772438, 2130772439, 2130772440, 2130772441,
                2130772442, 2130772443, 2130772444, 2130772445, 2130772446, 2130772447, 2130772448, 2130772449,
                2130772450, 2130772451, 2130772452, 2130772453, 2130772454, 2130772455, 2130772456, 2130772457,
                2130772458};
        public static final int[] UserAvatar = new int[]{2130772478, 2130772479, 2130772480, 2130772481,
                2130772482};
        public static final int[] View = new int[]{16842752, 16842851, 16842852, 16842853, 16842854, 16842855,
                16842856, 16842857, 16842879, 16842960, 16842961, 16842962, 16842963, 16842964, 16842965, 16842966,
                16842967, 16842968, 16842969, 16842970, 16842971, 16842972, 16842973, 16842974, 16842975, 16842976,
                16842977, 16842978, 16842979, 16842980, 16842981, 16842982, 16842983, 16842984, 16842985, 16843071,
                16843072, 16843285, 16843286, 16843342, 16843358, 16843375, 16843379, 16843432, 16843433, 16843434,
                2130772483, 2130772484, 2130772485};
        public static final int[] WebPLoadImageView = new int[]{2130772501};
        public static final int[] audioPlayer = new int[]{2130772502, 2130772503};
        public static final int[] popupMenu = new int[]{2130772509, 2130772510, 2130772511, 2130772512, 2130772513,
                2130772514, 2130772515, 2130772516, 2130772517, 2130772518, 2130772519, 2130772520, 2130772521,
                2130772522, 2130772523, 2130772524, 2130772525, 2130772526, 2130772527, 2130772528};
        public static final int[] searchView = new int[]{2130772529, 2130772530, 2130772531, 2130772532, 2130772533,
                2130772534, 2130772535, 2130772536, 2130772537, 2130772538, 2130772539, 2130772540};
        public static final int[] tabBar = new int[]{2130772541, 2130772542, 2130772543, 2130772544, 2130772545};
        public static final int[] textImageView = new int[]{2130772546, 2130772547, 2130772548, 2130772549,
                2130772550, 2130772551, 2130772552, 2130772553, 2130772554, 2130772555};
    }

    public static final class style {
        public static final int AbsDialog = 2131296445;
        public static final int AlertDialogFullScreen = 2131296448;
        public static final int Animation = 2131296449;
        public static final int Animation_TypingFilter = 2131296452;
        public static final int Animation_TypingFilterRestore = 2131296453;
        public static final int AppBaseTheme = 2131296300;
        public static final int AppTheme = 2131296455;
        public static final int BlueButtonFrame = 2131296508;
        public static final int ChatRoomModifyNameInput = 2131296511;
        public static final int CustomDialog = 2131296515;
        public static final int CustomDialog_NoFrame = 2131296516;
        public static final int CustomDialog_NoFrame_2 = 2131296517;
        public static final int CustomDialog_Translucent = 2131296348;
        public static final int CustomDialog_Translucent_2 = 2131296518;
        public static final int FunctionPanelButtonStyle = 2131296521;
        public static final int GrayButton = 2131296523;
        public static final int GrayButtonFrame = 2131296524;
        public static final int GrayFrameInputStyle = 2131296525;
        public static final int GrayInputStyle = 2131296526;
        public static final int GreenButton = 2131296527;
        public static final int GreenButtonFrame = 2131296528;
        public static final int HotPlayingDesc = 2131296529;
        public static final int HotPlayingName = 2131296530;
        public static final int HotPlayingState = 2131296531;
        public static final int NewBlueButtonFrame = 2131296538;
        public static final int NewWhiteButtonFrame = 2131296540;
        public static final int NoAnimation = 2131296277;
        public static final int PhotoGalleryPickerStyle = 2131296541;
        public static final int RegisterAndLoginInputStyle = 2131296542;
        public static final int RegisterAndLoginInputStyleBody = 2131296543;
        public static final int RegisterAndLoginInputStyleFoot = 2131296544;
        public static final int RegisterAndLoginInputStyleHead = 2131296545;
        public static final int StandardButton = 2131296546;
        public static final int StyleCuteMusic = 2131296547;
        public static final int ThemeBlueButtonFrame = 2131296614;
        public static final int Theme_CustomDialog = 2131296613;
        public static final int TomatoButton = 2131296622;
        public static final int TransNoTitleBar = 2131296349;
        public static final int base_tv = 2131296699;
        public static final int campus_toast_view = 2131296709;
        public static final int jc_popup_toast_anim = 2131296721;
        public static final int jc_style_dialog_progress = 2131296722;
        public static final int list_name = 2131296723;
        public static final int list_time = 2131296724;
        public static final int lsq_actionsheetButton = 2131296729;
        public static final int lsq_badgeView = 2131296730;
        public static final int lsq_dotView = 2131296731;
        public static final int lsq_edit_entryOptionButton = 2131296732;
        public static final int lsq_lineText = 2131296733;
        public static final int lsq_lineTextShadow = 2131296734;
        public static final int lsq_listSplitView = 2131296735;
        public static final int lsq_listView = 2131296736;
        public static final int lsq_sdkBaseTheme = 2131296737;
        public static final int lsq_sdkTheme = 2131296738;
        public static final int lsq_split = 2131296739;
        public static final int lsq_textShadow = 2131296740;
        public static final int pop_anim_style = 2131296744;
        public static final int ptr_arrow = 2131296749;
        public static final int ptr_header = 2131296750;
        public static final int ptr_headerContainer = 2131296751;
        public static final int ptr_last_updated = 2131296752;
        public static final int ptr_spinner = 2131296753;
        public static final int ptr_text = 2131296754;
        public static final int ptr_textwrapper = 2131296755;
        public static final int recorder_voice_circle_progressbar = 2131296756;
    }

    public static final class string {
        public static final int accept_gift = 2131361871;
        public static final int account_blocked = 2131361875;
        public static final int activity_props_notify_formate = 2131361896;
        public static final int admin_server_address = 2131361914;
        public static final int alert_title = 2131361918;
        public static final int am_hour_format = 2131361982;
        public static final int anonymous_chat = 2131361986;
        public static final int anonymous_user = 2131361988;
        public static final int app_name = 2131361993;
        public static final int audit_space_message_success = 2131362006;
        public static final int auto_login = 2131362036;
        public static final int campus_admin = 2131362101;
        public static final int cancel = 2131362142;
        public static final int cannot_connect_to_server = 2131362144;
        public static final int chat_room_msg_notify_formate = 2131362173;
        public static final int chat_room_msg_notify_formate_only_one = 2131362174;
        public static final int check_camera_authority = 2131362183;
        public static final int chose_upload_type = 2131362198;
        public static final int circle_server_port = 2131362201;
        public static final int circle_server_scheme = 2131362202;
        public static final int circle_server_suffix = 2131362203;
        public static final int click_to_refresh_messages = 2131362214;
        public static final int close = 2131362216;
        public static final int comment_view_photos_hint = 2131362247;
        public static final int community_message = 2131362249;
        public static final int condition_unenough_all_credit = 2131362259;
        public static final int condition_unenough_chest = 2131362260;
        public static final int condition_unenough_credit = 2131362261;
        public static final int condition_unenough_level = 2131362262;
        public static final int condition_unenough_praise = 2131362263;
        public static final int condition_unenough_rank = 2131362264;
        public static final int condition_unenough_relation = 2131362265;
        public static final int confirm = 2131362266;
        public static final int confirm_version_download = 2131362273;
        public static final int copy_to_clipboard = 2131362290;
        public static final int create_space_message_fail_permissions = 2131362303;
        public static final int create_space_message_fail_upper_limit = 2131362304;
        public static final int create_space_message_successful = 2131362305;
        public static final int crop_discard_text = 2131362310;
        public static final int crop_label = 2131362311;
        public static final int crop_save_text = 2131362312;
        public static final int currentVersionCode = 2131362315;
        public static final int currentVersionInstruction = 2131362316;
        public static final int date_friday = 2131362323;
        public static final int date_monday = 2131362324;
        public static final int date_saturday = 2131362325;
        public static final int date_sunday = 2131362326;
        public static final int date_thursday = 2131362327;
        public static final int date_tuesday = 2131362328;
        public static final int date_wednesday = 2131362329;
        public static final int day_format = 2131362331;
        public static final int db_data_upgrade = 2131362332;
        public static final int delete_file_remind = 2131362343;
        public static final int desc_facial_expression = 2131362349;
        public static final int details_hms = 2131362354;
        public static final int details_ms = 2131362355;
        public static final int dialog_file = 2131362356;
        public static final int dialog_image = 2131362357;
        public static final int dialog_image_video = 2131362358;
        public static final int dialog_music = 2131362359;
        public static final int dialog_video = 2131362360;
        public static final int distance_value_km = 2131362368;
        public static final int distance_value_m = 2131362369;
        public static final int download_error_message = 2131362377;
        public static final int download_fail = 2131362378;
        public static final int download_failed = 2131362379;
        public static final int download_scale = 2131362385;
        public static final int download_success = 2131362386;
        public static final int download_tips = 2131362387;
        public static final int downloading = 2131362389;
        public static final int fail_record_video = 2131362420;
        public static final int file_exist = 2131362428;
        public static final int file_not_exist = 2131362430;
        public static final int file_not_exist_memory = 2131362431;
        public static final int files_upload_already = 2131362433;
        public static final int files_upload_failed = 2131362434;
        public static final int files_upload_success = 2131362435;
        public static final int first_sight_lover = 2131362437;
        public static final int forget_password = 2131362446;
        public static final int format_duration_hour = 2131362448;
        public static final int format_duration_minute = 2131362449;
        public static final int format_duration_second = 2131362450;
        public static final int function_panel_button_burn_after_reading = 2131362476;
        public static final int function_panel_button_camera = 2131362477;
        public static final int function_panel_button_position = 2131362478;
        public static final int function_panel_button_send_virtual_gift = 2131362479;
        public static final int function_panel_button_vcard = 2131362480;
        public static final int function_panel_button_voice = 2131362481;
        public static final int gif_can_not_edit = 2131362516;
        public static final int gift_notify_formate = 2131362520;
        public static final int gifts_notify_formate = 2131362522;
        public static final int group_invite_notify_formate = 2131362572;
        public static final int group_msg_notify_formate = 2131362583;
        public static final int group_tag = 2131362595;
        public static final int hms_abort = 2131361823;
        public static final int hms_abort_message = 2131361824;
        public static final int hms_cancel = 2131361825;
        public static final int hms_check_failure = 2131361826;
        public static final int hms_check_no_update = 2131361827;
        public static final int hms_checking = 2131361828;
        public static final int hms_confirm = 2131361829;
        public static final int hms_download_failure = 2131361830;
        public static final int hms_download_no_space = 2131361831;
        public static final int hms_download_retry = 2131361832;
        public static final int hms_downloading = 2131361833;
        public static final int hms_downloading_new = 2131361834;
        public static final int hms_install = 2131361835;
        public static final int hms_install_message = 2131361836;
        public static final int hms_retry = 2131361837;
        public static final int hms_update = 2131361838;
        public static final int hms_update_message = 2131361839;
        public static final int hms_update_message_new = 2131361840;
        public static final int hms_update_title = 2131361841;
        public static final int id_banner_ad_640_180 = 2131362635;
        public static final int id_banner_ad_640_240 = 2131362636;
        public static final int id_banner_ad_page = 2131362637;
        public static final int illegal_version_update = 2131362655;
        public static final int image = 2131362656;
        public static final int image_edit_camera = 2131362657;
        public static final int image_loader_download = 2131362658;
        public static final int input_legal_account = 2131362663;
        public static final int input_legal_commend_account = 2131362665;
        public static final int input_search_words = 2131362667;
        public static final int invite_fail = 2131362676;
        public static final int invite_sms_content = 2131362681;
        public static final int isUpdate = 2131362685;
        public static final int las_date_format = 2131362716;
        public static final int las_week_Fri = 2131362717;
        public static final int las_week_Mon = 2131362718;
        public static final int las_week_Sat = 2131362719;
        public static final int las_week_Sun = 2131362720;
        public static final int las_week_Thu = 2131362721;
        public static final int las_week_Tue = 2131362722;
        public static final int las_week_Wed = 2131362723;
        public static final int live_pull_server_address = 2131362801;
        public static final int live_push_server_address = 2131362807;
        public static final int live_server_port = 2131362813;
        public static final int live_server_scheme = 2131362814;
        public static final int live_server_suffix = 2131362815;
        public static final int live_traffic_remind_dialog = 2131362820;
        public static final int live_traffic_remind_dialog_4 = 2131362822;
        public static final int load_no_new_data = 2131362825;
        public static final int login_account_hint = 2131362836;
        public static final int login_password_hint = 2131362838;
        public static final int login_verify = 2131362840;
        public static final int lsq_album_alert_title = 2131362842;
        public static final int lsq_album_broken_msg = 2131362843;
        public static final int lsq_album_continue = 2131362844;
        public static final int lsq_album_empty = 2131362845;
        public static final int lsq_album_empty_selection_msg = 2131362846;
        public static final int lsq_album_max_selection = 2131362847;
        public static final int lsq_album_max_selection_msg = 2131362848;
        public static final int lsq_album_multi_preview_done = 2131362849;
        public static final int lsq_album_multi_preview_select = 2131362850;
        public static final int lsq_album_no_access = 2131362851;
        public static final int lsq_album_title = 2131362852;
        public static final int lsq_album_total_format = 2131362853;
        public static final int lsq_avatar_actionsheet_album = 2131362854;
        public static final int lsq_avatar_actionsheet_camera = 2131362855;
        public static final int lsq_avatar_actionsheet_cancel = 2131362856;
        public static final int lsq_avatar_actionsheet_title = 2131362857;
        public static final int lsq_brush_ColorLead = 2131362858;
        public static final int lsq_brush_Eraser = 2131362859;
        public static final int lsq_brush_Gouache = 2131362860;
        public static final int lsq_brush_MapleLeaf = 2131362861;
        public static final int lsq_brush_Mosaic = 2131362862;
        public static final int lsq_brush_OilPaint = 2131362863;
        public static final int lsq_brush_Strokes = 2131362864;
        public static final int lsq_brush_WaterColor = 2131362865;
        public static final int lsq_brush_remove_msg = 2131362866;
        public static final int lsq_brush_remove_title = 2131362867;
        public static final int lsq_brush_size_label = 2131362868;
        public static final int lsq_brush_size_large = 2131362869;
        public static final int lsq_brush_size_medium = 2131362870;
        public static final int lsq_brush_size_small = 2131362871;
        public static final int lsq_button_close = 2131362872;
        public static final int lsq_button_done = 2131362873;
        public static final int lsq_button_flash = 2131362874;
        public static final int lsq_button_flash_model_auto = 2131362875;
        public static final int lsq_button_flash_model_off = 2131362876;
        public static final int lsq_button_flash_model_open = 2131362877;
        public static final int lsq_button_setting = 2131362878;
        public static final int lsq_button_switch_camera = 2131362879;
    }
}
