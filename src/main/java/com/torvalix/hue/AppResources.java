/*
 * Holds the module's numeric resource ids as plain int constants. They are grouped into StringIds
 * for text and DrawableIds for images, and callers read them without an instance, as
 * AppResources.StringIds.cancel or AppResources.DrawableIds.rooms_garden. Every value is written
 * as a literal rather than taken from a generated field, so nothing keeps it in step with the
 * resource it names, and any change to those resources needs the matching number edited here by
 * hand. Each field is a static final int with a constant initializer, so Java treats it as a
 * compile-time constant and inlines it into every class that reads it. After editing a value,
 * those callers must be recompiled as well.
 */
package com.torvalix.hue;

/**
 * Resource ids of this module.
 */
public final class AppResources {

	/**
	 * String resource ids
	 */
	public static final class StringIds {
		
		/**
		 * Generic dialog and progress labels start here. Both nested classes hold the same int
		 * type, so the type system does not stop a string id from being passed where a drawable id
		 * is expected.
		 */
		public static final int cancel = 2131689548;
		
		public static final int ok = 2131689836;
		public static final int yes = 2131690134;
		public static final int no = 2131689808;
		public static final int loading = 2131689766;
		public static final int please_wait = 2131689893;
		/**
		 * Three contact-selection messages sit side by side as 2131689812, 2131689813 and
		 * 2131689814. Their names differ only by a letter or a word, so check which constant a
		 * caller uses before changing any of them.
		 */
		public static final int no_contact_selected = 2131689812;
		public static final int no_contacts = 2131689813;
		public static final int no_contacts_selected = 2131689814;
		/**
		 * The value is on the next line because the declaration is split for width, and many
		 * fields below are split the same way. The name alone is the constant.
		 */
		public static final int multi_contact_selected_confirmation =
				2131689801;
		
		public static final int ok_restart_app = 2131689837;
		
		public static final int some_error = 2131690049;
		
		/**
		 * Room-type names run from here to garden, and each has a plain and an _off icon in
		 * DrawableIds. The names do not line up one to one: livingroom matches rooms_living,
		 * kidsroom matches rooms_kidsbedroom and kithcen matches rooms_kitchen. Any mapping from a
		 * room string to its icon therefore has to list each room, and cannot build the drawable
		 * name by adding a prefix.
		 */
		public static final int recreation = 2131689941;
		public static final int frontdoor = 2131689689;
		public static final int terrace = 2131690064;
		public static final int dining = 2131689649;
		public static final int carport = 2131689549;
		public static final int other = 2131689849;
		public static final int kithcen = 2131689741;
		/**
		 * not_connected and not_available sit in the middle of the room names but are status
		 * texts. Neither has a rooms_ drawable counterpart.
		 */
		public static final int not_connected = 2131689830;
		public static final int not_available = 2131689827;
		public static final int bedroom = 2131689529;
		public static final int livingroom = 2131689765;
		public static final int garage = 2131689691;
		public static final int bathroom = 2131689523;
		public static final int gym = 2131689713;
		public static final int toilet = 2131690088;
		public static final int driveway = 2131689658;
		public static final int office = 2131689835;
		public static final int hallway = 2131689714;
		public static final int nursery = 2131689833;
		public static final int kidsroom = 2131689740;
		public static final int garden = 2131689692;
		
		/**
		 * english, german and language are three separate ids. Supporting another language means
		 * declaring its own constant alongside them.
		 */
		public static final int english = 2131689664;
		public static final int german = 2131689694;
		public static final int language = 2131689742;
		
		
		public static final int search_contact_hint =
				2131690002;
		
		public static final int exit_app = 2131689667;
		
		/**
		 * exit_app and exit_app_sure are adjacent values, 2131689667 and 2131689668, but they are
		 * separate resources, so changing one text leaves the other as it was.
		 */
		public static final int exit_app_sure = 2131689668;
		
		public static final int app_name = 2131689517;
		
		/**
		 * The abc_ ids from here through abc_toolbar_collapse_description form one unbroken run
		 * from 2131689472 to 2131689502, each one above the previous field in declaration order. A
		 * gap or a repeat in that run is a quick sign that a value was mistyped while editing.
		 */
		public static final int abc_action_bar_home_description = 
				2131689472;
		public static final int abc_action_bar_home_description_format =
				2131689473;
		public static final int abc_action_bar_home_subtitle_description_format =
				2131689474;
		public static final int abc_action_bar_up_description =
				2131689475;
		public static final int abc_action_menu_overflow_description =
				2131689476;
		public static final int abc_action_mode_done =
				2131689477;
		public static final int abc_activity_chooser_view_see_all =
				2131689478;
		public static final
				int abc_activitychooserview_choose_application =
					2131689479;
		public static final int abc_capital_off =
				2131689480;
		public static final int abc_capital_on =
				2131689481;
		/**
		 * Twelve font-family ids, body_1 through title, continue the same run as 2131689482 to
		 * 2131689493.
		 */
		public static final
				int abc_font_family_body_1_material =
					2131689482;
		public static final
				int abc_font_family_body_2_material =
					2131689483;
		public static final
				int abc_font_family_button_material =
					2131689484;
		public static final
				int abc_font_family_caption_material =
					2131689485;
		public static final
				int abc_font_family_display_1_material =
					2131689486;
		public static final
				int abc_font_family_display_2_material =
					2131689487;
		public static final
				int abc_font_family_display_3_material =
					2131689488;
		public static final
				int abc_font_family_display_4_material =
					2131689489;
		public static final
				int abc_font_family_headline_material =
					2131689490;
		public static final
				int abc_font_family_menu_material =
					2131689491;
		public static final
				int abc_font_family_subhead_material =
					2131689492;
		public static final
				int abc_font_family_title_material =
					2131689493;
		public static final int abc_search_hint =
				2131689494;
		public static final int abc_searchview_description_clear =
				2131689495;
		public static final int abc_searchview_description_query =
				2131689496;
		public static final int abc_searchview_description_search =
				2131689497;
		public static final int abc_searchview_description_submit =
				2131689498;
		public static final int abc_searchview_description_voice =
				2131689499;
		public static final int abc_shareactionprovider_share_with =
				2131689500;
		public static final 
				int abc_shareactionprovider_share_with_application =
					2131689501;
		public static final int abc_toolbar_collapse_description =
				2131689502;
		
		/**
		 * search_menu_title and status_bar_notification_info_overflow lie outside the abc_ run, at
		 * 2131690005 and 2131690054, so the consecutive-value check above does not apply to them.
		 */
		public static final int search_menu_title =
				2131690005;
		public static final int status_bar_notification_info_overflow =
				2131690054;
		
	}
	
	/**
	 * Drawable resource ids
	 */
	public static final class DrawableIds {
		
		// Rooms Icons(s)
		public static final int rooms_recreation =
				2131231182;
		/**
		 * Each room has a plain id and an _off id. Throughout this room block the two differ by
		 * exactly one, as recreation at 2131231182 and recreation_off at 2131231183 show. That
		 * holds only for these room pairs.
		 */
		public static final int rooms_recreation_off =
				2131231183;
		public static final int rooms_frontdoor =
				2131231160;
		public static final int rooms_frontdoor_off =
				2131231161;
		public static final int rooms_terrace =
				2131231184;
		public static final int rooms_terrace_off =
				2131231185;
		public static final int rooms_dining =
				2131231156;
		public static final int rooms_dining_off =
				2131231157;
		public static final int rooms_carport =
				2131231154;
		public static final int rooms_carport_off =
				2131231155;
		public static final int rooms_other =
				2131231180;
		public static final int rooms_other_off =
				2131231181;
		public static final int rooms_kitchen =
				2131231172;
		public static final int rooms_kitchen_off =
				2131231173;
		public static final int rooms_bedroom =
				2131231152;
		public static final int rooms_bedroom_off =
				2131231153;
		public static final int rooms_living =
				2131231174;
		public static final int rooms_living_off =
				2131231175;
		public static final int rooms_garage =
				2131231162;
		public static final int rooms_garage_off =
				2131231163;
		public static final int rooms_bathroom =
				2131231150;
		public static final int rooms_bathroom_off =
				2131231151;
		public static final int rooms_gym =
				2131231166;
		public static final int rooms_gym_off =
				2131231167;
		public static final int rooms_toilet =
				2131231186;
		public static final int rooms_toilet_off =
				2131231187;
		public static final int rooms_driveway =
				2131231158;
		public static final int rooms_driveway_off =
				2131231159;
		public static final int rooms_office =
				2131231178;
		public static final int rooms_office_off =
				2131231179;
		public static final int rooms_hallway =
				2131231168;
		public static final int rooms_hallway_off =
				2131231169;
		public static final int rooms_nursery =
				2131231176;
		public static final int rooms_nursery_off =
				2131231177;
		public static final int rooms_kidsbedroom =
				2131231170;
		public static final int rooms_kidsbedroom_off =
				2131231171;
		public static final int rooms_garden =
				2131231164;
		public static final int rooms_garden_off =
				2131231165;
		
		/**
		 * Fixture icons follow, again as plain and _off pairs, but here the gap between partners
		 * is not always one. Always use the declared _off constant rather than computing it from
		 * the plain id.
		 */
		public static final int ceiling =
				2131230861;
		public static final int ceiling_off =
				2131230862;
		public static final int floor =
				2131230904;
		public static final int floor_off =
				2131230905;
		public static final int table =
				2131231238;
		public static final int table_off =
				2131231239;
		public static final int lightstrip =
				2131231110;
		public static final int lightstrip_off =
				2131231111;
		public static final int aura =
				2131230830;
		public static final int aura_off =
				2131230831;
		public static final int bloom =
				2131230846;
		public static final int bloom_off =
				2131230847;
		public static final int br30_slim =
				2131230852;
		public static final int br30_slim_off =
				2131230853;
		public static final int pendant =
				2131231130;
		/**
		 * pendant is 2131231130 while pendant_off is 2131231137, so adding one to pendant gives
		 * pendant_1 (2131231131), not pendant_off.
		 */
		public static final int pendant_off =
				2131231137;
		public static final int huego =
				2131230918;
		public static final int huego_off =
				2131230919;
		public static final int br30 =
				2131230849;
		/**
		 * br30_off is 2131230851, two above br30, because br30_card_shadow takes 2131230850
		 * between them.
		 */
		public static final int br30_off =
				2131230851;
		/**
		 * br30_card_shadow has no _off partner, unlike the fixture icons around it.
		 */
		public static final int br30_card_shadow =
				2131230850;
		public static final int a19 =
				2131230726;
		public static final int a19_off =
				2131230735;
        /**
         * a19_light_icon_off is declared here, away from its plain partner a19_light_icon in the
         * a19 block further down.
         */
        public static final int a19_light_icon_off =
                2131230733;
		public static final int gu10 =
				2131230913;
		public static final int gu10_off =
				2131230914;
		/**
		 * gu10_small and gu10_small_off are a pair of their own, distinct from gu10 and gu10_off
		 * above.
		 */
		public static final int gu10_small =
				2131230915;
		public static final int gu10_small_off =
				2131230916;
		public static final int iris =
				2131231107;
		public static final int iris_off =
				2131231108;
		public static final int e14 =
				2131230901;
		public static final int e14_off =
				2131230902;
		public static final int recessed =
				2131231147;
		public static final int recessed_off =
				2131231148;
		public static final int storylight =
				2131231235;
		public static final int storylight_off =
				2131231236;
		/**
		 * pendant_1 to pendant_3 each carry their own _off id, separate from the plain pendant
		 * pair.
		 */
		public static final int pendant_1 =
				2131231131;
		public static final int pendant_1_off =
				2131231132;
		public static final int pendant_2 =
				2131231133;
		public static final int pendant_2_off =
				2131231134;
		public static final int pendant_3 =
				2131231135;
		public static final int pendant_3_off =
				2131231136;
		public static final int phoenix =
				2131231138;
		public static final int phoenix_off =
				2131231140;
		/**
		 * phoenix_bottom and phoenix_top have no _off partner, while phoenix and phoenix_spot do.
		 */
		public static final int phoenix_bottom =
				2131231139;
		public static final int phoenix_top =
				2131231143;
		public static final int phoenix_spot =
				2131231141;
		public static final int phoenix_spot_off =
				2131231142;
		
		public static final int a19_for_quick_tile =
				2131230731;
		
		/**
		 * ic_dimmer_switch and ic_motion_sensor are single ids with no _off variant.
		 */
		public static final
				int ic_dimmer_switch =
					2131230988;
		public static final
				int ic_motion_sensor =
					2131231029;
		
		// bridge v1, bridge v2
		public static final int bridge_v1_filled = 2131230855;
		/**
		 * Only filled variants are declared for the two bridges, with no unfilled counterpart
		 * here.
		 */
		public static final int bridge_v2_filled = 2131230858;
		
        /**
         * The a19 variants below do not follow a simple plain and _off pattern. a19_big has plain,
         * _off, _on and _white forms, while the small, stroke, transparent and no_theme forms are
         * all separate ids. Pick the exact constant a screen needs rather than deriving one.
         */
        public static final int a19_big = 2131230727;
        public static final int a19_big_off = 2131230728;
        public static final int a19_big_on = 2131230729;
        public static final int a19_big_white = 2131230730;
        public static final int a19_stroke_white = 2131230745;
        public static final int a19_transparent = 2131230746;
        public static final int a19_small_transparent = 2131230742;
        public static final int a19_small_white = 2131230743;
        public static final int a19_stroke = 2131230744;
        /**
         * Two no_theme forms come in off and on versions: a19_small_off_no_theme with
         * a19_small_on_no_theme, and a19_off_no_theme with a19_on_no_theme.
         * a19_off_no_theme_med_gray has no on form.
         */
        public static final int a19_small_off_no_theme = 2131230740;
        public static final int a19_small_on_no_theme = 2131230741;
        public static final int a19_menu_item_white = 2131230734;
        public static final int a19_light_icon = 2131230732;
        public static final int a19_small_off = 2131230739;
        public static final int a19_off_no_theme_med_gray = 2131230737;
        public static final int a19_off_no_theme = 2131230736;
        public static final int a19_on_no_theme = 2131230738;

        /**
         * General interface drawables start here, with no pairing rule between them.
         */
        public static final int bulb_stroke = 2131230860;
        public static final int cross_in_circle = 2131230892;
        public static final int done = 2131230899;
        public static final int dot_primary_dark_to_primary_contrast = 2131230900;
        public static final int plus_circle = 2131231144;
        public static final int rounded_text_bg = 2131231188;
        public static final int sad_white = 2131231189;
        public static final int search_icon = 2131231220;
        public static final int tag_background = 2131231240;
        public static final int tick_circle = 2131231244;
        public static final int tooltip_frame_dark = 2131231245;
        public static final int tooltip_frame_light = 2131231246;

        /**
         * Twelve notification background ids run one apart in declaration order, from 2131231118
         * to 2131231129.
         */
        public static final int notification_action_background = 2131231118;
        public static final int notification_bg = 2131231119;
        public static final int notification_bg_low = 2131231120;
        public static final int notification_bg_low_normal = 2131231121;
        public static final int notification_bg_low_pressed = 2131231122;
        public static final int notification_bg_normal = 2131231123;
        public static final int notification_bg_normal_pressed = 2131231124;
        public static final int notification_icon_background = 2131231125;
        public static final int notification_template_icon_bg = 2131231126;
        public static final int notification_template_icon_low_bg = 2131231127;
        public static final int notification_tile_bg = 2131231128;
        public static final int notify_panel_notification_icon_bg = 2131231129;

        /**
         * The abc_ drawables run one apart in declaration order from 2131230747 to 2131230829,
         * which is 83 ids. The next field's value should always be one higher, and that gives a
         * quick check when editing any of them.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230747;
        public static final int abc_action_bar_item_background_material = 2131230748;
        public static final int abc_btn_borderless_material = 2131230749;
        public static final int abc_btn_check_material = 2131230750;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230751;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131230752;
        public static final int abc_btn_colored_material = 2131230753;
        public static final int abc_btn_default_mtrl_shape = 2131230754;
        public static final int abc_btn_radio_material = 2131230755;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230756;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230757;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230758;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230759;
        public static final int abc_cab_background_internal_bg = 2131230760;
        public static final int abc_cab_background_top_material = 2131230761;
        public static final int abc_cab_background_top_mtrl_alpha = 2131230762;
        public static final int abc_control_background_material = 2131230763;
        public static final int abc_dialog_material_background = 2131230764;
        public static final int abc_edit_text_material = 2131230765;
        public static final int abc_ic_ab_back_material = 2131230766;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230767;
        public static final int abc_ic_clear_material = 2131230768;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230769;
        public static final int abc_ic_go_search_api_material = 2131230770;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230771;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230772;
        public static final int abc_ic_menu_overflow_material = 2131230773;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230774;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230775;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131230776;
        public static final int abc_ic_search_api_material = 2131230777;
        public static final int abc_ic_star_black_16dp = 2131230778;
        public static final int abc_ic_star_black_36dp = 2131230779;
        public static final int abc_ic_star_black_48dp = 2131230780;
        public static final int abc_ic_star_half_black_16dp = 2131230781;
        public static final int abc_ic_star_half_black_36dp = 2131230782;
        public static final int abc_ic_star_half_black_48dp = 2131230783;
        public static final int abc_ic_voice_search_api_material = 2131230784;
        public static final int abc_item_background_holo_dark = 2131230785;
        public static final int abc_item_background_holo_light = 2131230786;
        public static final int abc_list_divider_mtrl_alpha = 2131230787;
        public static final int abc_list_focused_holo = 2131230788;
        public static final int abc_list_longpressed_holo = 2131230789;
        public static final int abc_list_pressed_holo_dark = 2131230790;
        public static final int abc_list_pressed_holo_light = 2131230791;
        public static final int abc_list_selector_background_transition_holo_dark = 2131230792;
        public static final int abc_list_selector_background_transition_holo_light = 2131230793;
        public static final int abc_list_selector_disabled_holo_dark = 2131230794;
        public static final int abc_list_selector_disabled_holo_light = 2131230795;
        public static final int abc_list_selector_holo_dark = 2131230796;
        public static final int abc_list_selector_holo_light = 2131230797;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230798;
        public static final int abc_popup_background_mtrl_mult = 2131230799;
        public static final int abc_ratingbar_indicator_material = 2131230800;
        public static final int abc_ratingbar_material = 2131230801;
        public static final int abc_ratingbar_small_material = 2131230802;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230803;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230804;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230805;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131230806;
        public static final int abc_scrubber_track_mtrl_alpha = 2131230807;
        public static final int abc_seekbar_thumb_material = 2131230808;
        public static final int abc_seekbar_tick_mark_material = 2131230809;
        public static final int abc_seekbar_track_material = 2131230810;
        public static final int abc_spinner_mtrl_am_alpha = 2131230811;
        public static final int abc_spinner_textfield_background_material = 2131230812;
        public static final int abc_switch_thumb_material = 2131230813;
        public static final int abc_switch_track_mtrl_alpha = 2131230814;
        public static final int abc_tab_indicator_material = 2131230815;
        public static final int abc_tab_indicator_mtrl_alpha = 2131230816;
        public static final int abc_text_cursor_material = 2131230817;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131230818;
        public static final int abc_text_select_handle_left_mtrl_light = 2131230819;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230820;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131230821;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131230822;
        public static final int abc_text_select_handle_right_mtrl_light = 2131230823;
        public static final int abc_textfield_activated_mtrl_alpha = 2131230824;
        public static final int abc_textfield_default_mtrl_alpha = 2131230825;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230826;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131230827;
        public static final int abc_textfield_search_material = 2131230828;
        /**
         * abc_vector_test closes the run at 2131230829. A new drawable added after it must not
         * reuse a value from the run above.
         */
        public static final int abc_vector_test = 2131230829;
	}
}
