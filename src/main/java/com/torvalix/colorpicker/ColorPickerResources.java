/*
 * Holds two groups of int resource ids as public static final constants: layouts in LayoutRes and
 * view ids in IdRes2. Most are set in their declarations, so they are compile-time constants that
 * the Java compiler copies into any class that reads them. Four are instead left blank and
 * assigned in static blocks, so their values are read at runtime, and the first such read runs the
 * block. Within each nested class the values rise in declaration order, and the four late-assigned
 * ones also fit that order.
 */
package com.torvalix.colorpicker;

/**
 * Resource ids used by the colorpicker module.
 */
public final class ColorPickerResources {

	/**
	 * Layouts files and ints
	 */
	public static final class LayoutRes {
		/**
		 * Each value here is a constant expression, so a class that reads it keeps its own copy of
		 * the number; changing a value means recompiling those readers too.
		 */
		public static final int abc_action_bar_title_item = 2131427328;
		public static final int abc_action_bar_up_container = 2131427329;
		public static final int abc_action_bar_view_list_nav_layout = 2131427330;
		public static final int abc_action_menu_item_layout = 2131427331;
		public static final int abc_action_menu_layout = 2131427332;
		public static final int abc_action_mode_bar = 2131427333;
		public static final int abc_action_mode_close_item_material = 2131427334;
		public static final int abc_activity_chooser_view = 2131427335;
		public static final int abc_activity_chooser_view_list_item = 2131427336;
		public static final int abc_alert_dialog_button_bar_material = 2131427337;
		public static final int abc_alert_dialog_material = 2131427338;
		public static final int abc_alert_dialog_title_material = 2131427339;
		public static final int abc_dialog_title_material = 2131427340;
		public static final int abc_expanded_menu_layout = 2131427341;
		public static final int abc_list_menu_item_checkbox = 2131427342;
		public static final int abc_list_menu_item_icon = 2131427343;
		public static final int abc_list_menu_item_layout = 2131427344;
		public static final int abc_list_menu_item_radio = 2131427345;
		public static final int abc_popup_menu_header_item_layout = 2131427346;
		public static final int abc_popup_menu_item_layout = 2131427347;
		public static final int abc_screen_content_include = 2131427348;
		public static final int abc_screen_simple = 2131427349;
		public static final int abc_screen_simple_overlay_action_mode = 2131427350;
		public static final int abc_screen_toolbar = 2131427351;
		public static final int abc_search_dropdown_item_icons_2line = 2131427352;
		public static final int abc_search_view = 2131427353;
		public static final int abc_select_dialog_material = 2131427354;
		/**
		 * The values step from 2131427354 to 2131427356 here, so LayoutRes is ascending but not
		 * contiguous; its values are not derived from position.
		 */
		public static final int activity_fragment_holder = 2131427356;

		/**
		 * Layout of the color picker
		 */
		public static final int common_color_picker;

		/**
		 * common_color_picker just above has no initializer, so it is not a constant expression.
		 * Unlike its neighbours it cannot be a switch case label or an annotation value, and the
		 * static block at the end of LayoutRes must assign it exactly once or the class does not
		 * compile.
		 */
		public static final int contact_tuple = 2131427393;
		public static final int contacts_list = 2131427394;
		public static final int dialog_language_chooser = 2131427416;
		/**
		 * The name empty also exists in IdRes2 with a different value (2131296446 there,
		 * 2131427427 here). A static import on demand of both classes would make a bare empty
		 * ambiguous, so qualify it with the nested class.
		 */
		public static final int empty = 2131427427;
		public static final int empty_textview = 2131427428;
		public static final int multi_contact_tags = 2131427482;
		/**
		 * Fifteen notification_ entries start here with consecutive values, 2131427486 through
		 * 2131427500.
		 */
		public static final int notification_action = 2131427486;
		public static final int notification_action_tombstone = 2131427487;
		public static final int notification_media_action = 2131427488;
		public static final int notification_media_cancel_action = 2131427489;
		public static final int notification_template_big_media = 2131427490;
		public static final int notification_template_big_media_custom = 2131427491;
		public static final int notification_template_big_media_narrow = 2131427492;
		public static final int notification_template_big_media_narrow_custom = 2131427493;
		public static final int notification_template_custom_big = 2131427494;
		public static final int notification_template_icon_group = 2131427495;
		public static final int notification_template_lines_media = 2131427496;
		public static final int notification_template_media = 2131427497;
		public static final int notification_template_media_custom = 2131427498;
		public static final int notification_template_part_chronometer = 2131427499;
		public static final int notification_template_part_time = 2131427500;
		public static final int select_dialog_item_material = 2131427527;
		public static final int select_dialog_multichoice_material = 2131427528;
		public static final int select_dialog_singlechoice_material = 2131427529;
		public static final int support_simple_spinner_dropdown_item = 2131427539;
		public static final int tag = 2131427540;
		public static final int tooltip = 2131427541;
		public static final int util_pager_indicator_on_primary = 2131427551;

		static {
			// Runs once, when LayoutRes is first initialized, which the first read of
			// common_color_picker causes. Reads of the inline constants compile to literals and do
			// not cause it. 2131427389 falls between activity_fragment_holder (2131427356) and
			// contact_tuple (2131427393), keeping the ascending order.
			common_color_picker = 2131427389;
		}
	}

	/**
	 * View ids follow the same pattern as LayoutRes: inline constants plus three blank finals,
	 * color_indicator, imageview_color_picker and overlay_image, which the static block at the end
	 * assigns.
	 */
	public static final class IdRes2 {
		public static final int action0 = 2131296263;
		public static final int action_bar = 2131296264;
		public static final int action_bar_activity_content = 2131296265;
		public static final int action_bar_container = 2131296266;
		public static final int action_bar_root = 2131296267;
		public static final int action_bar_spinner = 2131296268;
		public static final int action_bar_subtitle = 2131296269;
		public static final int action_bar_title = 2131296270;
		public static final int action_container = 2131296271;
		public static final int action_context_bar = 2131296272;
		public static final int action_divider = 2131296273;
		public static final int action_image = 2131296276;
		public static final int action_menu_divider = 2131296277;
		public static final int action_menu_presenter = 2131296278;
		public static final int action_mode_bar = 2131296279;
		public static final int action_mode_bar_stub = 2131296280;
		public static final int action_mode_close_button = 2131296281;
		public static final int action_text = 2131296286;
		public static final int actions = 2131296287;
		public static final int activity_chooser_view_content = 2131296288;
		public static final int add = 2131296289;
		public static final int alertTitle = 2131296300;
		public static final int all = 2131296301;
		public static final int alphabet = 2131296303;
		public static final int async = 2131296314;
		public static final int basic = 2131296319;
		public static final int blocking = 2131296324;
		public static final int buttonPanel = 2131296344;
		public static final int cancel = 2131296349;
		public static final int cancel_action = 2131296350;
		public static final int chains = 2131296357;
		public static final int checkbox = 2131296358;
		public static final int chronometer = 2131296361;

		/**
		 * Imageview id of circle indicator
		 */
		public static final int color_indicator;

		/**
		 * color_indicator above is a blank final, so reading it initializes IdRes2 and runs its
		 * static block. Its value, 2131296370, lies between chronometer (2131296361) and content
		 * (2131296380).
		 */
		public static final int content = 2131296380;
		public static final int contentPanel = 2131296381;
		public static final int custom = 2131296401;
		public static final int customPanel = 2131296402;
		public static final int decor_content_parent = 2131296409;
		public static final int default_activity_button = 2131296410;
		public static final int done = 2131296434;
		public static final int edit_query = 2131296439;
		/**
		 * Same name as LayoutRes.empty but a different value; see the note there on qualifying it.
		 */
		public static final int empty = 2131296446;
		public static final int end_padder = 2131296450;
		public static final int english = 2131296452;
		public static final int expand_activities_button = 2131296456;
		public static final int expanded_menu = 2131296458;
		public static final int forever = 2131296481;
		public static final int german = 2131296487;
		public static final int home = 2131296502;
		public static final int icon = 2131296509;
		public static final int icon_group = 2131296510;
		public static final int image = 2131296513;

		/**
		 * Imageview id of color
		 */
		public static final int imageview_color_picker;

		/**
		 * imageview_color_picker above is assigned 2131296515 in the static block, between image
		 * (2131296513) and info (2131296517).
		 */
		public static final int info = 2131296517;
		public static final int italic = 2131296521;
		public static final int item_touch_helper_previous_elevation = 2131296522;
		public static final int line1 = 2131296549;
		public static final int line3 = 2131296550;
		public static final int list = 2131296551;
		public static final int listMode = 2131296553;
		public static final int list_item = 2131296554;
		public static final int media_actions = 2131296573;
		public static final int message = 2131296577;
		public static final int multiply = 2131296600;
		public static final int name = 2131296601;
		public static final int none = 2131296620;
		public static final int normal = 2131296621;
		public static final int notification_background = 2131296641;
		public static final int notification_main_column = 2131296642;
		public static final int notification_main_column_container = 2131296643;
		public static final int ok = 2131296646;

		/**
		 * Overlay image
		 */
		public static final int overlay_image;

		/**
		 * overlay_image above gets 2131296660, which places it between ok (2131296646) and packed
		 * (2131296661).
		 */
		public static final int packed = 2131296661;
		public static final int parent = 2131296666;
		public static final int parentPanel = 2131296667;
		public static final int phone_number = 2131296673;
		public static final int progress_circular = 2131296700;
		public static final int progress_horizontal = 2131296701;
		public static final int radio = 2131296706;
		public static final int radio_group = 2131296715;
		public static final int right_icon = 2131296739;
		public static final int right_side = 2131296740;
		public static final int screen = 2131296767;
		public static final int scrollIndicatorDown = 2131296769;
		public static final int scrollIndicatorUp = 2131296770;
		public static final int scrollView = 2131296771;
		public static final int search = 2131296773;
		public static final int search_badge = 2131296774;
		public static final int search_bar = 2131296775;
		public static final int search_button = 2131296776;
		public static final int search_close_btn = 2131296777;
		public static final int search_edit_frame = 2131296778;
		public static final int search_go_btn = 2131296779;
		public static final int search_mag_icon = 2131296782;
		public static final int search_plate = 2131296784;
		public static final int search_src_text = 2131296785;
		public static final int search_voice_btn = 2131296787;
		public static final int select = 2131296796;
		public static final int select_dialog_listview = 2131296797;
		public static final int shortcut = 2131296805;
		public static final int spacer = 2131296823;
		public static final int split_action_bar = 2131296828;
		public static final int spread = 2131296829;
		public static final int spread_inside = 2131296830;
		public static final int src_atop = 2131296831;
		public static final int src_in = 2131296832;
		public static final int src_over = 2131296833;
		public static final int status_bar_latest_event_content = 2131296839;
		public static final int submenuarrow = 2131296847;
		public static final int submit_area = 2131296848;
		public static final int tabMode = 2131296852;
		public static final int tagTV = 2131296856;
		public static final int tags = 2131296857;
		public static final int tagsLL = 2131296858;
		public static final int text = 2131296860;
		public static final int text2 = 2131296861;
		public static final int textSpacerNoButtons = 2131296862;
		public static final int textSpacerNoTitle = 2131296863;
		public static final int time = 2131296888;
		public static final int title = 2131296894;
		public static final int titleDividerNoCustom = 2131296895;
		public static final int title_template = 2131296896;
		public static final int topPanel = 2131296898;
		public static final int uniform = 2131296914;
		public static final int up = 2131296917;
		public static final int wrap = 2131296946;
		public static final int wrap_content = 2131296947;

		static {
			// One static block assigns all three blank finals of IdRes2. Removing any assignment
			// is a compile error, because each blank static final must be definitely assigned once
			// by the end of class initialization.
			color_indicator = 2131296370;
			imageview_color_picker = 2131296515;
			overlay_image = 2131296660;
		}
	}
}
