package com.alrerex.mobile;

public final class R {

    public static final class string {
        public static final int action_settings = 2131296268;
        public static final int app_name = 2131296267;

        /**
         * Sina sdk resource
         */
        public static final int com_sina_weibo_sdk_login = 2131296259;
        public static final int com_sina_weibo_sdk_login_with_weibo_account = 2131296258;
        public static final int com_sina_weibo_sdk_logout = 2131296260;

        /**
         * UMeng Update resource;
         */

        public static final int UMBreak_Network = 2131297286;
        public static final int UMNewVersion = 2131297288;
        public static final int UMUpdateTitle = 2131297287;
        public static final int UMUpdateContent = 2131297289;
        public static final int UMTargetSize = 2131297291;
        public static final int UMUpdateSize = 2131297290;
        public static final int UMGprsCondition = 2131297292;
        public static final int UMUpdateNow = 2131297293;
        public static final int UMNotNow = 2131297295;
        public static final int UMDialog_InstallAPK = 2131297297;
        public static final int UMToast_IsUpdating = 2131297296;
        public static final int UMAppUpdate = 2131297294;

        public static final int clear_frd_req_title = 2131297456;
        public static final int clear_frd_req_tips = 2131297457;
        public static final int black_list_empty_tip_1 = 2131297513;
        public static final int black_list_empty_tip_2 = 2131297514;
        public static final int black_list_empty_tip_3 = 2131297515;
        public static final int add_location = 2131297522;
        public static final int del_the_pic = 2131297523;
        public static final int clear_all_community_msg = 2131297519;
        public static final int add_friend_menu = 2131297298;
        public static final int add_vic_friend = 2131297360;
        public static final int add_vic_closedfriend = 2131297361;
        public static final int cansel_VIC_ClosedFd = 2131297362;
        public static final int add_qr = 2131297372;
        public static final int area = 2131297373;
        public static final int email_address = 2131297371;
        public static final int check_text = 2131297032;
        public static final int contry = 2131297034;
        public static final int contry_code = 2131297035;
        public static final int addverf_code = 2131297036;
        public static final int agree_next = 2131297033;
        public static final int bind_email = 2131297024;
        public static final int again_verity_email = 2131297377;
        public static final int Whether_empty_buddy_list = 2131297092;
        public static final int all_empty = 2131297091;
        public static final int begin_chat = 2131297080;
        public static final int add_frd = 2131297479;
        public static final int call_not_add_frd_tips = 2131297469;
        public static final int call_time = 2131297465;
        public static final int call_canel = 2131297464;
        public static final int chat_contact_btn_str = 2131297483;

        public static final int club = 2131296880;

        public static final int distruble_seting = 2131297421;


        public static final int delete_tip = 2131297434;

        public static final int contact = 2131297431;
        public static final int clean_cache = 2131297395;
        public static final int clean_chat_record = 2131297394;
        public static final int call_stats_audio = 2131296666;
        public static final int call_stats_codec = 2131296668;
        public static final int call_stats_video = 2131296667;
        public static final int call_stats_download = 2131296670;
        public static final int call_stats_upload = 2131296669;
        public static final int call_stats_ice = 2131296671;

        public static final int day = 2131297453;

        public static final int delete_zh = 2131297089;
        public static final int confirm_delete = 2131297335;
        public static final int delete_chat = 2131297359;
        public static final int common_friend = 2131297338;
        public static final int birth = 2131297503;
        public static final int constellation = 2131297504;


        public static final int Group_dismiss = 2131296873;
        public static final int Group_dismiss_Detele = 2131296874;
        public static final int Group_start_Tel = 2131296877;


        public static final int Group_Settinginfo_title_member = 2131297561;
        public static final int Group_Settinginfo_title_Notify = 2131297562;
        public static final int Group_Settinginfo_title_Notify_open = 2131297563;
        public static final int Group_Settinginfo_Share = 2131297564;
        public static final int Group_Notify_stay = 2131297242;

        public static final int Group_kicking = 2131297235;


        public static final int add_clo_frd = 2131297644;
        public static final int cancel_clo_frd = 2131297643;

        public static final int cancel_shield = 2131297445;
        public static final int cancel_ban_friend = 2131297448;
        public static final int del_clo_frd = 2131297508;

        public static final int ban_friend = 2131297447;
        public static final int Notify_frd = 2131297473;
        public static final int again_input_pwd_hint = 2131297490;

        public static final int Photo_laud = 2131296894;
        public static final int Photo_comment = 2131296895;
        public static final int confirmpass = 2131296896;
        public static final int Register_Pass = 2131296850;
        public static final int SettingNameRule = 2131296851;
        public static final int RegisterTelError = 2131296858;
        public static final int Group_Upload_Error = 2131296870;

        public static final int clean_all_content = 2131296864;
        public static final int Group_Setting_Text = 2131296871;
        public static final int PassOk = 2131296901;
        public static final int VIC_main_dia = 2131296904;
        public static final int Register_OK_dialog = 2131296903;

        public static final int RegisterUserName = 2131296907;
        public static final int VIC_main_Text = 2131296905;
        public static final int changeName = 2131296906;
        public static final int Group_power_Setting = 2131296872;

        public static final int Group_Public_Message_paster = 2131297537;
        public static final int Group_Public_Message_position = 2131297538;
        public static final int Group_Public_Message_Image = 2131297539;
        public static final int Group_Public_Message_Text = 2131297540;
        public static final int Group_Public_Message_Top = 2131297541;
        public static final int Group_Public_Message_Photo = 2131297542;
        public static final int Group_Public_Message_speech = 2131297543;
        public static final int Group_Public_Message_at = 2131297544;


        public static final int ShareListActivity_parameter_error = 2131297545;
        public static final int ShareListActivity_choice = 2131297546;
        public static final int ShareChatListFragment_Select_new_chat = 2131297547;

        public static final int Whisper_android_label = 2131297548;


        public static final int againPassHint = 2131296898;
        public static final int againPassNo = 2131296899;
        public static final int copy = 2131296930;
        public static final int contentDescription = 2131296945;
        public static final int Photo_save_phone = 2131297328;
        public static final int alread_read = 2131297356;
        public static final int cancelCall = 2131297358;
        public static final int birthdayClub = 2131297629;
        public static final int dimissClub = 2131297628;
        public static final int cover_name_1 = 2131297630;
        public static final int cover_name_2 = 2131297631;
        public static final int cover_name_3 = 2131297632;
        public static final int cover_name_4 = 2131297633;
        public static final int cover_name_5 = 2131297634;
        public static final int cover_name_6 = 2131297635;
        public static final int cover_name_7 = 2131297636;
        public static final int cover_name_8 = 2131297637;
        public static final int cover_name_9 = 2131297638;
        public static final int cover_name_10 = 2131297639;
        public static final int createClub = 2131297615;
        public static final int clubMemember = 2131297611;
        public static final int cancelPromt = 2131296978;
        public static final int confirm = 2131296975;
        public static final int cameraPromt = 2131296976;
        public static final int add_friend = 2131297603;
        public static final int contact_frd = 2131297602;
        public static final int chat_record_tips = 2131297481;
        public static final int cansel_sends = 2131297605;
        public static final int delete_content = 2131297658;
        public static final int call_state_missed = 2131296799;
        public static final int call_state_outgoing = 2131296800;
        public static final int call_state_incoming = 2131296801;
        public static final int collect_error = 2131296915;
        public static final int burn_after_reading = 2131297713;
        public static final int burn = 2131297716;
        public static final int burn_timer = 2131297717;
        public static final int dialog_I_know = 2131297578;
        public static final int communityBeforeYestarday = 2131297779;
        public static final int communityYestarday = 2131297778;
        public static final int communityBidName = 2131297754;
        public static final int communityEssenceName = 2131297755;
        public static final int communityFoodName = 2131297758;
        public static final int communityMaleName = 2131297757;
        public static final int communityMoreName = 2131297756;
        public static final int createGroupFailed = 2131297641;
        public static final int Group_Progress_Send = 2131297691;
        public static final int Pri_space_Background_tv = 2131297684;
        public static final int app_Setting_Cancel = 2131297682;


        public static final int couldnt_accept_call = 2131296448;
        public static final int error_while_accepting_pending_call = 2131296492;
        public static final int error_adding_new_call = 2131296449;
        public static final int cannot_resume_paused_by_remote_call = 2131296454;

        public static final int clearCacheSucess = 2131297759;


        public static final int collection = 2131297090;

        public static final int commentSuccess = 2131296957;
        public static final int commentFail = 2131296958;
        public static final int copy_text = 2131296769;

        public static final int endCancel = 2131296842;
        public static final int enterverify_tvContent = 2131296844;
        public static final int enterverify_tvLogin = 2131296845;
        public static final int entershowdialog_content = 2131296840;
        public static final int afreshStart = 2131296841;

        public static final int dynamic_listview_background_text = 2131296929;


        public static final int ec_calibrated = 2131296617;
        public static final int ec_calibrating = 2131296616;

        public static final int about_text = 2131296816;

        public static final int conf_simple_transfer_bt_txt = 2131296477;
        public static final int conf_simple_merge_bt_txt = 2131296476;
        public static final int conference = 2131296657;

        public static final int communicationslist = 2131296431;

        public static final int call_error = 2131296594;
        public static final int bad_target_uri = 2131296443;


        public static final int cont = 2131296598;
        public static final int dismiss = 2131296597;


        public static final int contact_last_name = 2131296785;
        public static final int contact_first_name = 2131296784;
        public static final int delete_contact = 2131296781;
        public static final int choose_method = 2131297781;

        public static final int cancel = 2131296415;
        public static final int about_bugreport_email = 2131296299;

        public static final int Leo = 2131297381;
        public static final int Photo_Detail = 2131296918;
        public static final int Pisces = 2131297387;
        public static final int Register_setting_photograph = 2131297686;
        public static final int ShieldList_Test_Top = 2131297689;
        public static final int SingleChat_Background_audio = 2131297685;
        public static final int Synchronous = 2131297698;
        public static final int Taurus = 2131297389;
        public static final int TransferCallButtonText = 2131296471;
        public static final int Virgo = 2131297382;
        public static final int about_bugreport_email_text = 2131296572;
        public static final int about_error_generating_bugreport_attachement = 2131296573;
        public static final int about_logs_not_found = 2131296574;
        public static final int about_mailer_chooser_text = 2131296576;
        public static final int about_reading_logs = 2131296575;
        public static final int about_report_issue = 2131296571;
        public static final int accept = 2131296494;
        public static final int accept_add_fri_tips = 2131297053;
        public static final int addCloseFriendFailed = 2131296943;
        public static final int addCloseFriendSuccess = 2131296939;
        public static final int addCloseFriendSucess = 2131296938;
        public static final int addCloseFriendsFailed = 2131297342;
        public static final int addFriendFailed = 2131296942;
        public static final int addFriendSuccess = 2131296937;
        public static final int addPic = 2131296950;
        public static final int add_friend_from_sina = 2131297436;
        public static final int add_sina_frd_success = 2131297475;
        public static final int add_to_contacts = 2131296651;
        public static final int addressHint = 2131296656;
        public static final int addressbook_label = 2131296811;
        public static final int app_id = 2131297701;
        public static final int aquarius = 2131297386;
        public static final int aries = 2131297378;
        public static final int at_least_a_protocol = 2131296504;
        public static final int auto_add_fri_tips = 2131297052;
        public static final int back = 2131297784;
        public static final int baidu_key = 2131296427;
        public static final int before_hour = 2131297319;
        public static final int before_minute = 2131297320;
        public static final int bind_sina = 2131297502;
        public static final int bluetooth_button_txt = 2131296468;
        public static final int business = 2131296990;
        public static final int button_about = 2131296733;
        public static final int button_add_call = 2131296748;
        public static final int button_add_contact = 2131296743;
        public static final int button_all_call = 2131296744;
        public static final int button_all_contacts = 2131296741;
        public static final int button_bluetooth = 2131296754;
        public static final int button_cancel = 2131296739;
        public static final int button_chat = 2131296732;
        public static final int button_contacts = 2131296730;
        public static final int button_delete_all = 2131296746;
        public static final int button_edit = 2131296738;
        public static final int button_history = 2131296729;
        public static final int button_micro = 2131296750;
        public static final int button_missed_call = 2131296745;
        public static final int button_new_chat = 2131296737;
        public static final int button_ok = 2131296740;
        public static final int button_options = 2131296755;
        public static final int button_receiver = 2131296753;
        public static final int button_route = 2131296752;
        public static final int button_send_message = 2131296756;
        public static final int button_send_picture = 2131296757;
        public static final int button_settings = 2131296731;
        public static final int button_setup_back = 2131296735;
        public static final int button_setup_cancel = 2131296734;
        public static final int button_setup_next = 2131296736;
        public static final int button_sip_contacts = 2131296742;
        public static final int button_speaker = 2131296751;
        public static final int button_transfer = 2131296747;
        public static final int button_video = 2131296749;
        public static final int call = 2131296650;
        public static final int call_update_desc = 2131296760;
        public static final int call_update_no = 2131296762;
        public static final int call_update_title = 2131296759;
        public static final int call_update_yes = 2131296761;
        public static final int cancelCloseFriendFailed = 2131296944;
        public static final int cancelCloseFriendSuccess = 2131296941;
        public static final int cancel_send_feed = 2131297662;
        public static final int cancel_syncronize_sina = 2131297439;
        public static final int cancle = 2131297082;
        public static final int cannot_select_any_more = 2131297657;
        public static final int car = 2131296992;
        public static final int chat = 2131296649;
        public static final int check_version = 2131297393;
        public static final int clean_fail = 2131297414;
        public static final int clean_success = 2131297413;
        public static final int click_to_show_first_login_view = 2131296507;
        public static final int closeFriend = 2131297076;
        public static final int close_button_text = 2131296457;
        public static final int clubploadFailed = 2131297584;
        public static final int collectPrompt = 2131297738;
        public static final int com_facebook_choose_friends = 2131296285;
        public static final int com_facebook_dialogloginactivity_ok_button = 2131296270;
        public static final int com_facebook_internet_permission_error_message = 2131296289;
        public static final int com_facebook_internet_permission_error_title = 2131296288;
        public static final int com_facebook_loading = 2131296287;
        public static final int com_facebook_loginview_cancel_action = 2131296276;
        public static final int com_facebook_loginview_log_in_button = 2131296272;
        public static final int com_facebook_loginview_log_out_action = 2131296275;
        public static final int com_facebook_loginview_log_out_button = 2131296271;
        public static final int com_facebook_loginview_logged_in_as = 2131296273;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131296274;
        public static final int com_facebook_logo_content_description = 2131296277;
        public static final int com_facebook_nearby = 2131296286;
        public static final int com_facebook_picker_done_button_text = 2131296284;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format = 2131296282;
        public static final int com_facebook_placepicker_subtitle_format = 2131296281;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format = 2131296283;
        public static final int com_facebook_requesterror_password_changed = 2131296292;
        public static final int com_facebook_requesterror_permissions = 2131296294;
        public static final int com_facebook_requesterror_reconnect = 2131296293;
        public static final int com_facebook_requesterror_relogin = 2131296291;
        public static final int com_facebook_requesterror_web_login = 2131296290;
        public static final int com_facebook_usersettingsfragment_log_in_button = 2131296278;
        public static final int com_facebook_usersettingsfragment_logged_in = 2131296279;
        public static final int com_facebook_usersettingsfragment_not_logged_in = 2131296280;
        public static final int commentIsNullPrompt = 2131296831;
        public static final int communication_encrypted = 2131296446;
        public static final int community = 2131296430;
        public static final int community_msg_list = 2131297520;
        public static final int conf_admin_choice_enter = 2131296472;
        public static final int conf_admin_choice_leave = 2131296473;
        public static final int conf_admin_choice_terminate = 2131296474;
        public static final int conf_conference = 2131296480;
        public static final int conf_show_details_text = 2131296455;
        public static final int conf_simple_video_bt_txt = 2131296478;
        public static final int config_error = 2131296600;
        public static final int contacts = 2131296432;
        public static final int content_description_about = 2131296673;
        public static final int content_description_add_call = 2131296691;
        public static final int content_description_add_contact = 2131296672;
        public static final int content_description_all_calls = 2131296686;
        public static final int content_description_all_contacts = 2131296683;
        public static final int content_description_back = 2131296706;
        public static final int content_description_call_direction = 2131296685;
        public static final int content_description_call_quality = 2131296700;
        public static final int content_description_cancel = 2131296704;
        public static final int content_description_chat = 2131296674;
        public static final int content_description_conference = 2131296709;
        public static final int content_description_contact_picture = 2131296676;
        public static final int content_description_contacts = 2131296698;
        public static final int content_description_delete = 2131296679;
        public static final int content_description_detail = 2131296678;
        public static final int content_description_dial_back = 2131296675;
        public static final int content_description_dialer = 2131296696;
        public static final int content_description_edit = 2131296681;
        public static final int content_description_encryption = 2131296701;
        public static final int content_description_hang_up = 2131296693;
        public static final int content_description_history = 2131296697;
        public static final int content_description_led = 2131296699;
        public static final int content_description_linphone_contacts = 2131296684;
        public static final int content_description_mark = 2131296710;
        public static final int content_description_message_status = 2131296708;
        public static final int content_description_missed_calls = 2131296687;
        public static final int content_description_new_discussion = 2131296680;
        public static final int content_description_next = 2131296705;
        public static final int content_description_numpad = 2131296694;
        public static final int content_description_pause = 2131296692;
        public static final int content_description_send_message = 2131296677;
        public static final int content_description_settings = 2131296695;
        public static final int content_description_setup_ok = 2131296707;
        public static final int content_description_switch_camera = 2131296702;
        public static final int content_description_switch_video = 2131296688;
        public static final int content_description_toggle_micro = 2131296690;
        public static final int content_description_toggle_speaker = 2131296689;
        public static final int content_description_validate = 2131296682;
        public static final int content_description_welcome = 2131296703;
        public static final int datail_type = 2131297696;
        public static final int decline = 2131296495;
        public static final int default_audio_port = 2131296308;
        public static final int default_domain = 2131296296;
        public static final int default_stun = 2131296305;
        public static final int default_tunnel_mode_entry_value = 2131296304;
        public static final int default_video_port = 2131296309;
        public static final int degreeOfSharing = 2131296983;
        public static final int del_friend = 2131297446;
        public static final int delete = 2131296648;
        public static final int delete_friend_false = 2131297351;
        public static final int delete_friend_success = 2131297350;
        public static final int destroy_after_read = 2131297485;
        public static final int dialer_null_on_new_intent = 2131296508;
        public static final int dilog_title_tel = 2131296855;
        public static final int download_to_phont = 2131297509;
        public static final int draft = 2131296659;
        public static final int dynamic_recording_release_prompt = 2131297554;
        public static final int ec_calibration_launch_message = 2131296603;
        public static final int editPopupWindowSaveToMobile = 2131297731;
        public static final int editPopupWindowSaveToPrivateSpace = 2131297735;
        public static final int editPopupWindowSendToFriend = 2131297732;
        public static final int editPopupWindowShareToClub = 2131297733;
        public static final int editPopupWindowShareToCommunity = 2131297734;
        public static final int editePopupWindowDelete = 2131297736;
        public static final int editor = 2131297782;
        public static final int entertainment = 2131296991;
        public static final int error = 2131296506;
        public static final int error_call_declined = 2131296792;
        public static final int error_cannot_create_default_parameters = 2131296609;
        public static final int error_cannot_get_call_parameters = 2131296608;
        public static final int error_cannot_invite_address = 2131296610;
        public static final int error_incompatible_media = 2131296794;
        public static final int error_low_bandwidth = 2131296795;
        public static final int error_network_unreachable = 2131296796;
        public static final int error_user_not_found = 2131296793;
        public static final int expression_0 = 2131297161;
        public static final int expression_1 = 2131297162;
        public static final int expression_10 = 2131297171;
        public static final int expression_11 = 2131297172;
        public static final int expression_12 = 2131297173;
        public static final int expression_13 = 2131297174;
        public static final int expression_14 = 2131297175;
        public static final int expression_15 = 2131297176;
        public static final int expression_16 = 2131297177;
        public static final int expression_17 = 2131297178;
        public static final int expression_18 = 2131297179;
        public static final int expression_19 = 2131297180;
        public static final int expression_2 = 2131297163;
        public static final int expression_20 = 2131297181;
        public static final int expression_21 = 2131297182;
        public static final int expression_22 = 2131297183;
        public static final int expression_23 = 2131297184;
        public static final int expression_24 = 2131297185;
        public static final int expression_25 = 2131297186;
        public static final int expression_26 = 2131297187;
        public static final int expression_27 = 2131297188;
        public static final int expression_28 = 2131297189;
        public static final int expression_29 = 2131297190;
        public static final int expression_3 = 2131297164;
        public static final int expression_30 = 2131297191;
        public static final int expression_31 = 2131297192;
        public static final int expression_32 = 2131297193;
        public static final int expression_33 = 2131297194;
        public static final int expression_34 = 2131297195;
        public static final int expression_35 = 2131297196;
        public static final int expression_36 = 2131297197;
        public static final int expression_37 = 2131297198;
        public static final int expression_38 = 2131297199;
        public static final int expression_39 = 2131297200;

    }

}
