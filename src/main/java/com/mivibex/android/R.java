package com.mivibex.android;

public final class R {

	public static final class anim {
		public static final int flicker = 0x7f040000;
		public static final int nfc_phone = 0x7f040001;
		public static final int nfc_tag = 0x7f040002;
		public static final int rotate = 0x7f040003;
	}

	public static final class attr {
		/** Custom TextView */
		public static final int font = 0x7f010000;
	}

	public static final class color {
		public static final int product_details_background = 0x7f070000;
		public static final int title_text_color = 0x7f070001;
		public static final int dot = 0x7f070002;
		public static final int dot_selected = 0x7f070003;
		public static final int main_slogan = 0x7f070004;
		public static final int btn_text = 0x7f070005;
		public static final int viewfinder_frame = 0x7f070006;
		public static final int result_view = 0x7f070007;
		public static final int result_image_border = 0x7f070008;
		public static final int result_points = 0x7f070009;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f080000;
		public static final int activity_vertical_margin = 0x7f080001;
		public static final int tariff_layout_padding_left = 0x7f080002;
		public static final int tariff_layout_padding_right = 0x7f080003;
		public static final int tariff_layout_padding_top = 0x7f080004;
		public static final int tariff_layout_padding_bottom = 0x7f080005;
		public static final int tariff_title_bottom = 0x7f080006;
		public static final int traiff_total_margin_top = 0x7f080007;
		public static final int traiff_right_layout_left = 0x7f080008;
		public static final int traiff_right_layout_top = 0x7f080009;
		public static final int traiff_combo_balance_left = 0x7f08000a;
		public static final int traiff_recharge_top = 0x7f08000b;
		public static final int traiff_hotapp_left = 0x7f08000c;
		public static final int traiff_hotapp_top = 0x7f08000d;
	}

	public static final class drawable {
		public static final int bg_gradient = 0x7f020004;
		public static final int btn_default = 0x7f020005;
		public static final int clear_button = 0x7f020006;
		public static final int clear_gray = 0x7f020007;
		public static final int clear_orange = 0x7f020008;
		public static final int edit_text = 0x7f02000d;
		public static final int flash_off = 0x7f02000e;
		public static final int flash_on = 0x7f02000f;
		public static final int gradient = 0x7f020010;
		public static final int logo_btn = 0x7f020029;
		public static final int logo = 0x7f020028;
		public static final int icon = 0x7f020019;
		public static final int info_button = 0x7f020024;
		public static final int info_button_pressed = 0x7f020025;
		public static final int dot = 0x7f02000c;
		public static final int background = 0x7f020001;
		public static final int text = 0x7f020045;
		/** Ad Image */
		public static final int ad = 0x7f020000;


		public static final int id_btn = 0x7f020022;
		public static final int nfc_btn = 0x7f02002a;



		public static final int ic_menu_recommend = 0x7f020016;
		public static final int ic_menu_settings = 0x7f020017;
		public static final int ic_menu_update = 0x7f020018;
		public static final int ic_menu_about = 0x7f020014;
		public static final int ic_menu_help = 0x7f020015;



		public static final int textfield_default = 0x7f020046;
		public static final int textfield_disabled = 0x7f020047;
		public static final int textfield_disabled_selected = 0x7f020048;
		public static final int textfield_pressed = 0x7f020049;
		public static final int textfield_selected = 0x7f02004a;
		public static final int search_btn = 0x7f020041;

		/** Search screen icon */
		public static final int search_icon = 0x7f020042;
		public static final int search_icon_glow = 0x7f020043;

		/** NFC */
		public static final int icon_nfc = 0x7f020020;

		public static final int icon_nfc_1 = 0x7f020021;

		public static final int nfc_phone_animation_01 = 0x7f02002b;
		public static final int nfc_phone_animation_02 = 0x7f02002c;
		public static final int nfc_phone_animation_03 = 0x7f02002d;
		public static final int nfc_phone_animation_04 = 0x7f02002e;
		public static final int nfc_phone_animation_05 = 0x7f02002f;
		public static final int nfc_phone_animation_06 = 0x7f020030;
		public static final int nfc_phone_animation_07 = 0x7f020031;
		public static final int nfc_phone_animation_08 = 0x7f020032;
		public static final int nfc_phone_animation_09 = 0x7f020033;
		public static final int nfc_phone_animation_10 = 0x7f020034;
		public static final int nfc_phone_animation_11 = 0x7f020035;
		public static final int nfc_phone_animation_12 = 0x7f020036;
		public static final int nfc_phone_animation_13 = 0x7f020037;
		public static final int nfc_phone_animation_14 = 0x7f020038;
		public static final int nfc_phone_animation_15 = 0x7f020039;
		public static final int nfc_phone_animation_16 = 0x7f02003a;
		public static final int nfc_phone_animation_17 = 0x7f02003b;
		public static final int nfc_phone_animation_18 = 0x7f02003c;
		public static final int nfc_phone_animation_19 = 0x7f02003d;
		public static final int nfc_phone_animation_20 = 0x7f02003e;
		public static final int nfc_phone_animation_21 = 0x7f02003f;
		public static final int nfc_tag_animation_01 = 0x7f020040;

		/** Headerlogo */
		public static final int header = 0x7f020012;
		/** Barcode Button */
		public static final int barcode_btn = 0x7f020002;
		/** Barcode Border */
		public static final int barcodeborder = 0x7f020003;

		public static final int compare_btn = 0x7f020009;
		public static final int comparebt = 0x7f02000a;
		public static final int comparebt1 = 0x7f02000b;

		public static final int laser = 0x7f020026;
		public static final int laserok = 0x7f020027;

		public static final int gs1_btn = 0x7f020011;
		public static final int ic_action_search = 0x7f020013;
		public static final int icon_360 = 0x7f02001a;
		public static final int icon_360_1 = 0x7f02001b;
		public static final int icon_gs1 = 0x7f02001c;
		public static final int icon_gs1_1 = 0x7f02001d;
		public static final int icon_id = 0x7f02001e;
		public static final int icon_id1 = 0x7f02001f;
		public static final int info_btn = 0x7f020023;
		public static final int splash = 0x7f020044;
	}

	public static final class id {
		public static final int auto_focus = 0x7f0b0000;
		public static final int decode = 0x7f0b0001;
		public static final int decode_failed = 0x7f0b0002;
		public static final int decode_succeeded = 0x7f0b0003;
		public static final int quit = 0x7f0b0004;
		public static final int restart_preview = 0x7f0b0005;
		public static final int return_scan_result = 0x7f0b0006;
		public static final int headerlogo = 0x7f0b0007;
		public static final int about_version = 0x7f0b0008;
		public static final int about_copyright = 0x7f0b0009;
		public static final int about_text = 0x7f0b000a;
		public static final int id5_name_input = 0x7f0b000b;
		public static final int id5_codes_input = 0x7f0b000c;
		public static final int id5_start_bt = 0x7f0b000d;
		public static final int id5_prompt_text = 0x7f0b000e;
		public static final int bottomlogo = 0x7f0b000f;
		public static final int LinearLayout = 0x7f0b0010;
		public static final int prompt_text = 0x7f0b0011;
		public static final int result_image = 0x7f0b0012;
		public static final int ret_progress = 0x7f0b0013;
		public static final int Results_text = 0x7f0b0014;
		public static final int resadview = 0x7f0b0015;
		public static final int bdheaderlogo = 0x7f0b0016;
		public static final int previewSurface = 0x7f0b0017;
		public static final int barcodeInputField = 0x7f0b0018;
		public static final int clearInputButton = 0x7f0b0019;
		public static final int barcode_search_bt = 0x7f0b001a;
		public static final int flash_bt = 0x7f0b001b;
		public static final int bdadview = 0x7f0b001c;
		public static final int viewfinderView = 0x7f0b001d;
		public static final int id_esults_textheader = 0x7f0b001e;
		public static final int id_esults_name = 0x7f0b001f;
		public static final int id_esults_code = 0x7f0b0020;
		public static final int id_esults_text = 0x7f0b0021;
		public static final int id_result_image = 0x7f0b0022;
		public static final int tariff_title = 0x7f0b0023;
		public static final int tariff_item_layout = 0x7f0b0024;
		public static final int traiff_item_1 = 0x7f0b0025;
		public static final int idButton = 0x7f0b0026;
		public static final int traiff_item_2 = 0x7f0b0027;
		public static final int GS1Button = 0x7f0b0028;
		public static final int traiff_item_3 = 0x7f0b0029;
		public static final int barcode_bt = 0x7f0b002a;
		public static final int traiff_item_4 = 0x7f0b002b;
		public static final int nfcButton = 0x7f0b002c;
		public static final int adview = 0x7f0b002d;
		public static final int nfcTagAnimation = 0x7f0b002e;
		public static final int nfcPhoneAnimation = 0x7f0b002f;
		public static final int ItemImage = 0x7f0b0030;
		public static final int ItemText = 0x7f0b0031;
		public static final int screenContainer = 0x7f0b0032;
		public static final int screenTitle = 0x7f0b0033;
		public static final int screenImage = 0x7f0b0034;
		public static final int screenText = 0x7f0b0035;
		public static final int screenList = 0x7f0b0036;
		public static final int screenWeb = 0x7f0b0037;
		public static final int screenWebLoading = 0x7f0b0038;
		public static final int web_progress = 0x7f0b0039;
		public static final int dragableSpace = 0x7f0b003a;
		public static final int pageIndicatorLayout = 0x7f0b003b;
		public static final int pageContainer = 0x7f0b003c;
		public static final int searchField = 0x7f0b003d;
		public static final int clearSearchField = 0x7f0b003e;
		public static final int searchNoResults = 0x7f0b003f;
		public static final int phoneNo = 0x7f0b0040;
		public static final int check_virator = 0x7f0b0041;
		public static final int check_sound = 0x7f0b0042;
		public static final int videoscreen = 0x7f0b0043;
		public static final int videoscreenLoading = 0x7f0b0044;
		public static final int windowTitleImage = 0x7f0b0045;
		public static final int menu_settings = 0x7f0b0046;
		public static final int menu_disclaimer = 0x7f0b0047;
		public static final int menu_recommend = 0x7f0b0048;
		public static final int menu_about = 0x7f0b0049;
		public static final int action_settings = 0x7f0b004a;
	}

	public static final class layout {
		public static final int about = 0x7f030000;
		public static final int activity_id = 0x7f030001;
		public static final int activity_notice = 0x7f030002;
		public static final int activity_results = 0x7f030003;
		public static final int barcode = 0x7f030004;
		public static final int dot = 0x7f030005;
		public static final int id_ed_roll_result = 0x7f030006;
		public static final int main = 0x7f030007;
		public static final int nfc = 0x7f030008;
		public static final int night_item = 0x7f030009;
		public static final int product_details = 0x7f03000a;
		public static final int product_details_pgdemo = 0x7f03000b;
		public static final int product_details_web = 0x7f03000c;
		public static final int product_pages = 0x7f03000d;
		public static final int product_subdetails = 0x7f03000e;
		public static final int screen_list_item = 0x7f03000f;
		public static final int search = 0x7f030010;
		public static final int search_list_item = 0x7f030011;
		public static final int settting = 0x7f030012;
		public static final int splash = 0x7f030013;
		public static final int video_view = 0x7f030014;
		public static final int window_title = 0x7f030015;
	}

	public static final class menu {
		public static final int activity_id = 0x7f0c0000;
		public static final int activity_results = 0x7f0c0001;
		public static final int id_ed_roll_result = 0x7f0c0002;
		public static final int main_menu = 0x7f0c0003;
		public static final int notice = 0x7f0c0004;
	}

	public static final class raw {
		public static final int shutter = 0x7f060003;


		public static final int shot10 = 0x7f060002;

		public static final int beep = 0x7f060000;
		public static final int shot = 0x7f060001;
	}
	public static final class string {
		/** app name */
		public static final int app_name = 0x7f090000;
		/** Text for the Barcode Button */
		public static final int barcode_button = 0x7f090001;
		/** Text for the Search Button */
		public static final int search_button = 0x7f090002;
		/** Text for the Info Button */
		public static final int info_button = 0x7f090004;
		/** Text for the NFC Button */
		public static final int nfc_button = 0x7f090003;
		/** Prompt text for the EditText in Search Page */
		public static final int search_hint = 0x7f090005;
		/** Prompt text when there's no search result in the DB */
		public static final int search_no_results = 0x7f090006;
		/** NFC Information Text */
		public static final int nfc_text = 0x7f090007;
		/** NFC disabled error message */
		public static final int nfc_disabled = 0x7f090008;
		/** Barcode button message*/
		public static final int barcode_text = 0x7f090009;
		/** Error message for no product founded in the DB */
		public static final int error_no_product = 0x7f09000a;
		/** Error message for no network connection*/
		public static final int error_no_connection = 0x7f09000b;
		/** Error message for loading video failed*/
		public static final int error_loading_video = 0x7f09000c;
		/** Loading message while getting product details from the server */
		public static final int loading = 0x7f09000e;
		/** "OK" */
		public static final int ok = 0x7f09000d;
		public static final int searching = 0x7f09000f;

		public static final int about_version = 0x7f090011;
		/** Text for about dialog */
		public static final int about_copyright = 0x7f090010;
		public static final int about_text = 0x7f090012;

		public static final int update_checking = 0x7f090013;
		public static final int update_mandatory = 0x7f090014;
		public static final int update_optional = 0x7f090015;

		public static final int title_activity_splash = 0x7f09001f;
		public static final int title_activity_results = 0x7f09001e;
		public static final int GS2D_CodeLengthError = 0x7f09001c;
		public static final int GS1_InputLengthError = 0x7f09001b;
		public static final int bt_ok = 0x7f09001a;
		public static final int network_unavailable = 0x7f090019;
		public static final int menu_settings = 0x7f09001d;


		public static final int menu_term = 0x7f090025;
		public static final int menu_recommend = 0x7f090026;
		public static final int menu_update = 0x7f090027;

		public static final int title_activity_settting = 0x7f090028;
		public static final int settings_phone = 0x7f090029;
		public static final int settings_vibratorsound = 0x7f09002b;
		public static final int settings_vibrator = 0x7f09002c;

		public static final int settings_sound = 0x7f09002d;
		public static final int title_activity_id_ed_roll_result = 0x7f090036;
		public static final int send_prompt = 0x7f090035;



		public static final int pats_search_prompt = 0x7f090045;

		public static final int double_tap_remider = 0x7f090016;
		public static final int double_tap_zoomin = 0x7f090017;
		public static final int double_tap_zoomout = 0x7f090018;
		public static final int barcode_search_hint = 0x7f090020;
		public static final int w360_search_hint = 0x7f090021;
		public static final int gs1_search_hint = 0x7f090022;
		public static final int result_header_text = 0x7f090023;
		public static final int menu_help = 0x7f090024;
		public static final int title_activity_id_and_ed = 0x7f09002a;
		public static final int w360_search_prompt = 0x7f09002e;
		public static final int gs1_search_prompt = 0x7f09002f;
		public static final int id5_name = 0x7f090030;
		public static final int id5_codes = 0x7f090031;
		public static final int id5_name_prompt = 0x7f090032;
		public static final int id5_codes_prompt = 0x7f090033;
		public static final int id5_compare = 0x7f090034;
		public static final int disclaimer_name = 0x7f090037;
		public static final int disclaimer_text = 0x7f090038;
		public static final int id_result_header = 0x7f090039;
		public static final int id_result_same = 0x7f09003a;
		public static final int id_result_notsmae = 0x7f09003b;
		public static final int title_activity_notice = 0x7f09003c;
		public static final int action_settings = 0x7f09003d;
		public static final int id_error_notInDB = 0x7f09003e;
		public static final int id_name_empty = 0x7f09003f;
		public static final int id_name_invalid = 0x7f090040;
		public static final int id_no_no = 0x7f090041;
		public static final int id_no_invalid = 0x7f090042;
		public static final int blacklist = 0x7f090043;
		public static final int noservice = 0x7f090044;
		public static final int msg_camera_framework_bug = 0x7f090046;
	}
	public static final class style {
		/** Button style */
		public static final int Button = 0x7f0a0000;
		/** EditText style */
		public static final int EditText = 0x7f0a0001;
		public static final int InfoText = 0x7f0a0002;
		public static final int SloganText = 0x7f0a0003;
		public static final int MainTheme = 0x7f0a0004;
		public static final int MainThemeWhite = 0x7f0a0005;
	}

	public static final class styleable {
		/** Attributes that are applied to the CustomTextView class */
		public static final int[] CustomTextView = { 0x7f010000 };

		public static final int CustomTextView_font = 0;
	};

	public static final class xml {
		public static final int filter_nfc = 0x7f050000;
	}

}
