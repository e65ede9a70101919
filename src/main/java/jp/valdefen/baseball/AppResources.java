/*
 * Holds int values grouped into nested classes laid out like an Android generated R class (anim,
 * array, attr, color, dimen, drawable, id, integer, layout, raw, string, style, styleable, xml),
 * so callers refer to a value as AppResources.group.name. Every nested class only declares public
 * static fields and a private constructor, so nothing is ever instantiated and all access is
 * static. The int fields are not final, so their values are read at run time instead of being
 * inlined as compile-time constants, and they cannot be used as case labels in a switch. Several
 * simple names occur in more than one group with different values, so the group must always be
 * written out.
 */
package jp.valdefen.baseball;

/**
 * Final with a private constructor, so it cannot be subclassed or instantiated; it is only a
 * namespace for the nested classes below.
 */
public final class AppResources 
{
    /**
     * Private constructor blocks instantiation; every nested class repeats the same pattern for
     * the same reason.
     */
    private AppResources() {}

    /**
     * Each field's value is a literal and is not computed from any other field, so adding,
     * removing or renaming an entry leaves every other value unchanged.
     */
    public static final class anim
    {
		/**
		 * Values in this group rise in declaration order but are not contiguous, for example
		 * 2130771980 then 2130771993, so a new entry's value cannot be worked out from its
		 * position.
		 */
		public static int app_picker_rightin	= 2130771980;
		public static int fadein				= 2130771993;
		public static int fadeout				= 2130771994;
		/**
		 * The mainactivity_* and notificationactivity_* entries come as separate open/close and
		 * enter/exit ints, so code that uses one of them must name its counterpart explicitly;
		 * nothing here links them.
		 */
		public static int mainactivity_close_enter = 2130771995;
		public static int mainactivity_close_exit = 2130771996;
		public static int mainactivity_open_enter = 2130771997;
		public static int mainactivity_open_exit	= 2130771998;
		public static int menu_rightin				= 2130771999;
		public static int menu_rightout			= 2130772000;
		public static int menuicon_scaleup_anim	= 2130772001;
		public static int notificationactivity_close_enter = 2130772002;
		public static int notificationactivity_close_exit = 2130772003;
		public static int notificationactivity_open_enter	= 2130772004;
		public static int notificationactivity_open_exit	= 2130772005;
		public static int progress_dialog_anim = 2130772006;
		public static int scaledown = 2130772007;
		public static int scaleup = 2130772008;
		public static int splash_anim = 2130772009;
		public static int translate_down = 2130772010;

		/**
		 * Same private-constructor pattern as the outer class; the group exists only for its
		 * static fields.
		 */
		private anim() {}
    }

	/**
	 * Only two entries; valdefen_domain and photo_submit_setting are consecutive values,
	 * 2130837504 and 2130837505.
	 */
	public static final class array
	{
		public static int valdefen_domain = 2130837504;
		public static int photo_submit_setting = 2130837505;

		private array() {}
	}

	/**
	 * A single entry whose value, 2130903360, is also the only element of styleable.TitleTextView
	 * further down. The two must be kept equal when either one changes.
	 */
	public static final class attr
	{
		public static int targetToDoubleTapScroll = 2130903360;

		private attr() {}
	}

	/**
	 * Names are in mixed case (titleBackground next to toolbar_background). Callers must use each
	 * name exactly as declared, because no alias exists.
	 */
	public static final class color 
	{
		public static int background			= 2131034138;
		public static int label				= 2131034180;
		public static int link				= 2131034181;
		public static int text_in_map_green	= 2131034217;
		public static int text_in_map_yellow  = 2131034218;
		public static int text_in_map_yellow_opaque  = 2131034219;
		public static int titleBackground     = 2131034220;
		public static int toolbar_background	= 2131034221;
		public static int warning				= 2131034224;

		private color() {}
	}

	/**
	 * Two entries, title_bar_height and toolbar_height, with consecutive values 2131099774 and
	 * 2131099775.
	 */
	public static final class dimen
	{
		public static int title_bar_height 	= 2131099774;
		public static int toolbar_height		= 2131099775;

		private dimen() {}
	}

    /**
     * Values mostly rise in declaration order but skip ranges, for example 2131165272 to
     * 2131165277 between broken_image and btn_close, and 2131165331 to 2131165345 between notice
     * and progress1.
     */
    public static final class drawable
    {
        public static int bg_keydown_menu_dialog = 2131165270;
        public static int border = 2131165271;
        public static int broken_image = 2131165272;
        public static int btn_close = 2131165277;
        public static int btn_close_on = 2131165278;
        public static int btn_orange = 2131165279;
        public static int btn_orange_over	= 2131165280;
        public static int btn_silver = 2131165285;
        public static int btn_silver_over = 2131165286;
        public static int dummy = 2131165306;
        public static int felica_dialog_bg = 2131165307;
        public static int felica_dialog_button_cancel	= 2131165308;
        public static int felica_dialog_button_close = 2131165309;
        public static int felica_dialog_button_ok = 2131165310;
        public static int ic_menu_dialog_quitapp = 2131165314;
        public static int ic_menu_dialog_reload = 2131165315;
        public static int ic_menu_dialog_top = 2131165316;
        public static int ic_menu_home = 2131165317;
        public static int ic_menu_refresh = 2131165318;
        public static int ic_notification0	= 2131165319;
        public static int ic_notification_large = 2131165320;
        public static int icon = 2131165321;
        public static int icon_background	= 2131165322;
        public static int icon_error = 2131165323;
        public static int icon_foreground = 2131165324;
        public static int icon_info = 2131165325;
        public static int keydown_menu_layout_selector = 2131165326;
        public static int kuma_smile = 2131165327;
        public static int loading_panel_anim = 2131165328;
        public static int locationsetting = 2131165329;
        public static int main = 2131165330;
        public static int notice = 2131165331;
        /**
         * progress1 to progress4 are consecutive values, 2131165345 to 2131165348. Code that loops
         * over them by adding an offset to progress1 would depend on that spacing staying intact.
         */
        public static int progress1 = 2131165345;
        public static int progress2 = 2131165346;
        public static int progress3 = 2131165347;
        public static int progress4 = 2131165348;
        public static int scrollbar_custom	= 2131165349;
        public static int selection = 2131165350;
        public static int slideprogressbar = 2131165351;
        public static int splash01          = 2131165352;

        private drawable() {}
    }
    
    /**
     * The id group shares several simple names with other groups but holds different values. For
     * example, webview here is 2131230943 while layout.webview is 2131427406, and progressMessage
     * here is 2131230870 while style.progressMessage is 2131624337.
     */
    public static final class id
    {
        public static int button_cancel = 2131230795;
        public static int button_close = 2131230796;
        public static int button_ok = 2131230797;
        public static int connectListSpinner = 2131230807;
        public static int dialog_text = 2131230816;
        public static int dogProgressImage = 2131230818;
        public static int edit1 = 2131230819;
        public static int iconImage           = 2131230832;
        public static int image1              = 2131230838;
        public static int image2              = 2131230839;
        public static int img                 = 2131230840;
        public static int keydownDialog = 2131230844;
        public static int layout_root	= 2131230845;
        public static int loadingPanel        = 2131230852;
        public static int menuItemsLayout     = 2131230853;
        public static int message             = 2131230854;
        public static int not_show_again      = 2131230860;
        public static int panel_root          = 2131230866;
        public static int progressDialogAnimationImage = 2131230868;
        public static int progressDialogMessage = 2131230869;
        public static int progressMessage = 2131230870;
        public static int root                = 2131230878;
        public static int rootProgressDialog  = 2131230879;
        public static int splash_view         = 2131230903;
        /**
         * stub, time and videoview sit in value order among the other ids (2131230910, 2131230928,
         * 2131230939) even though they are indented differently.
         */
        public static int stub				= 2131230910;
        public static int text1 = 2131230924;
        public static int text2 = 2131230925;
        public static int time 				= 2131230928;
        public static int title               = 2131230929;
        public static int titleText           = 2131230931;
        public static int videoview			= 2131230939;
        public static int webview             = 2131230943;
        public static int webviewRoot         = 2131230944;

        private id() {}
    }

	/**
	 * A single field, notification_service_id, with value 2131296261. Because it is not final, the
	 * value is read at run time wherever it is used.
	 */
	public static final class integer
	{
		public static int notification_service_id = 2131296261;

		private integer() {}
	}
	
    /**
     * Value order does not follow declaration order exactly. alert_dialog_docomo_api is
     * 2131427356, the valdefen_dialog* entries run 2131427359 to 2131427363, and connect_dialog1
     * follows at 2131427364.
     */
    public static final class layout
    {
		public static int alert_dialog_docomo_api				 = 2131427356;
		public static int valdefen_dialog                        = 2131427359;
		public static int valdefen_dialog_edittext               = 2131427360;
		public static int valdefen_dialog_felica                 = 2131427361;
        public static int valdefen_dialog_photoupload_after      = 2131427362;
        public static int valdefen_dialog_vertical_button		 = 2131427363;
		public static int connect_dialog1 				     = 2131427364;
		public static int custom_determinate_progress_dialog   = 2131427365;
		public static int custom_progress_dialog               = 2131427367;
		public static int dialog              				 = 2131427368;
		public static int dialog_acceptance                    = 2131427369;
		public static int keydown_menu_dialog					 = 2131427371;
		public static int keydown_menu_item					 = 2131427372;
		/**
		 * notification_type1 to notification_type5 are consecutive values, 2131427379 to
		 * 2131427383.
		 */
		public static int notification_type1				     = 2131427379;
		public static int notification_type2				     = 2131427380;
		public static int notification_type3				     = 2131427381;
		public static int notification_type4				     = 2131427382;
		public static int notification_type5				     = 2131427383;
		public static int spinner_checkedtextview			 	 = 2131427403;
		public static int spinner_text						 = 2131427404;
		/**
		 * The webview name here is a different value from id.webview, so the two cannot be
		 * swapped.
		 */
		public static int webview							 	 = 2131427406;

		private layout() {}
    }

    /**
     * The numeric suffixes in the names skip numbers (se002, se004, se005, se007), but the values
     * are contiguous, 2131492867 through 2131492902 across 36 entries. A name's suffix is
     * therefore not an offset from the first value; se004 is 2131492868, not 2131492869.
     */
    public static final class raw
    {
		public static int se002 = 2131492867;
		public static int se004 = 2131492868;
		public static int se005 = 2131492869;
		public static int se007 = 2131492870;
		public static int se008 = 2131492871;
		public static int se009 = 2131492872;
		public static int se012 = 2131492873;
		public static int se013 = 2131492874;
		public static int se016 = 2131492875;
		public static int se017 = 2131492876;
		public static int se018 = 2131492877;
		public static int se019 = 2131492878;
		public static int se020 = 2131492879;
		public static int se022 = 2131492880;
		public static int se023 = 2131492881;
		public static int se024 = 2131492882;
		public static int se025 = 2131492883;
		public static int se026 = 2131492884;
		public static int se028 = 2131492885;
		public static int se029 = 2131492886;
		public static int se032 = 2131492887;
		public static int se033 = 2131492888;
		public static int se034 = 2131492889;
		public static int se035 = 2131492890;
		public static int se036 = 2131492891;
		public static int se037 = 2131492892;
		public static int se038 = 2131492893;
		public static int se039 = 2131492894;
		public static int se049 = 2131492895;
		public static int se055 = 2131492896;
		public static int se059 = 2131492897;
		public static int se060 = 2131492898;
		public static int se061 = 2131492899;
		public static int se063 = 2131492900;
		public static int se064 = 2131492901;
		public static int se065 = 2131492902;

		private raw() {}
    }

    /**
     * The largest group. Values rise in declaration order with gaps, for example 2131558450 for
     * com_google_firebase_crashlytics_mapping_file_id then 2131558469 for confirm. Some entries
     * share a simple name with other groups: title is also id.title, and preferences is also
     * xml.preferences, each with a different value.
     */
    public static final class string
    {
        public static int acl	 = 2131558427;
		public static int app_id = 2131558428;
        public static int app_name = 2131558429;
        public static int area_name = 2131558430;
        public static int back = 2131558431;
        public static int back_key_invalid = 2131558432;
		public static int back_to_previous = 2131558433;
        public static int button_to_goback_to_main	= 2131558434;
        public static int button_to_stay = 2131558435;
        public static int cancel                         = 2131558436;
        public static int cannot_access_location         = 2131558437;
        public static int cannot_access_location2        = 2131558438;
        public static int cannot_access_location3        = 2131558439;
        public static int cannot_access_location4        = 2131558440;
        public static int cannot_get_location            = 2131558441;
        public static int cannot_get_location2           = 2131558442;
        public static int cannot_get_location3           = 2131558443;
        public static int check_in = 2131558444;
        public static int check_in_at_pin                = 2131558445;
        public static int checkin_error_message = 2131558446;
        public static int checkin_error_title            = 2131558447;
        public static int close                          = 2131558448;
		/**
		 * valdefen_app_scheme sits out of alphabetical order between close and
		 * com_google_firebase_crashlytics_mapping_file_id, matching its value 2131558449.
		 */
		public static int valdefen_app_scheme = 2131558449;
		public static int com_google_firebase_crashlytics_mapping_file_id = 2131558450;
        public static int confirm = 2131558469;
        public static int confirm_to_main = 2131558470;
        public static int confirm_to_main_for_upload = 2131558471;
        public static int create = 2131558473;
        public static int create_short_cut = 2131558474;
		public static int default_web_client_id = 2131558475;
        public static int description = 2131558476;
        public static int dialog_button_cancel = 2131558477;
        public static int dialog_button_ok = 2131558478;
        public static int dialog_button_terms_conditions_check_contract = 2131558479;
        public static int dialog_button_terms_conditions_continue = 2131558480;
        public static int dialog_button_terms_conditions_exec = 2131558481;
        public static int dialog_button_to_title = 2131558482;
        public static int dialog_message_location_retry = 2131558483;
        public static int dialog_message_production_warning = 2131558484;
        public static int dialog_message_terms_conditions = 2131558485;
        public static int dialog_message_terms_conditions2 = 2131558486;
        public static int dialog_message_terms_recovery = 2131558487;
        public static int dialog_message_terms_recovery2 = 2131558488;
        public static int dialog_title_location_retry = 2131558489;
        public static int dialog_title_terms_conditions = 2131558490;
        public static int dialog_title_terms_recovery = 2131558491;
		public static int docomo_apion_message = 2131558492;
		public static int docomo_apion_title = 2131558493;
        public static int done = 2131558494;
		public static int emulator_is_not_allowed = 2131558495;
        public static int error = 2131558496;
        public static int error_asset_hinttext_3g = 2131558497;
        public static int error_asset_hinttext_wifi = 2131558498;
        public static int error_code = 2131558499;
		public static int firebase_database_url = 2131558505;
        public static int game_view_content_description = 2131558506;
		public static int gcm_defaultSenderId = 2131558507;
		public static int google_api_key = 2131558508;
		public static int google_app_id = 2131558509;
		public static int google_crash_reporting_api_key = 2131558510;
		public static int google_storage_bucket = 2131558511;
        public static int goto_sp_mode_site = 2131558512;
        public static int goto_spmode_settings = 2131558513;
        public static int goto_spmode_settings2 = 2131558514;
        public static int inform_change_message_64 = 2131558515;
        public static int inform_change_title = 2131558516;
		public static int inquiry_body_template = 2131558517;
		public static int inquiry_mailto = 2131558518;
        public static int keep_on = 2131558519;
		public static int keydown_menu_title = 2131558520;
		public static int loading = 2131558521;
        public static int loading_error = 2131558522;
        public static int location_confirm                         = 2131558523;
        public static int location_continue                        = 2131558524;
        public static int location_error_more                      = 2131558525;
        public static int location_error_title                     = 2131558526;
        public static int location_settings                        = 2131558527;
		public static int menu_gototop = 2131558528;
		public static int menu_inquiry = 2131558529;
        public static int menu_map = 2131558530;
        public static int menu_quit_app = 2131558531;
        public static int menu_reload = 2131558532;
		public static int menu_select_copy_text = 2131558533;
		public static int menu_show_html_source = 2131558534;
        public static int message_acceptance_dialog                = 2131558535;
        public static int message_to_register_location             = 2131558536;
        public static int message_to_set_on_wifi = 2131558537;
        public static int mock_location_not_allowed = 2131558538;
        public static int need_spmode_authorize_cancel          = 2131558539;
        public static int need_spmode_authorize_message         = 2131558540;
        public static int need_spmode_authorize_ok              = 2131558541;
		public static int need_spmode_authorize_title           = 2131558542;
		public static int network_error = 2131558543;
		public static int network_error_occurred = 2131558544;
        public static int network_purchase_delay = 2131558545;
        public static int network_purchase_error = 2131558546;
        public static int network_purchase_verify = 2131558547;
		public static int next = 2131558548;
        public static int no = 2131558549;
        public static int not_show_again_text = 2131558550;
        public static int notification_already_deposited            = 2131558551;
        public static int notification_channel_id = 2131558552;
        public static int notification_name                        = 2131558553;
		public static int notification_promotion_message = 2131558554;
        public static int notification_promotion_title = 2131558555;
		public static int notification_purchase_already_cancelled = 2131558556;
        public static int notification_purchase_arrival         = 2131558557;
		public static int notification_purchase_item            = 2131558558;
		public static int notification_purchase_item_default	= 2131558559;
		public static int notification_title                        = 2131558560;
		public static int ok                                        = 2131558561;
        public static int payment_cancel_message = 2131558562;
        public static int payment_cancel_title = 2131558563;
        public static int payment_check_inventory_error_message = 2131558564;
        public static int payment_check_inventory_error_title = 2131558565;
        public static int payment_check_inventory_unknown_error_message = 2131558566;
        public static int payment_checking_inventory = 2131558567;
        public static int payment_failure_message = 2131558568;
		public static int payment_failure_subscription_message = 2131558569;
        public static int payment_failure_subscription_title = 2131558570;
        public static int payment_failure_title = 2131558571;
		public static int payment_has_ungranted_message = 2131558572;
		public static int payment_has_ungranted_title = 2131558573;
        public static int payment_mailto = 2131558574;
        public static int payment_no_purchased_item_message = 2131558575;
        public static int payment_no_purchased_item_title = 2131558576;
		public static int payment_no_subsctiption_item_message = 2131558577;
		public static int payment_pending_purchase_after = 2131558578;
		public static int payment_purchased_item_title = 2131558579;
		public static int payment_server_error_message = 2131558580;
        public static int payment_server_error_title = 2131558581;
        public static int payment_unsupport_billing_message = 2131558582;
        public static int payment_unsupport_billing_title = 2131558583;
		public static int payment_unsupport_subscription_os_ver_message = 2131558584;
		public static int payment_unsupport_subscription_store_ver_message = 2131558585;
		public static int payment_unsupport_subscription_title = 2131558586;
        public static int payment_user_cancelled = 2131558587;
        public static int payment_wallet = 2131558588;
		public static int payment_wallet_url = 2131558589;
		public static int please_gps_on                            = 2131558590;
        public static int please_network_on = 2131558591;
        public static int please_stand_under_the_sky = 2131558592;
		public static int point_tag = 2131558593;
        /**
         * The pref_* and pref_key_* entries are separate ints even where the names pair up
         * (pref_auto_register and pref_key_autoregister). Each one has to be referenced by its own
         * field.
         */
        public static int pref_auto_register            = 2131558594;
        public static int pref_auto_register_summary	 = 2131558595;
		public static int pref_install_date             = 2131558596;
		public static int pref_key_apppicker_sorting = 2131558597;
		public static int pref_key_autoregister         = 2131558598;
        public static int pref_key_create_shortcut 	 = 2131558599;
		public static int pref_key_docomochkonlaunch	 = 2131558600;
		public static int pref_key_docomospmode			 = 2131558601;
        public static int pref_key_docomospmode2		 = 2131558602;
        public static int pref_key_iconcache = 2131558603;
        public static int pref_key_location_service = 2131558604;
        public static int pref_key_notification = 2131558605;
        public static int pref_key_sortingapp = 2131558606;
        public static int pref_location_services = 2131558607;
        public static int pref_location_services_summary	 = 2131558608;
        public static int pref_notification                 = 2131558609;
		public static int pref_notification_category        = 2131558610;
        public static int pref_notification_summary         = 2131558611;
        public static int pref_num_of_launches          = 2131558612;
        public static int preferences                       = 2131558613;
		public static int prefs_cache = 2131558614;
        public static int prefs_cache_delete = 2131558615;
        public static int prefs_category_docomospmode_category = 2131558616;
		public static int prefs_create_shortcut_dialog_message = 2131558617;
		public static int prefs_create_shortcut_message = 2131558618;
		public static int prefs_create_shortcut_title = 2131558619;
		public static int prefs_docomochkonlaunch_message = 2131558620;
        public static int prefs_docomochkonlaunch_title = 2131558621;
        public static int prefs_docomospmode                = 2131558622;
        public static int prefs_docomospmode_message        = 2131558623;
		public static int prefs_docomospmode_message2 = 2131558624;
		public static int prefs_docomospmode_title = 2131558625;
		public static int prefs_docomospmode_title2 = 2131558626;
		public static int prefs_iconcache_delete_complete = 2131558627;
        public static int prefs_iconcache_deleting = 2131558628;
        public static int prefs_imagecache_dialog_message = 2131558629;
        public static int prefs_imagecache_message = 2131558630;
        public static int prefs_imagecache_title = 2131558631;
        public static int prefs_location = 2131558632;
        public static int prefs_misc = 2131558633;
        public static int prefs_needed_mobile_connectivity = 2131558634;
        public static int prefs_sortingapp_message = 2131558635;
		public static int prefs_sortingapp_title = 2131558636;
		public static int project_id = 2131558637;
		public static int promo_tag = 2131558638;
        public static int purchase_error_title = 2131558639;
		public static int purchase_error_unknown = 2131558640;
		public static int purchase_item_name = 2131558641;
        public static int quit_app = 2131558642;
        /**
         * Names here and at sending_loaction must be written exactly as declared. A differently
         * spelled reference fails to compile, because no alias exists.
         */
        public static int regsiter_location_as_guest_error_dialog_message = 2131558643;
        public static int regsiter_location_as_guest_error_dialog_title = 2131558644;
        public static int reload = 2131558645;
        public static int required_both_location_provider = 2131558646;
        public static int reset = 2131558647;
        public static int retry = 2131558648;
		public static int sending_loaction = 2131558650;
		public static int sending_location_auto = 2131558651;
        public static int settings_error = 2131558652;
        public static int settings_error_occurred = 2131558653;
		public static int show = 2131558654;
		public static int show_got_enough_accuracy	= 2131558655;
		public static int show_left_time = 2131558656;
		public static int show_location_timer_stop = 2131558657;
		public static int start_app = 2131558658;
        public static int submit_photo = 2131558660;
		public static int system_error_occurred = 2131558662;
		public static int title = 2131558663;
		public static int url_bbgold_terms = 2131558664;
        public static int url_premierseat_terms = 2131558665;
        public static int user_agent				 = 2131558666;
        public static int version_error                        = 2131558669;
        public static int version_error_occurred = 2131558670;
		public static int waiting_for_network = 2131558671;
        public static int waiting_location_info                    = 2131558672;
		public static int wifi_setting_regex_pattern = 2131558673;
		public static int word_setting_gps1 = 2131558674;
        public static int word_setting_gps2 = 2131558675;
		public static int word_setting_network1			= 2131558676;
        public static int word_setting_network2			= 2131558677;
        public static int word_setting_network3			= 2131558678;
        public static int yes   = 2131558679;

        private string() {}
    }

    /**
     * Names use underscores where segments are joined (Animation_MainActivity,
     * Theme_CustomDialog). Values rise in declaration order with gaps, such as 2131623943 to
     * 2131624104 after Animation_NotificationActivity.
     */
    public static final class style
    {
        public static int Animation = 2131623938;
        public static int Animation_MainActivity = 2131623942;
		public static int Animation_NotificationActivity = 2131623943;
		public static int Dialog                       = 2131624104;
		public static int PhotoInfoTitle               = 2131624105;
		public static int PhotoInfoValue               = 2131624106;
		public static int ThemeNoAnimation               = 2131624242;
		public static int ThemeTranslateDown               = 2131624252;
		public static int Theme_CustomDialog           = 2131624253;
		public static int Theme_OptOutEdgeToEdge = 2131624254;
		public static int Widget_ProgressBar            = 2131624330;
		public static int WindowTitleBackground           = 2131624332;
		public static int customTheme                    = 2131624333;
		public static int felica_dialog_button    	      = 2131624334;
		public static int felica_dialog_horizontal_button= 2131624335;
		public static int felica_dialog_vertical_button  = 2131624336;
		public static int progressMessage 				  = 2131624337;
        public static int text_in_map       			      = 2131624338;
		public static int text_in_map2       			      = 2131624339;

		private style() {}
	}

	/**
	 * Pairs an int array with index fields that point into it. Each index is only meaningful
	 * against the array it is named after.
	 */
	public static final class styleable
	{
        /**
         * One-element array holding 2130903360, the same value as attr.targetToDoubleTapScroll.
         * The array object itself is shared and writable, so any change to its element is seen by
         * every reader.
         */
        public static int[] TitleTextView = {
                2130903360
        };
        /**
         * Index 0 picks the single element of TitleTextView, which is 2130903360. If entries are
         * added to or reordered in the array, this index has to change with them.
         */
        public static int TitleTextView_targetToDoubleTapScroll = 0;

        private styleable() {}
    }

    /**
     * The name preferences here is 2131755010, not the 2131558613 held by string.preferences, so
     * the group must be named.
     */
    public static final class xml
    {
        public static int preferences = 2131755010;

        private xml() {}
    }
}
