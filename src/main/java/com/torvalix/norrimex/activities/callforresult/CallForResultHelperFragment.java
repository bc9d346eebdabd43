/*
 * Placeholder fragment that inflates a single-view layout and sets its text to tell the user to
 * press back to exit. newInstance ignores both of its arguments and returns a plain instance.
 */
package com.torvalix.norrimex.activities.callforresult;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.norrimex.R;

public class CallForResultHelperFragment extends TorvalixFragment{

    public static CallForResultHelperFragment newInstance (@Nullable PickListener pickListener, @Nullable Bundle bundle) {

        return new CallForResultHelperFragment();
    }

    @Override
    public View inflateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.empty_textview, container,false);
    }

    /**
     * The cast relies on the root view of the empty_textview layout being a TextView.
     */
    @Override public void onViewCreated (View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView)view).setText(R.string.press_back_to_exit);
    }
}
