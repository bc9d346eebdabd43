/*
 * Shows the paywall: the satisfaction page or the pay page in the lower half, a swipeable pager of
 * feature headings, and the small, medium and large plan buttons or a single amount chooser,
 * depending on remote config. Clicks on a plan set selectedPlan and the thanks text. The pay
 * button, a featured chooser option or four long presses on the lock image go through
 * purchase-style logging to callback.onPurchase. refreshPrices fills the plan buttons from
 * PaymentManager and also decides smallPlanId, which selectSmall later reads. source carries the
 * analytics origin and gains or loses an "_auto_pay" suffix depending on how the purchase started.
 */
package com.torvalix.norrimex.pro.payment;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvalix.billing.SkuItem;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.common.util.AndroidVersions;
import com.torvalix.common.view.CustomPagerIndicator;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.PaymentEvents;
import com.torvalix.norrimex.remoteconfig.RemoteConfigValues;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.AlarmDataManager;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.helpers.ElapsedTimes;

public class PaymentPanel implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Analytics origin passed on with every becomePro event; onPlanSelected appends "_auto_pay"
     * and removeAutoPaySuffix strips it, so it reflects the latest purchase path.
     */
    private String source = "";
    private TextView thanksText;
    private View payContent;
    private View satisfactionContent;
    private ViewPager pager;
    private CustomPagerIndicator pagerIndicator;
    /**
     * Parallel to headingPairs: entry i names pager page i for analytics, so both arrays must keep
     * the same length and order.
     */
    private String[] pageKeys;
    /**
     * Sku id of the current choice, or null until a select method or the chooser sets it; purchase
     * falls back to "pro_m" when it is empty.
     */
    private String selectedPlan;
    private View proSmlLayout;
    private TextView proSmallView, proMediumView, proLargeView, payWhatYouWantView, proAmountChooserView;

    // long presses on the lock image
    private int tapCount;

    BaseHueActivity activity;
    private View rootView;
    private ViewGroup lowerHalf;
    private AmountChooser chooser;
    private int[][] headingPairs;
    private Callback callback;
    /**
     * Sku used by selectSmall; choosePrice switches it between "pro_s" and "pro_smart_s" on each
     * refreshPrices.
     */
    private String smallPlanId = "pro_s";

    /**
     * Order matters: proManager must exist before chooseInitialView, because showPaymentView calls
     * refreshPrices, and the views must be bound by initViews first.
     */
    public PaymentPanel(BaseHueActivity activity, View rootView, Callback callback, String source) {
        this.activity = activity;
        this.rootView = rootView;
        this.callback = callback;
        this.source = source;
        proManager = PaymentManager.startSetup();
        initViews();
        chooseInitialView();
    }

    /**
     * Set once in the constructor and read by refreshPrices for the S, smart S, M and L products.
     */
    PaymentManager proManager;

    private void initViews() {
        // The pager is set up first so that pageKeys exists before any click can reach purchase or
        // onLockLongPressed, which index it.
        initPager();
        lowerHalf = rootView.findViewById(R.id.lower_half);
        payContent = rootView.findViewById(R.id.pay_content);
        satisfactionContent = rootView.findViewById(R.id.satisfaction_content);
        thanksText = rootView.findViewById(R.id.thanks_for_template);

        rootView.findViewById(R.id.lock_image).setOnLongClickListener(this);
        rootView.findViewById(R.id.no_thanks).setOnClickListener(this);
        rootView.findViewById(R.id.pay).setOnClickListener(this);
        rootView.findViewById(R.id.satisfaction_next).setOnClickListener(this);
        payWhatYouWantView = rootView.findViewById(R.id.pay_what_you_want);

        proSmlLayout = rootView.findViewById(R.id.pro_s_m_l);
        proSmallView = rootView.findViewById(R.id.pro_s);
        proMediumView = rootView.findViewById(R.id.pro_m);
        proLargeView = rootView.findViewById(R.id.pro_l);
        proAmountChooserView = rootView.findViewById(R.id.pro_amount_chooser);

        proAmountChooserView.setOnClickListener(this);
        proSmallView.setOnClickListener(this);
        proMediumView.setOnClickListener(this);
        proLargeView.setOnClickListener(this);
    }

    private void chooseInitialView() {
        // Alternates by stored open count: odd counts (1, 3, ...) start on the satisfaction page,
        // whose next button leads to the payment view; even counts go straight to payment.
        if (SharedPrefManager.getInstance().getPaymentScreenOpens() % 2 == 1) showSatisfactionView();
        else showPaymentView();
    }

    private void showPaymentView() {
        TransitionManager.beginDelayedTransition(lowerHalf);
        payContent.setVisibility(View.VISIBLE);
        satisfactionContent.setVisibility(View.GONE);
        // The preselection runs before refreshPrices, so a remote "s" preselection uses the
        // smallPlanId left by the previous refresh, which is "pro_s" on the first show.
        applyRemotePreselection();
        blinkPlanButtons();
        setThanksText(0);
        refreshPrices();
        // With the amount chooser enabled, the three plan buttons are hidden and both the chooser
        // button and the "pay what you want" label open the chooser, which is built here ahead of
        // time.
        if (RemoteConfigValues.isProAmountChooser()) {
            proAmountChooserView.setText(R.string.choose_amount);
            proSmlLayout.setVisibility(View.GONE);
            proAmountChooserView.setVisibility(View.VISIBLE);
            payWhatYouWantView.setOnClickListener(this);
            ensureChooser();
        } else {
            proSmlLayout.setVisibility(View.VISIBLE);
            proAmountChooserView.setVisibility(View.GONE);
            payWhatYouWantView.setOnClickListener(null);
        }
    }

    /**
     * Callback from AmountChooser: stores the sku, shows its price and icon on the chooser button,
     * and logs the choice.
     */
    private void onPlanSelected(PurchaseOption po) {
        selectedPlan = po.sku;
        proAmountChooserView.setText(po.price);
        proAmountChooserView.setCompoundDrawablesWithIntrinsicBounds(0, po.iconRes, 0, 0);

        PaymentEvents.amountChosen(po.sku);

        // A featured option buys at once and tags source with "_auto_pay" only if it is not
        // already there; any other option removes the tag so a later pay click is not reported as
        // automatic.
        if (po.featured) {
            if (!source.endsWith("_auto_pay")) source += "_auto_pay";
            purchase();
        } else removeAutoPaySuffix();
    }

    private void showSatisfactionView() {
        TransitionManager.beginDelayedTransition(lowerHalf);
        payContent.setVisibility(View.GONE);
        satisfactionContent.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the remote default with "xxx" as the fallback; "s", "m" and "l" select that plan, and
     * any other value ends up selecting medium.
     */
    private void applyRemotePreselection() {
        String preSelection = RemoteConfigValues.defaultProSelection("xxx");
        switch (preSelection) {
            case "s":
                selectSmall();
                return;
            case "m":
                selectMedium();
                return;
            case "l":
                selectLarge();
                return;
        }
        // fallback
        if ("xxx".equals(preSelection)) PaymentEvents.devStat("no_remote_pre_selection");
        selectMedium();
    }

    /**
     * Hides the small and medium buttons, then brings them back after one second through the blink
     * runnable; the large button is not touched.
     */
    private void blinkPlanButtons() {
        proSmallView.setVisibility(View.GONE);
        proMediumView.setVisibility(View.GONE);
        proSmallView.postDelayed(createBlinkRunnable(), 1000);
    }

    /**
     * Each run makes both buttons visible and toggles the "pay what you want" label between its
     * text and empty. It reposts itself while blinkCount is 0 to 5, so it runs seven times about a
     * second apart (roughly seven seconds in all), and the last run leaves the label showing its
     * text.
     */
    private Runnable createBlinkRunnable() {
        return new Runnable() {
            int blinkCount;

            @Override
            public void run() {
                proSmallView.setVisibility(View.VISIBLE);
                proMediumView.setVisibility(View.VISIBLE);
                CharSequence text = payWhatYouWantView.getText();
                if (text.toString().isEmpty()) {
                    payWhatYouWantView.setText(R.string.pay_what_you_want);
                } else
                    payWhatYouWantView.setText("");

                if (blinkCount++ < 6) {
                    proSmallView.postDelayed(this, 1000);
                } else {
                    payWhatYouWantView.setText(R.string.pay_what_you_want);
                }

            }
        };
    }

    /**
     * initPageHeadings must run before setAdapter because the adapter's getCount reads
     * headingPairs right away.
     */
    private void initPager() {
        pager = rootView.findViewById(R.id.pager);
        pagerIndicator = rootView.findViewById(R.id.pager_indicator);
        initPageHeadings();
        pager.setAdapter(createPagerAdapter());
        pagerIndicator.setPager(pager);
        pager.addOnPageChangeListener(createPageListener());
    }

    private ViewPager.OnPageChangeListener createPageListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position comes from the adapter, whose count is headingPairs.length, so this
                // lookup depends on pageKeys having at least as many entries.
                PaymentEvents.unlockFeatureSwiped(pageKeys[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    private void initPageHeadings() {
        // Nine keys, matching the nine heading pairs below one to one.
        pageKeys = new String[]{
                "unlock_features_main",
                "widget",
                "shortcut",
                "custom_scene",
                "shuffle_scene",
                "animate_scene",
                "quick_tile",
                "schedule",
                "pay_once"
        };
        // Each pair is a heading and a sub-heading string resource for one pager page.
        headingPairs = new int[][]{
                {R.string.pro_unlock_features, R.string.pro_unlock_feature_shortcut_quick_tile_and_scene_light},
                {R.string.pro_unlock_feature_widget_heading, R.string.pro_unlock_feature_widget_sub_heading},
                {R.string.pro_unlock_feature_shortcut_heading, R.string.pro_unlock_feature_shortcut_sub_heading},
                {R.string.pro_unlock_feature_scene_heading, R.string.pro_unlock_feature_scene_sub_heading},
                {R.string.pro_unlock_feature_scene_shuffle_heading, R.string.pro_unlock_feature_scene_shuffle_sub_heading},
                {R.string.pro_unlock_feature_scene_animate_heading, R.string.pro_unlock_feature_scene_animate_sub_heading},
                {R.string.pro_unlock_feature_quick_tile_heading, R.string.pro_unlock_feature_quick_tile_sub_heading},
                {R.string.pro_unlock_feature_schedule_heading, R.string.pro_unlock_feature_schedule_sub_heading},
                {R.string.pro_pay_once_heading, R.string.pro_pay_once_heading_sub_heading}};
    }

    private PagerAdapter createPagerAdapter() {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return headingPairs.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the inflated page view itself as the key, so identity
                // comparison is enough.
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = LayoutInflater.from(activity).inflate(R.layout.pro_heading_subheading, container, false);
                int[] headingPair = headingPairs[position];
                ((TextView) view.findViewById(R.id.heading)).setText(headingPair[0]);
                ((TextView) view.findViewById(R.id.sub_heading)).setText(headingPair[1]);

                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
    }

    /**
     * Plan button clicks log the chosen sku before selecting it; the satisfaction page's next
     * button switches to the payment view, which reapplies the remote preselection and restarts
     * the blink.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_thanks:
                PaymentEvents.noThanks();
                close();
                break;
            case R.id.pay:
                // A manual pay click is never reported as auto-pay, even after a non-featured
                // chooser pick.
                removeAutoPaySuffix();
                purchase();
                break;
            case R.id.pro_amount_chooser:
            case R.id.pay_what_you_want:
                openChooser();
                break;
            case R.id.pro_s:
                PaymentEvents.paymentSelected("pro_s");
                selectSmall();
                break;
            case R.id.pro_m:
                PaymentEvents.paymentSelected("pro_m");
                selectMedium();
                break;
            case R.id.pro_l:
                PaymentEvents.paymentSelected("pro_l");
                selectLarge();
                break;
            case R.id.satisfaction_next:
                PaymentEvents.satisfactionNext();
                showPaymentView();
                break;
        }
    }

    private void removeAutoPaySuffix() {
        // Removes every occurrence of the suffix, not only a trailing one.
        source = source.replace("_auto_pay", "");
    }

    private void openChooser() {
        ensureChooser();
        chooser.show();
    }

    private void ensureChooser() {
        if (chooser == null) {
            // Created once and reused; later calls keep the same chooser and its callback into
            // onPlanSelected.
            chooser = new AmountChooser(activity, po -> onPlanSelected(po));
        }
    }

    private void purchase() {
        // Guards a purchase started before any plan was selected, for example from a chooser
        // option before applyRemotePreselection has run; it logs the gap and buys medium.
        if (TextUtils.isEmpty(selectedPlan)) {
            PaymentEvents.skuNotSelected();
            selectedPlan = "pro_m";
        }
        // The current pager page key is sent along so the event records which feature page was
        // visible at purchase time.
        PaymentEvents.becomePro(source, selectedPlan, pageKeys[pager.getCurrentItem()]);
        callback.onPurchase(selectedPlan, null);
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.lock_image:
                onLockLongPressed();
                break;
        }
        // Returning false reports the long press as not consumed by this listener.
        return false;
    }

    /**
     * Long presses one to three give a short vibration as a hint. The fourth buys "pro_secret"
     * and resets the count, so the next four presses start again.
     */
    private void onLockLongPressed() {
        // Example: presses one, two and three vibrate; press four resets tapCount to 0 and buys,
        // so press five vibrates again.
        tapCount++;
        if (tapCount < 4) AndroidVersions.vibrate(activity);
        else {
            tapCount = 0;
            PaymentEvents.becomePro(source, "pro_secret", pageKeys[pager.getCurrentItem()]);
            callback.onPurchase("pro_secret", null);
        }
    }

    private void close() {
        callback.onClose();
    }

    private void selectLarge() {
        selectedPlan = "pro_l";
        deactivatePlans(proSmallView, proMediumView);
        proLargeView.setActivated(true);
        setThanksText(R.string.pro_l_reaction);
        thanksText.setAlpha(1);
    }

    /**
     * Builds "thanks for support" plus a newline plus the next-page hint; a non-zero reactionRes
     * is treated as a format string that receives this base text as its argument, while 0 shows
     * the base text alone.
     */
    private void setThanksText(int reactionRes) {

        String thanksForSupport = activity.getString(R.string.thanks_for_support);
        String nextMore = activity.getString(R.string.press_next_togo_payment_page);
        String base = thanksForSupport + '\n' + nextMore;
        if (reactionRes != 0) thanksText.setText(activity.getString(reactionRes, base));
        else thanksText.setText(base);

    }

    /**
     * Thanks text opacity grows with plan size: 0.45 for small, 0.6 for medium, 1 for large.
     */
    private void selectMedium() {
        selectedPlan = "pro_m";
        setThanksText(R.string.pro_m_reaction);
        deactivatePlans(proSmallView, proLargeView);
        thanksText.setAlpha(0.6f);
        proMediumView.setActivated(true);
    }

    private void selectSmall() {
        // Uses whichever small sku the last choosePrice picked, so a smart user selects
        // "pro_smart_s" only after a refresh.
        selectedPlan = smallPlanId;
        deactivatePlans(proMediumView, proLargeView);
        proSmallView.setActivated(true);
        thanksText.setAlpha(0.45f);
        setThanksText(R.string.pro_s_reaction);
    }

    /**
     * Clears the activated state of the two buttons that are not being chosen; the caller then
     * activates the third.
     */
    private void deactivatePlans(TextView existing, TextView other) {
        existing.setActivated(false);
        other.setActivated(false);
    }


    /**
     * The medium and large products come straight from PaymentManager; only the small slot varies,
     * depending on choosePrice.
     */
    public void refreshPrices() {
        SkuItem sProduct = choosePrice();
        setPriceText(sProduct, proSmallView);
        setPriceText(proManager.getMProduct(), proMediumView);
        setPriceText(proManager.getLProduct(), proLargeView);
    }

    // the smart small plan is offered to users with schedules when connected
    private SkuItem choosePrice() {
        SkuItem sProduct;
        // All three conditions are needed: the two-week age check, a connected bridge and at least
        // one schedule; otherwise the normal small product and "pro_s" are restored.
        if (ElapsedTimes.isOlderThanTwoWeeks(SharedPrefManager.getInstance()) &&
                BridgeConnectionManager.getInstance().isConnected() &&
                !AlarmDataManager.getInstance().getSchedules().isEmpty()) {
            // smart pro s
            if (smallPlanId != "pro_smart_s") {
                smallPlanId = "pro_smart_s";
                PaymentEvents.proSmartShown();
            }
            sProduct = proManager.getSmartSProduct();
        } else {
            // normal pro s
            smallPlanId = "pro_s";
            sProduct = proManager.getSProduct();
        }
        return sProduct;
    }

    private void setPriceText(SkuItem skuItem, TextView view) {
        // A null item, or one with an empty sku, leaves the button's existing text unchanged;
        // otherwise the button shows the string returned by getSku.
        if (skuItem == null) return;
        String productId = skuItem.getSku();
        if (!TextUtils.isEmpty(productId)) view.setText(productId);
    }

    public interface Callback {
        /**
         * Every call made here passes null as productId.
         */
        void onPurchase(String sku, String productId);

        void onClose();
    }

    public String getSelectedPlan() {
        return selectedPlan;
    }

    public String getCurrentPageKey() {
        return pageKeys[pager.getCurrentItem()];
    }

    public boolean closeChooserIfOpen() {
        // Dismisses the chooser when it is on screen and reports true.
        if (chooser != null && chooser.isShown()) {
            chooser.dismissDialog();
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string when the chooser was never created, for example when the amount
     * chooser is disabled and no one opened it.
     */
    public String getChooserId() {
        return chooser == null ? "" : chooser.getSelectedSku();
    }
}
