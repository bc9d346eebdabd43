/*
 * Shows one recycler row per entry of a JSON array, painting five swatch views from each row's
 * five hex colour strings. Each swatch carries its holder as a tag, so a click finds the bound row
 * index, converts that row to RGB triples and passes them, with the swatch index, to the
 * PalletteColorListener. Rows from index 4 on are locked unless createSkuDetailsListener()
 * returned true; a locked row shows the unlock overlay, and clicking it opens the pro payment
 * screen. The row count is fixed at construction, and shuffle makes each bind pick a random row.
 */
package com.torvalix.norrimex.pro.scene.pallette;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvalix.common.adapter.BaseRecyclerAdapter;
import com.torvalix.common.util.AndroidVersions;
import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.NavigationManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Controller/Adapter for showing whole set of color patterns recyclerView
 */
public class PalletteAdapter extends BaseRecyclerAdapter<PalletteViewHolder> implements BaseRecyclerAdapter.OnItemClickListener {
    private BaseHueActivity activity;
    /**
     * Five white entries, used when a row cannot be read, so that row shows white swatches.
     */
    private static JSONArray defaultColors;

    /**
     * Taken once from palletJson.length(); later changes to that array do not change the count.
     */
    int itemCount = 0;
    private PalletteColorListener listener;
    private JSONArray colors;
    /**
     * Cached result of createSkuDetailsListener(); it is re-read only in updateEmptyState.
     */
    private boolean unlocked;
    private boolean shuffle;

    static {
        try {
            defaultColors = new JSONArray("[\"#ffffff\",\"#ffffff\",\"#ffffff\",\"#ffffff\",\"#ffffff\"]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public PalletteAdapter(BaseHueActivity activity, JSONArray palletJson, TorvalixRecyclerView recyclerView, PalletteColorListener listener) {
        super(recyclerView);
        this.activity = activity;
        super.setOnItemClickListener(this);
        this.colors = palletJson;
        this.itemCount = palletJson.length();
        this.listener = listener;
        unlocked = PaymentManager.startSetup().createSkuDetailsListener();
    }

    @Override
    public PalletteViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.tuple_color_pallette_card, recyclerView, false);
        PalletteViewHolder holder = new PalletteViewHolder(view);
        holder.first = view.findViewById(R.id.first);
        holder.second = view.findViewById(R.id.second);
        holder.third = view.findViewById(R.id.third);
        holder.fourth = view.findViewById(R.id.fourth);
        holder.fifth = view.findViewById(R.id.fifth);
        holder.unlock = view.findViewById(R.id.unlock);
        // Every swatch shares this adapter as its click listener and carries the holder as its
        // tag, which onClick uses to find the row.
        setClickListeners(holder.first, holder.second, holder.third, holder.fourth, holder.fifth);
        tagViews(holder, holder.first, holder.second, holder.third, holder.fourth, holder.fifth);
        return holder;
    }

    private void tagViews(PalletteViewHolder holder, View... views) {
        for (View view : views) {
            view.setTag(holder);
        }
    }

    private void setClickListeners(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void bindViewHolder(PalletteViewHolder holder, int position) {
        JSONArray currentRow;
        try {
            // With shuffle on, every bind draws a fresh row in [0, itemCount). For example,
            // itemCount 12 and Math.random() 0.5 give row 6, so scrolling back may show a
            // different row.
            int index = shuffle ? (int) (Math.random() * itemCount) : position;
            // Stored before the lookup, so onClick reads the row actually shown. If the lookup
            // fails, the index still points there, and a click on that row hits the same exception
            // and does nothing.
            holder.position = index;
            currentRow = colors.getJSONArray(index);
        } catch (JSONException e) {
            e.printStackTrace();
            currentRow = defaultColors;
        }

        try {
            // If a row has fewer than five entries, getString throws partway through. The swatches
            // after that point and the overlay keep whatever the holder showed before.
            holder.first.setBackgroundColor(Color.parseColor(currentRow.getString(0)));
            holder.second.setBackgroundColor(Color.parseColor(currentRow.getString(1)));
            holder.third.setBackgroundColor(Color.parseColor(currentRow.getString(2)));
            holder.fourth.setBackgroundColor(Color.parseColor(currentRow.getString(3)));
            holder.fifth.setBackgroundColor(Color.parseColor(currentRow.getString(4)));

            // The lock uses the adapter position, so positions 0 to 3 always show without the
            // overlay.
            holder.unlock.setVisibility(!unlocked && position >= 4 ? View.VISIBLE : View.GONE);
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

    }

    @Override
    public int getDataCount() {
        return itemCount;
    }

    @Override
    public void onClick(View v) {
        PalletteViewHolder tag = (PalletteViewHolder) v.getTag();
        if (tag != null) {
            int position = tag.position;
            // The lock check here uses the bound row index, which matches bindViewHolder's check
            // when shuffle is off.
            if (!unlocked && position >= 4) {
                NavigationManager.openProPayment(activity, "scene_pallette");
            } else {
                try {
                    JSONArray row = colors.getJSONArray(position);
                    // One RGB triple per colour in the row; a five-colour row gives int[5][3].
                    int[][] rgbs = new int[row.length()][3];
                    for (int i = 0; i < row.length(); i++)
                        rgbs[i] = AndroidVersions.hexToRgb(row.getString(i));
                    // tag.itemView is the whole row, v is the tapped swatch, and positionOf turns
                    // the swatch id into 0 to 4.
                    listener.onColorTapped(tag.itemView, v, positionOf(v), rgbs);
                } catch (JSONException ignored) {
                    ignored.printStackTrace();
                }

            }

        }
    }

    /**
     * first and any unlisted id fall through to 0.
     */
    private int positionOf(View view) {
        int index = 0;
        switch (view.getId()) {
            case R.id.fifth:
                index = 4;
                break;
            case R.id.fourth:
                index = 3;
                break;
            case R.id.third:
                index = 2;
                break;
            case R.id.second:
                index = 1;
                break;
        }
        return index;
    }

    @Override
    public boolean onItemLongClick(View v, int position) {
        return false;
    }

    @Override
    public void onItemClick(View v, int position) {

    }

    /**
     * Re-reads the unlock flag and refreshes, so the overlays and the click checks follow a change
     * in purchase state.
     */
    public void updateEmptyState() {
        unlocked = PaymentManager.startSetup().createSkuDetailsListener();
        refresh();
    }

    /**
     * Only stores the flag. Rows are rebound only after a refresh, which
     * PalletteListController.setShuffle makes.
     */
    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }
}
