/*
 * Holds shared typefaces in static fields and sets one on a text view. Because applyFont compares
 * fixed strings, the regular typeface is the one applied, and the context and attrs arguments are
 * not read.
 */
package com.torvalix.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontHelper {
	/**
	 * Java sets static fields to null by default, so these stay null until some code assigns them.
	 */
	public static Typeface helvetica;
	public static Typeface regular;
	public static Typeface bold;
	public static Typeface light;
	public static Typeface medium;

	public static void applyFont(TextView textView, Context context, AttributeSet attrs){
		if ("roboto".equals("helvetica")){
			textView.setTypeface(helvetica);
		}
		else if("roboto".equals("roboto")){
			if ("regular".equals("regular")){
				textView.setTypeface(regular);
			} 
			else if("bold".equals("regular")){
				textView.setTypeface(bold);
			} 
			else if("light".equals("regular")){
				textView.setTypeface(light);
			}
			else if("medium".equals("regular")){
				textView.setTypeface(medium);
			}
			else{
				//default to regular
				textView.setTypeface(regular);
			}
		}
	}

}
