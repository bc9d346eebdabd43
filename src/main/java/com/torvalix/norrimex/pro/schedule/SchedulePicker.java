/*
 * Bottom sheet that shows every schedule from getSchedules(), not only the visible ones, as cards
 * in a grid. Tapping a card passes its schedule to the ScheduleSelectListener and dismisses the
 * sheet. With no schedules, the grid shows an empty-state text and the close button shows a plus
 * icon that opens the schedule type selector instead of closing.
 */
package com.torvalix.norrimex.pro.schedule;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.factory.AlarmDataManager;
import com.torvalix.norrimex.views.BaseBottomSheetDialog;

import java.util.List;

public class SchedulePicker extends BaseBottomSheetDialog {

    private ScheduleSelectListener listener;

    public SchedulePicker(BaseHueActivity activity, ScheduleSelectListener listener) {
        super(activity);
        setExpandOnDrag(true);
        this.listener = listener;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.schedule_picker_layout;
    }

    @Override
    protected void initViews(View view) {
        setHeading(activity.getString(R.string.schedule));

        if (AlarmDataManager.getInstance().getSchedules().isEmpty()) {
            // With no schedules, the close button shows a plus icon. onCloseClick checks
            // getSchedules() as well.
            setCloseButton(R.drawable.ic_plus, 0);
        }

        populateGrid((GridLayout) view.findViewById(R.id.grid_layout));
    }

    @Override
    protected void onCloseClick(View view) {
        if (AlarmDataManager.getInstance().getSchedules().isEmpty()) {
            // Once a type is chosen the picker is dismissed; the chosen type itself is not used
            // here.
            ScheduleTypeSelector.showTypeSelector(activity, view, (type) -> {
                dismiss();
            });
        } else {
            super.onCloseClick(view);
        }
    }

    private void populateGrid(GridLayout grid) {
        List<Schedule2> schedules = AlarmDataManager.getInstance().getSchedules();

        if (schedules.isEmpty()) {
            showEmptyView(grid);
        } else {
            // The binder has no change callback; it is used here only to fill the cards.
            ScheduleCardBinder binder = new ScheduleCardBinder(activity, null);
            for (Schedule2 schedule : schedules) {
                grid.addView(createCard(binder, schedule, grid));
            }
        }
    }

    private void showEmptyView(GridLayout grid) {
        // Because attachToRoot is true, inflate returns the grid, so the findViewById below
        // searches the grid for the new text view.
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.empty_view_text_view, grid, true);
        ((TextView) view.findViewById(R.id.text)).setText(R.string.no_schedule_empty_text);
    }

    private View createCard(ScheduleCardBinder binder, Schedule2 schedule, GridLayout grid) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.tuple_schedule_picker_card, grid, false);
        GridLayout.LayoutParams params = (GridLayout.LayoutParams) view.getLayoutParams();
        // A FILL row spec with weight 1.0 lets each card stretch to share the grid's spare height.
        params.width = 0;
        params.rowSpec = GridLayout.spec(GridLayout.UNDEFINED,
                GridLayout.FILL, 1.0f);
        binder.bindView(schedule, view, true);
        // The tag carries the schedule to onClick. The card's root view must have the id
        // schedule_card for the click to count as a selection.
        view.setTag(schedule);
        view.setOnClickListener(SchedulePicker.this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.schedule_card) {
            onScheduleChosen((Schedule2) view.getTag());
        } else {
            super.onClick(view);
        }
    }

    private void onScheduleChosen(Schedule2 schedule) {
        listener.onScheduleSelected(schedule);
        dismiss();
    }

    public interface ScheduleSelectListener {
        void onScheduleSelected(Schedule2 schedule);
    }
}
