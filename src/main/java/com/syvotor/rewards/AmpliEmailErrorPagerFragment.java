/*
 * Fills the shared card layout with the email-error texts and turns the action button into "try
 * again", which starts AmpliLinkActivity. This card has no dismiss button and no callback into the
 * rewards screen, so it keeps no state.
 */
package com.syvotor.rewards;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvotor.R;

/**
 * Rewards pager card for a rejected AMPLI link (the emails did not match); the button opens
 * AmpliLinkActivity to link again.
 */
public class AmpliEmailErrorPagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rewards_card, container, false);
        ((TextView) rootView.findViewById(R.id.tvCardTitle)).setText(R.string.rewards_card_email_error_title);
        ((TextView) rootView.findViewById(R.id.tvCardText)).setText(R.string.rewards_card_email_error_text);

        Button btnTryAgain = rootView.findViewById(R.id.btnCardAction);
        btnTryAgain.setText(R.string.common_tryagain);
        btnTryAgain.setVisibility(View.VISIBLE);
        // Started from the fragment, so the link screen opens above the activity hosting the
        // rewards pager. When the link screen finishes, the user comes back to this card.
        btnTryAgain.setOnClickListener(view -> startActivity(new Intent(getContext(), AmpliLinkActivity.class)));
        return rootView;
    }
}
