/*
 * RecyclerView whose standard setAdapter throws IllegalStateException, so callers attach adapters
 * through attachAdapter, which calls the parent setAdapter directly. setAdapter is final, so
 * subclasses cannot override it to reopen that path.
 */
package com.torvalix.common.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class TorvalixRecyclerView extends RecyclerView {

    public TorvalixRecyclerView(Context context) {
        super(context);
    }

    public TorvalixRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TorvalixRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void setAdapter(Adapter adapter) {
        throw new IllegalStateException("Please use WatstimeRecylcerAdapter and call attachAdapter function instead");
    }

    public void attachAdapter(Adapter adapter){
        super.setAdapter(adapter);
    }
}
