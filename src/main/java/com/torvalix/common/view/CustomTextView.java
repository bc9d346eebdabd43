/*
 * Text view that applies the shared font through FontHelper and, when the count_ellipsize
 * attribute is true, records after each layout how many characters were ellipsized on its last
 * line. Every constructor routes through init, which reads the attribute once. onLayout then
 * recomputes the count, and getEllipsizeCount returns the latest value.
 */
package com.torvalix.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;

import com.torvalix.common.AppResources;

/**
 * Text view that applies the app font and can count ellipsized characters.
 */
public class CustomTextView extends AppCompatTextView {

    private int ellipsisCount = 0;
    /**
     * Set to 1 only when count_ellipsize is true; otherwise it stays 0 and onLayout skips the
     * count.
     */
    private byte ellipsizeEnabled;

    public CustomTextView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Instantiates a new custom font text view.
     *
     * @see android.widget.TextView#TextView(android.content.Context, android.util.AttributeSet)
     */
    public CustomTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Instantiates a new custom font text view.
     *
     * @see android.widget.TextView#TextView(android.content.Context, android.util.AttributeSet, int)
     */
    public CustomTextView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    /**
     * Initialize fonts and Attributes.
     */
    private void init(final Context context, AttributeSet attrs) {
        // Skipped in the layout editor's edit mode, so there neither the font nor ellipsis
        // counting is set up.
        if(!isInEditMode()){
            FontHelper.applyFont(this, context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.CustomFontTextView);
            if (a.getBoolean(AppResources.Styleable.CustomFontTextView_count_ellipsize, false)){
                ellipsizeEnabled = 1;
            }
            a.recycle();

        }
    }



    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (ellipsizeEnabled == 1){
            int lines = getLayout().getLineCount();
            if (lines > 0){
                Layout layout = getLayout();
                // Only the last line is checked: for a three-line text cut off at its end, this
                // reports the characters hidden on line index 2.
                ellipsisCount = layout.getEllipsisCount(lines-1);
            } else {
                ellipsisCount = 0;
            }
        }




    }

    /**
     * Returns 0 until a layout pass has run with counting on.
     */
    public int getEllipsizeCount(){
        return ellipsisCount;
    }
}
