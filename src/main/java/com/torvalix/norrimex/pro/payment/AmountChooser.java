/*
 * Builds a dialog of nine Pro purchase buttons, from the smallest tier to the largest, and reports
 * the one the user taps. The constructor inflates the layout, creates the options from the
 * PaymentManager products, binds each option to its TextView and then may stamp the two smallest
 * options as expired. That order matters because marking rewrites the text and click listener that
 * binding set. show() creates the dialog on first use and reuses it afterwards. onClick records
 * the chosen SKU, calls the listener and closes the dialog.
 */
package com.torvalix.norrimex.pro.payment;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torvalix.common.DialogHelper;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.PaymentEvents;
import com.torvalix.norrimex.remoteconfig.RemoteConfigValues;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.helpers.ElapsedTimes;

public class AmountChooser implements View.OnClickListener {
    BaseHueActivity activity;
    private final View view;
    private OptionListener listener;
    /**
     * Stays empty until an option is clicked; getSelectedSku returns this value.
     */
    private String selectedSku = "";

    /**
     * Null until the first show() call creates it, and kept for later shows; dismissDialog and
     * isShown both check for null.
     */
    private Dialog dialog;

    private PurchaseOption xxxsOption;
    private PurchaseOption xxsOption;
    private PurchaseOption xsOption;
    private PurchaseOption sOption;
    private PurchaseOption mOption;
    private PurchaseOption lOption;
    private PurchaseOption xlOption;
    private PurchaseOption xxlOption;
    private PurchaseOption xxxlOption;

    /**
     * Invoked from onClick with the tapped option, before the dialog is dismissed.
     */
    public interface OptionListener {
        void onOptionSelected(PurchaseOption option);
    }

    public AmountChooser(@NonNull BaseHueActivity activity, OptionListener listener) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.amount_chooser, null, false);
        this.listener = listener;
        createOptions();
        bindViews();
        markExpiredOptions();
    }

    @SuppressWarnings("ConstantConditions")

    private void createOptions() {
        // For each option, the first argument is its fixed SKU string, and the second, the
        // product's getSku() value, is stored as the price text shown on its button. The last
        // argument sets featured, which is true from the s tier upward.
        PaymentManager billing = PaymentManager.startSetup();
        xxxsOption = new PurchaseOption("pro_xxxs", billing.getXxxsProduct().getSku(), R.drawable.ic_pro_s_reaction, false);
        xxsOption = new PurchaseOption("pro_xxs", billing.getXxsProduct().getSku(), R.drawable.ic_pro_s_reaction, false);
        xsOption = new PurchaseOption("pro_xs", billing.getXsProduct().getSku(), R.drawable.ic_pro_s_reaction, false);
        sOption = new PurchaseOption("pro_s", billing.getSProduct().getSku(), R.drawable.ic_pro_s_reaction, true);
        mOption = new PurchaseOption("pro_m", billing.getMProduct().getSku(), R.drawable.ic_pro_m_reaction, true);
        lOption = new PurchaseOption("pro_l", billing.getLProduct().getSku(), R.drawable.ic_pro_m_reaction, true);
        xlOption = new PurchaseOption("pro_xl", billing.getXlProduct().getSku(), R.drawable.ic_pro_l_reaction, true);
        xxlOption = new PurchaseOption("pro_xxl", billing.getXxlProduct().getSku(), R.drawable.ic_pro_l_reaction, true);
        xxxlOption = new PurchaseOption("pro_xxxl", billing.getXxxlProduct().getSku(), R.drawable.ic_pro_l_2_reaction, true);
    }

    /**
     * Each button's id must match a case in onClick, because bindOption makes this object the
     * click handler. The two summary lines use the price text of the m option and the xxxl option
     * as format arguments.
     */
    private void bindViews() {
        bindOption((TextView) view.findViewById(R.id.pro_xxxs), xxxsOption);
        bindOption((TextView) view.findViewById(R.id.pro_xxs), xxsOption);
        bindOption((TextView) view.findViewById(R.id.pro_xs), xsOption);
        bindOption((TextView) view.findViewById(R.id.pro_s), sOption);
        bindOption((TextView) view.findViewById(R.id.pro_m), mOption);
        bindOption((TextView) view.findViewById(R.id.pro_l), lOption);
        bindOption((TextView) view.findViewById(R.id.pro_xl), xlOption);
        bindOption((TextView) view.findViewById(R.id.pro_xxl), xxlOption);
        bindOption((TextView) view.findViewById(R.id.pro_xxxl), xxxlOption);
        ((TextView) view.findViewById(R.id.average_user_pays)).setText(activity.getString(R.string.average_user_pays, mOption.price));
        ((TextView) view.findViewById(R.id.very_few_user_pay)).setText(activity.getString(R.string.very_few_people_pay, xxxlOption.price));

    }

    /**
     * Expiry applies only when the remote config flag is on and the payment screen has been opened
     * at least twice. For example, with 3 opens, if isOlderThanOneDay holds and
     * isOlderThanThreeDays does not, only pro_xxxs is stamped.
     */
    private void markExpiredOptions() {
        if (RemoteConfigValues.isProAmountChooserSmartExpire()) {
            SharedPrefManager prefManager = SharedPrefManager.getInstance();
            if (prefManager.getPaymentScreenOpens() >= 2) {
                if (ElapsedTimes.isOlderThanOneDay(prefManager)) {
                    markExpired(R.id.pro_xxxs);
                }
                if (ElapsedTimes.isOlderThanThreeDays(prefManager)) {
                    markExpired(R.id.pro_xxs);
                }
            }
        }
    }

    /**
     * Turns a bound option into a red, rotated "expired" seal. The expired string goes on its own
     * line before the price text and the icon is cleared. Removing the click listener means the
     * option can no longer be chosen.
     */
    private void markExpired(int id) {
        TextView view = (TextView) this.view.findViewById(id);
        view.setText(activity.getString(R.string.expired) + "\n" + view.getText());
        view.setBackgroundResource(R.drawable.ic_seal_red_small);
        view.setRotation(-20);
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        view.setTextColor(ContextCompat.getColor(activity, R.color.no_theme_red));
        view.setOnClickListener(null);
    }

    /**
     * The price text may be null (PurchaseOption allows it), and the icon is placed above the
     * text.
     */
    private void bindOption(TextView optionView, PurchaseOption option) {
        optionView.setOnClickListener(this);
        optionView.setText(option.price);
        optionView.setCompoundDrawablesWithIntrinsicBounds(0, option.iconRes, 0, 0);
    }

    public void show() {
        PaymentEvents.amountChooserShown();
        // The inflated view belongs to the first dialog, so later calls show that same dialog
        // again rather than building another one.
        if (null == dialog) {
            dialog = DialogHelper.showViewDialog(activity, view, null);
        } else {
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Defaults to the m option, so a click from any id not listed below still selects the m
        // tier.
        PurchaseOption option = mOption;
        switch (v.getId()) {
            case R.id.pro_xxxs:
                option = xxxsOption;
                break;
            case R.id.pro_xxs:
                option = xxsOption;
                break;
            case R.id.pro_xs:
                option = xsOption;
                break;
            case R.id.pro_s:
                option = sOption;
                break;
            case R.id.pro_m:
                option = mOption;
                break;
            case R.id.pro_l:
                option = lOption;
                break;
            case R.id.pro_xl:
                option = xlOption;
                break;
            case R.id.pro_xxl:
                option = xxlOption;
                break;
            case R.id.pro_xxxl:
                option = xxxlOption;
                break;
            default:
                break;
        }
        // The SKU is stored before the listener runs, so the listener can already read it through
        // getSelectedSku.
        selectedSku = option.sku;
        listener.onOptionSelected(option);
        dismissDialog();
    }

    /**
     * Does nothing if show() was never called or the dialog is already hidden.
     */
    public void dismissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShown() {
        return dialog != null && dialog.isShowing();
    }

    public String getSelectedSku() {
        return selectedSku;
    }
}
