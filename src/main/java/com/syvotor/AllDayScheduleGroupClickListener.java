package com.syvotor;

import android.view.View;
import android.widget.ExpandableListView;

class AllDayScheduleGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final AllDayScheduleActivity activity;
    AllDayScheduleGroupClickListener(AllDayScheduleActivity activityRef) { activity = activityRef; }
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Only a click on the last group loads predictions for the activity's next date. All other
        // groups just expand or collapse.
        if(groupPosition == activity.mScheduleAdapter.getGroupCount() - 1) {
            activity.getPredictionsForDate(activity.nextDate);
        }

        // return should always be false so default group expand/collapse behaviour is retained
        return false;
    }
}
