/*
 * Lets the user pick one of five donation sizes and starts a purchase for the chosen one. onCreate
 * gets a PaymentManager, labels each size button with its product's SKU and routes taps through
 * onClick, which maps the button id to a SKU string for donate. When the local broadcast
 * "app_new_donation_received" arrives, a success dialog opens, and closing it finishes the
 * activity.
 */
package com.torvalix.norrimex.pro.donate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.torvalix.billing.SkuItem;
import com.torvalix.common.util.Toaster;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.control.pro.PaymentManager;

public class DonateActivity extends BaseHueActivity implements View.OnClickListener
{
    PaymentManager proManager;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set up before the buttons are bound, since each button's label comes from one of its
        // products.
        proManager = PaymentManager.startSetup();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("title"));
        // Must precede the findViewById calls below, which would otherwise find no views.
        setContentView(R.layout.donate_amount_chooser);

        bindDonateButton((TextView) findViewById(R.id.donate_xs), proManager.getDonateXsProduct());
        bindDonateButton((TextView) findViewById(R.id.donate_s), proManager.getDonateSProduct());
        bindDonateButton((TextView) findViewById(R.id.donate_m), proManager.getDonateMProduct());
        bindDonateButton((TextView) findViewById(R.id.donate_l), proManager.getDonateLProduct());
        bindDonateButton((TextView) findViewById(R.id.donate_xl), proManager.getDonateXlProduct());
    }

    @Override protected void registerLocalBroadcast(String... actions)
    {
        // Ignores the actions it is given and registers only the donation broadcast.
        super.registerLocalBroadcast("app_new_donation_received");
    }

    private void bindDonateButton(TextView tv, SkuItem item)
    {
        tv.setText(item.getSku());
        tv.setOnClickListener(this);
    }

    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.donate_xs:
                donate("donate_xs");
                break;
            case R.id.donate_s:
                donate("donate_s");
                break;
            case R.id.donate_m:
                donate("donate_m");
                break;
            case R.id.donate_l:
                donate("donate_l");
                break;
            case R.id.donate_xl:
                donate("donate_xl");
                break;
            default:
                break;
        }
    }

    /**
     * Any exception from starting the purchase is logged and shown as a generic error toast, so
     * the screen stays open for another try.
     */
    private void donate(String sku)
    {
        try
        {
            proManager.startPurchase(this, sku);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toaster.showToast(this, R.string.some_error);
        }
    }

    @Override protected void onBroadcastReceived(String action, Bundle data)
    {
        super.onBroadcastReceived(action, data);

        if ("app_new_donation_received".equals(action))
        {
            // The dismiss listener finishes this activity once the user closes the dialog.
            new DonationSuccessDialog(this, di -> finish()).show();
        }
    }
}
