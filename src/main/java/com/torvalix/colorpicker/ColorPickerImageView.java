/*
 * ImageView that maps a touch position onto its drawable's bitmap and reports that pixel's color
 * to its listeners. Every constructor sets the view as its own touch listener. ACTION_UP only
 * sends onTouchReleased; every other action samples a pixel and sends onColorChanged. Listeners
 * are called in the order they were added.
 */
package com.torvalix.colorpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("AppCompatCustomView")
public class ColorPickerImageView extends ImageView implements View.OnTouchListener {

    private List<ColorPickerCallback> listeners = new ArrayList<>();

    private Bitmap bitmap;

    public ColorPickerImageView(Context context) {
        super(context);
        attachTouchListener();
    }

    public ColorPickerImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        attachTouchListener();
    }

    public ColorPickerImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attachTouchListener();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ColorPickerImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        attachTouchListener();
    }

    private void attachTouchListener() {
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View imageView, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (ColorPickerCallback callback : listeners) {
                callback.onTouchReleased();
            }
            // Returning here means a release never reports a color.
            return true;
        }

        float x = event.getX();
        float y = event.getY();

        // The bitmap is cached and fetched again only when the drawable's bitmap changes; the cast
        // requires a BitmapDrawable.
        if (bitmap != ((BitmapDrawable) getDrawable()).getBitmap()) {
            bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        }

        // Assumes the bitmap is stretched over the whole view. Example: bitmap 200 wide, view 400
        // wide, touch at x 300 gives bitmapX 150.
        float bitmapX = bitmap.getWidth() / (float) getWidth() * x;
        float bitmapY = bitmap.getHeight() / (float) getHeight() * y;

        // A finger dragged outside the view is clamped to the nearest edge pixel, e.g. x 500 in
        // that example gives 250, clamped to 199.
        if (bitmapX < 0) bitmapX = 0;
        if (bitmapX >= bitmap.getWidth()) bitmapX = bitmap.getWidth() - 1;

        if (bitmapY < 0) bitmapY = 0;
        if (bitmapY >= bitmap.getHeight()) bitmapY = bitmap.getHeight() - 1;

        int pixelColor = bitmap.getPixel((int) bitmapX, (int) bitmapY);

        // Blue is read before green here, but the callback below still receives red, green, blue
        // in that order.
        int r = Color.red(pixelColor);
        int b = Color.blue(pixelColor);
        int g = Color.green(pixelColor);


        for (ColorPickerCallback callback : listeners) {
            callback.onColorChanged(r, g, b);
        }

        return true;
    }

    public void addListener(ColorPickerCallback callback) {
        listeners.add(callback);
    }

}
