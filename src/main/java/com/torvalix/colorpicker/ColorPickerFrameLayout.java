/*
 * Composite view that inflates the picker layout and wires its picker image, overlay image and
 * indicator together through a ColorIndicatorController. Every constructor calls initView, so the
 * three children exist whichever path builds the view. The controller is not stored; the picker
 * and the overlay keep it reachable through the listeners it registers. The setters return this,
 * so calls can be chained.
 */
package com.torvalix.colorpicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ColorPickerFrameLayout extends FrameLayout {

    private ImageView overlayImage;

    /**
     * Package-private, unlike the other children, so classes in this package can reach the picker
     * directly.
     */
    ColorPickerImageView imageView;
    private View colorIndicator;

    public ColorPickerFrameLayout(@NonNull Context context) {
        super(context);
        initView();
    }

    public ColorPickerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColorPickerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ColorPickerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr,
            @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Attaches the inflated layout to this view; the findViewById lookups below depend on the
        // IDs in that layout.
        inflate(getContext(), R.layout.common_color_picker, this);

        imageView = findViewById(R.id.imageview_color_picker);
        overlayImage = findViewById(R.id.overlay_image);
        colorIndicator = findViewById(R.id.color_indicator);

        // Registered first, so on each color change the controller runs before any callback added
        // later through addListener, since listeners are called in list order.
        new ColorIndicatorController(imageView, overlayImage, colorIndicator);

    }

    public ColorPickerFrameLayout addListener(ColorPickerCallback callback) {
        imageView.addListener(callback);
        return this;
    }

    /**
     * The picker casts its drawable to BitmapDrawable when touched, so this drawable must be one.
     */
    public ColorPickerFrameLayout setPickerDrawable(Drawable ca_white_thumb) {
        imageView.setImageDrawable(ca_white_thumb);
        return this;
    }

    public ColorPickerFrameLayout setOverlayDrawable(Drawable ca_white_thumb) {
        overlayImage.setImageDrawable(ca_white_thumb);
        return this;
    }

    public ImageView getOverlayImage() {
        return overlayImage;
    }
}
