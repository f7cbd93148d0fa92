/*
 * Page 0 of PollActivity's pager. It fills the landing layout from the PollsData given at
 * construction. The button click goes back to pollActivity.onTakeThePollClick, since the activity
 * owns the pager that moves to the first question.
 */
package com.syvotor.rewards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvotor.R;
import com.syvotor.common.Utility;
import com.syvotor.data.PollsData;

import java.util.Locale;

/**
 * First page of PollActivity: the poll's name, description, sponsor message and reward, with a
 * button that moves on to the first question.
 */
public class PollsLandingFragment extends Fragment {

    private final PollActivity pollActivity;
    private final PollsData pollsData;

    public PollsLandingFragment(PollActivity pollActivity, PollsData pollsData) {
        this.pollActivity = pollActivity;
        this.pollsData = pollsData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_polls_landing, container, false);
        ((TextView) rootView.findViewById(R.id.tvPollName)).setText(pollsData.getName());
        ((TextView) rootView.findViewById(R.id.tvPollDescription)).setText(pollsData.getDescription());

        TextView tvPollSponsoredMessage = rootView.findViewById(R.id.tvPollSponsoredMessage);
        // The sponsor text is set and made visible only for sponsored polls. Otherwise the view
        // keeps its layout visibility.
        if (pollsData.isSponsored()) {
            tvPollSponsoredMessage.setText(pollsData.getSponsoredMessage());
            tvPollSponsoredMessage.setVisibility(View.VISIBLE);
        }

        // Formatted the same way as on the rewards poll card: two decimals in the default locale,
        // so 2.5 dollars shows as "2.50".
        String earn = getString(R.string.polls_earn, String.format(Locale.getDefault(), "%.2f", Utility.getDollarValueFromCents(pollsData.getValue())));
        ((TextView) rootView.findViewById(R.id.tvPollValue)).setText(earn);

        rootView.findViewById(R.id.btnTakeThePoll).setOnClickListener(view -> pollActivity.onTakeThePollClick());
        return rootView;
    }
}
