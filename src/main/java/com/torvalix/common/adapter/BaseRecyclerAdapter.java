/*
 * Base RecyclerView adapter that hands creating, binding and counting to three abstract hooks,
 * swaps an optional empty view with the list, and turns item clicks into position callbacks.
 * Creating a holder sets click handlers on its view and tags the view with the holder. Binding
 * stores the position on that holder, and the click handlers read it back from the tag.
 */
package com.torvalix.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.torvalix.common.view.TorvalixRecyclerView;

public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter.BaseViewHolder> extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {
    protected OnItemClickListener clickListener;
    protected final TorvalixRecyclerView recyclerView;
    private View emptyView;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The unchecked cast holds because holders only come from createItemViewHolder, so each
        // holder is a VH.
        this.bindAtPosition((VH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createAndAttachViewHolder(parent, viewType);
    }

    public BaseRecyclerAdapter(TorvalixRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        this.updateEmptyState();
    }

    /**
     * Only holders created after this call get click handlers, so set the listener before the list
     * first lays out its rows; views created earlier stay without handlers.
     */
    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public final VH createAndAttachViewHolder(ViewGroup parent, int viewType) {
        VH vh = this.createItemViewHolder(parent, viewType);
        // The handlers and the tag are set only when a listener exists, and onClick reads the tag,
        // so a view without the tag never reaches onClick.
        if(this.clickListener != null) {
            vh.itemView.setOnClickListener(this);
            vh.itemView.setOnLongClickListener(this);
            vh.itemView.setTag(vh);
        }

        return vh;
    }

    public final void bindAtPosition(VH holder, int position) {
        // The position is stored before subclass binding, so a click reports the position this
        // holder was last bound to.
        holder.position = position;
        this.bindViewHolder(holder, position);
    }

    public void refresh() {
        // The empty state comes from getDataCount, so it reflects whatever data was swapped in
        // before refresh was called.
        this.updateEmptyState();
        super.notifyDataSetChanged();
    }

    public void attachToRecyclerView() {
        this.recyclerView.attachAdapter(this);
        // Visibility is checked after attaching, so an empty list shows the empty view at once.
        this.updateEmptyState();
    }

    private void updateEmptyState() {
        if(this.emptyView != null) {
            // Exactly one of the empty view and the list is visible; with no empty view set, the
            // list's visibility is left alone.
            if(this.isEmpty()) {
                this.emptyView.setVisibility(View.VISIBLE);
                this.recyclerView.setVisibility(View.GONE);
            } else {
                this.emptyView.setVisibility(View.GONE);
                this.recyclerView.setVisibility(View.VISIBLE);
            }
        }

    }

    protected boolean isEmpty() {
        return this.getItemCount() == 0;
    }

    @Override
    public final int getItemCount() {
        // Final, so the count always comes from getDataCount; subclasses report their size there.
        return this.getDataCount();
    }

    @Override
    public int getItemViewType(int position) {
        return this.getViewType(position);
    }

    public int getViewType(int position) {
        // Falls back to RecyclerView's single default view type unless a subclass overrides
        // getViewType.
        return super.getItemViewType(position);
    }

    @Override
    public void onClick(View v) {
        if(this.clickListener != null) {
            BaseViewHolder viewHolder = (BaseViewHolder)v.getTag();
            this.clickListener.onItemClick(v, viewHolder.position);
        }

    }

    @Override
    public boolean onLongClick(View v) {
        boolean handled = false;
        if(this.clickListener != null) {
            BaseViewHolder viewHolder = (BaseViewHolder)v.getTag();
            // Stays false when no listener is set, so the long press is not consumed.
            handled = this.clickListener.onItemLongClick(v, viewHolder.position);
        }

        return handled;
    }

    public abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindViewHolder(VH holder, int position);

    public abstract int getDataCount();

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public int position;

        public BaseViewHolder(View v) {
            super(v);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);
    }
}
