/*
 * Bottom sheet that hosts a FaderController for one light group, titled with the group name
 * followed by the fader label.
 */
package com.torvalix.norrimex.control.pro;

import android.view.View;

import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.views.BaseBottomSheetDialog;

public class GroupFaderDialog extends BaseBottomSheetDialog {

    private LightGroup group;
    private FaderController fader;

    public GroupFaderDialog(BaseHueActivity activity, LightGroup group) {
        super(activity);
        this.group = group;
    }

    @Override
    protected void initViews(View view) {
        setHeading(group.getName() + " : " + activity.getString(R.string.fader));
        setGenericIcon(R.drawable.ic_question_mark);
        // The fader exists only after initViews and gets dismiss as its finish callback, so it can
        // close this sheet; onGenericClick depends on initViews having run.
        fader = new FaderController(activity, view, group, unused -> dismiss());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fader_on_off_dialog;
    }

    @Override
    protected void onGenericClick() {
        fader.showProPrompt();
    }
}
