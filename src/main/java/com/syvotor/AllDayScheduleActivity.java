package com.syvotor;

import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.syvotor.adapters.ScheduleAdapter;
import com.syvotor.common.Constants;
import com.syvotor.common.RocketmanBaseActivity;
import com.syvotor.data.PredictionRouteData;
import com.syvotor.data.StopSearchData;
import com.syvotor.model.PredictionResultModel;
import com.syvotor.search.StopTimeSearch;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All-day schedule of one route at one stop (extra CURRENT_STOP, narrowed to that route), one
 * group per date. Clicking the last group loads the next date.
 */
public class AllDayScheduleActivity extends RocketmanBaseActivity {

    ScheduleAdapter mScheduleAdapter;
    // the next date to load
    Date nextDate;

    private StopSearchData mStop;
    // One thread, so the dates are searched and added in the order they were asked for.
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_day_schedule);

        mStop = getIntent().getParcelableExtra(Constants.CURRENT_STOP);

        ((TextView) findViewById(R.id.tvBarScreenTitle)).setText(mStop.getStopTitle());
        findViewById(R.id.imgBtnBack).setOnClickListener(view -> onBackPressed());
        ((TextView) findViewById(R.id.tvRouteDirection)).setText(mStop.getRouteTagWithDirection());

        mScheduleAdapter = new ScheduleAdapter(this, mStop.getRouteColor());
        ExpandableListView scheduleList = findViewById(R.id.schedule_list);
        scheduleList.setAdapter(mScheduleAdapter);
        scheduleList.setOnGroupClickListener(new AllDayScheduleGroupClickListener(this));

        getPredictionsForDate(new Date());
    }

    @Override
    protected void onDestroy() {
        mExecutor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Searches the day's schedule in the background and adds it as a group. The next date to load
     * moves on right away, so a second click asks for the day after.
     */
    void getPredictionsForDate(final Date day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        nextDate = calendar.getTime();

        mExecutor.execute(() -> {
            PredictionResultModel result = StopTimeSearch.allDaySearch(mStop, day);
            List<PredictionRouteData> routes = result == null ? null : result.getPredictionData();
            final PredictionRouteData route = routes == null || routes.isEmpty() ? null : routes.get(0);
            runOnUiThread(() -> mScheduleAdapter.addDate(day, route));
        });
    }
}
