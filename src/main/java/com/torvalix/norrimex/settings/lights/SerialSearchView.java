/*
 * Collects serial numbers typed by the user and hands them over as a list. createView inflates the
 * layout and wires the add and search buttons; it must run before any click, since every bound
 * view comes from it. Each added serial is uppercased and stored in serialNumbers, and the rows
 * are rebuilt from that list, with each row's close button carrying its serial as tag. Submitting
 * with at least one serial calls the SerialSearchListener.
 */
package com.torvalix.norrimex.settings.lights;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalix.common.BaseActivity;
import com.torvalix.common.util.Toaster;
import com.torvalix.norrimex.R;

import java.util.ArrayList;
import java.util.List;

public class SerialSearchView implements View.OnClickListener {

    public interface SerialSearchListener {
        void onSerialsSubmitted(List<String> serialNumbers);
    }

    private View rootView;
    private BaseActivity activity;
    /**
     * Source of truth for the rows on screen; refreshSerialViews rebuilds the whole layout from it
     * after every add or remove.
     */
    private List<String> serialNumbers = new ArrayList<>();
    private LinearLayout serialNumbersLayout;
    private EditText serialNumberEdit;
    private SerialSearchListener listener;

    public SerialSearchView(BaseActivity activity, SerialSearchListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public View createView(LayoutInflater inflater, ViewGroup container) {
        this.rootView = inflater.inflate(R.layout.layout_search_lights_with_serial_number, container, false);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        serialNumbersLayout = rootView.findViewById(R.id.serial_numbers_ll);
        serialNumberEdit = rootView.findViewById(R.id.serial_number_et);
        rootView.findViewById(R.id.add_serial_number).setOnClickListener(this);
        rootView.findViewById(R.id.button_search_lights).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_serial_number:
                addSerial();
                break;
            case R.id.button_search_lights:
                submitSerials();
                break;
            // Close buttons belong to the rows built in createSerialView, which register this same
            // listener.
            case R.id.close:
                removeSerial(v);
                break;

        }
    }

    private void submitSerials() {
        if (serialNumbers.isEmpty()) {
            Toaster.showToast(activity, R.string.please_type_serial_number);
        } else {
            // The listener receives this live list, not a copy.
            listener.onSerialsSubmitted(serialNumbers);
        }

    }

    private void removeSerial(View v) {
        // Removes the first string equal to the tag. With duplicate serials, either close button
        // removes one copy, and the rebuilt rows still show the remaining one.
        if (serialNumbers.remove(v.getTag())) {
            refreshSerialViews();
        }
    }

    private void refreshSerialViews() {
        serialNumbersLayout.removeAllViews();
        for (String serial : serialNumbers) {
            serialNumbersLayout.addView(createSerialView(serial));
        }
    }

    private View createSerialView(String serial) {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.tuple_serial_id, serialNumbersLayout, false);
        ((TextView) rootView.findViewById(R.id.text)).setText(serial);
        rootView.findViewById(R.id.close).setOnClickListener(this);
        rootView.findViewById(R.id.close).setTag(serial);
        return rootView;
    }

    private void addSerial() {
        final String serial = serialNumberEdit.getText().toString();
        if (TextUtils.isEmpty(serial)) {
            Toaster.showToast(activity, R.string.please_type_serial_number);
        } else {
            // Uppercased with the default locale, so "ab12" is stored as "AB12". No trimming is
            // done, so surrounding spaces are kept. The field is cleared only after a successful
            // add.
            serialNumbers.add(serial.toUpperCase());
            serialNumberEdit.setText("");
            refreshSerialViews();
        }
    }
}
