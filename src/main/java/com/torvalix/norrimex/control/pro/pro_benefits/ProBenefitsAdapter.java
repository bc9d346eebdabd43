/*
 * Binds a list of benefit items to cards, numbering them from 1 and labeling each card's button
 * from a pro flag fixed at construction. The become-pro button on every card is routed to this
 * adapter's onClick. That click opens either the payment success dialog or the pro payment screen,
 * with a source built from the item key. Any other clicked view is passed on to the base adapter.
 */
package com.torvalix.norrimex.control.pro.pro_benefits;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalix.common.adapter.BaseRecyclerAdapter;
import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.pro.payment.PaymentSuccessDialog;

import java.util.List;

public class ProBenefitsAdapter extends BaseRecyclerAdapter {

    private final BaseHueActivity activity;
    private final boolean isProUser;
    private final List<BenefitItem> items;
    /**
     * Set in the constructor from the activity, and used by createItemViewHolder for every new
     * card.
     */
    private LayoutInflater inflater;

    @Override
    public CardHolder createItemViewHolder(ViewGroup parent, int viewType) {
        CardHolder holder = new CardHolder(inflater.inflate(R.layout.pro_request_feature_explainer_card, parent, false));
        // One click listener is set when the holder is made. The clicked item comes from the tag
        // set in bindViewHolder, because holders are reused across positions.
        holder.becomeProButton.setOnClickListener(this);
        return holder;
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, int position) {

        CardHolder cardHolder = (CardHolder) holder;
        BenefitItem item = items.get(position);
        cardHolder.heading.setText(item.title);
        cardHolder.description.setText(item.description);
        cardHolder.icon.setImageResource(item.iconRes);
        // Positions are zero-based, so position 0 shows "1".
        cardHolder.position2.setText((position + 1) + "");

        // The flag comes only from the constructor, so the label stays as it was when the adapter
        // was built.
        cardHolder.becomeProButton.setText(isProUser ? R.string.you_are_pro_user : R.string.become_pro);
        cardHolder.becomeProButton.setTag(item);
        // Items built with enabled false hide the try-it label completely, with no space left for
        // it.
        cardHolder.tryIt.setVisibility(item.enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    public ProBenefitsAdapter(TorvalixRecyclerView recyclerView, List<BenefitItem> items, BaseHueActivity activity, boolean isProUser) {

        super(recyclerView);
        inflater = LayoutInflater.from(activity);
        this.items = items;
        this.activity = activity;
        this.isProUser = isProUser;
    }


    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.become_pro_user_button) {

            // The source is built from the item key, so key "fader" gives "pro_benefits_fader".
            // The tag must be a BenefitItem, as set in bindViewHolder.
            String source = "pro_benefits_" + ((BenefitItem) view.getTag()).key;

            // The check the controller passed in as isProUser is asked again at click time. When
            // it returns true, the dialog opens instead of the payment screen.
            if (PaymentManager.startSetup().createSkuDetailsListener()) {
                new PaymentSuccessDialog(activity, source).show(null);
            } else {
                NavigationManager.openProPayment(activity, source);
            }


        } else {
            super.onClick(view);
        }

    }

    /**
     * Looks up the card's views once per holder. The layout must contain every id used here, or
     * the field stays null and binding fails.
     */
    public static class CardHolder extends BaseViewHolder {
        public TextView position2, heading, description, tryIt;
        public ImageView icon;
        public Button becomeProButton;

        public CardHolder(View view) {
            super(view);
            position2 = (TextView) view.findViewById(R.id.position);
            heading = (TextView) view.findViewById(R.id.heading);
            description = (TextView) view.findViewById(R.id.description);
            tryIt = (TextView) view.findViewById(R.id.try_it);
            icon = (ImageView) view.findViewById(R.id.icon);
            becomeProButton = (Button) view.findViewById(R.id.become_pro_user_button);
        }
    }

}
