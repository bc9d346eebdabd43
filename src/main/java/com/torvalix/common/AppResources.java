/*
 * Groups the app module's generated resource ids into nested holder classes, so the common package
 * reaches themes, styles, strings, layouts, view ids, styleables, arrays, colors and drawables
 * through one import. Each field copies the matching R entry when its holder class loads. Callers
 * must use the holder names as they stand, including Layout2 and the lowercase array, color and
 * drawable.
 */
package com.torvalix.common;

import com.torvalix.norrimex.R;

/**
 * Resource ids that the common classes use, read from the app's R.
 */
public final class AppResources {

	/**
	 * Style ids of the seven theme variants; nothing in this class maps a user's choice to one of
	 * them.
	 */
	public static final class Themes {
		public static final int ThemeBlack = R.style.ThemeBlack;
		public static final int ThemePink = R.style.ThemePink;
		public static final int ThemeIndigo = R.style.ThemeIndigo;
		public static final int ThemeTeal = R.style.ThemeTeal;
		public static final int ThemeGrey = R.style.ThemeGrey;
		public static final int ThemeBrown = R.style.ThemeBrown;
		public static final int ThemeCyan = R.style.ThemeCyan;
	}

	public static final class Style {
		public static final int ActionBarOverlay = R.style.ActionBarOverlay;
		public static final int CustomDialog = R.style.CustomDialog;
		public static final int DialogTheme = R.style.DialogTheme;
	}

	public static final class Strings {
		public static final int please_wait = R.string.please_wait;
		public static final int some_error = R.string.some_error;
	}

	public static final class Layout2 {
		public static final int activity_fragment_holder = R.layout.activity_fragment_holder;
		public static final int tag = R.layout.tag;
		public static final int util_pager_indicator_on_primary = R.layout.util_pager_indicator_on_primary;
		public static final int contact_tuple = R.layout.contact_tuple;
	}

	public static final class Id {
		public static final int content = R.id.content;
		public static final int tagTV = R.id.tagTV;
		public static final int alphabet = R.id.alphabet;
		public static final int name = R.id.name;
		public static final int phone_number = R.id.phone_number;
		public static final int select = R.id.select;
	}

	public static final class Styleable {
		/**
		 * The attribute array to pass to obtainStyledAttributes; the int below is
		 * count_ellipsize's index inside that array, not a resource id.
		 */
		public static final int[] CustomFontTextView = R.styleable.CustomFontTextView;
		public static final int CustomFontTextView_count_ellipsize = R.styleable.CustomFontTextView_count_ellipsize;
	}

	public static final class array {
		public static final int contactBackgroundColors = R.array.contactBackgroundColors;
	}

	public static final class color {
		public static final int text_selection_blue = R.color.text_selection_blue;
	}

	public static final class drawable {
		public static final int plus_circle = R.drawable.plus_circle;
		public static final int tick_circle = R.drawable.tick_circle;
	}
}
