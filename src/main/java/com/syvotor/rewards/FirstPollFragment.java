/*
 * Rewards card for the first poll of a polls response. It shows the poll's name, description and
 * reward. On click it hands that poll to PollActivity through a static field and starts it from
 * the activity given at construction.
 */
package com.syvotor.rewards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvotor.R;
import com.syvotor.common.Utility;
import com.syvotor.data.PollsData;
import com.syvotor.data.PollsResponseModel;

import java.util.Locale;

/**
 * Rewards pager card that offers the first poll of the response and opens it in PollActivity.
 */
public class FirstPollFragment extends Fragment {

    private final Activity mActivity;
    private final PollsData pollsData;

    public FirstPollFragment(Activity activity, PollsResponseModel pollsResponse) {
        this.mActivity = activity;
        // Only index 0 is kept. An empty poll list fails here at construction, not when the card
        // is shown.
        this.pollsData = pollsResponse.getPolls().get(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rewards_card, container, false);
        ((TextView) rootView.findViewById(R.id.tvCardTitle)).setText(pollsData.getName());
        // %.2f uses the default locale, so a dollar value of 1.5 shows as "1.50", or "1,50" where
        // a comma is the decimal sign.
        String earn = getString(R.string.polls_earn, String.format(Locale.getDefault(), "%.2f", Utility.getDollarValueFromCents(pollsData.getValue())));
        ((TextView) rootView.findViewById(R.id.tvCardText)).setText(pollsData.getDescription() + "\n" + earn);

        Button btnTakeThePoll = rootView.findViewById(R.id.btnCardAction);
        btnTakeThePoll.setText(R.string.polls_take_the_poll);
        btnTakeThePoll.setVisibility(View.VISIBLE);
        btnTakeThePoll.setOnClickListener(view -> onTakeThePollClick());
        return rootView;
    }

    private void onTakeThePollClick() {
        // PollActivity reads its poll from the static field; the source names the back button.
        PollActivity.pollsDataToParcel = pollsData;
        Intent intent = new Intent(mActivity, PollActivity.class);
        intent.putExtra("source", mActivity.getString(R.string.common_rewards));
        // Opened from this card, the poll starts with an answered count of 0.
        intent.putExtra(PollActivity.KEY_TOTAL_POLLS_ANSWERED, 0);
        mActivity.startActivity(intent);
    }
}
