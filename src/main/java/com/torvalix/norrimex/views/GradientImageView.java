/*
 * Image view that, while a Shader is set, skips normal drawing and fills its whole bounds with a
 * rectangle painted by that shader. Setting the shader back to null returns to ordinary image
 * drawing.
 */
package com.torvalix.norrimex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class GradientImageView extends AppCompatImageView {
    public GradientImageView(Context context) {
        super(context);
    }

    public GradientImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    Shader shader;

    /**
     * Redraws at once only when the view is attached and the shader is not null; clearing the
     * shader takes effect at the next redraw. Returns this for chaining.
     */
    public GradientImageView setShader(Shader shader) {
        this.shader = shader;
        if (shader != null && isAttachedToWindow()) {
            invalidate();
        }
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (shader == null) {
            super.draw(canvas);
        } else {
            // A new Paint is made on each draw, and the image and background are not drawn in this
            // branch.
            Paint paint = new Paint();
            paint.setShader(shader);
            canvas.drawRect(new RectF(0, 0, getWidth(), getHeight()), paint);
        }
    }
}
