/*
 * Same card layout and flow as the email-error card, but with the link-prompt texts. Its only
 * button starts AmpliLinkActivity, where the AMPLI link is saved and opened. The card keeps no
 * state.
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
 * Rewards pager card asking the user to link an AMPLI account; the button opens AmpliLinkActivity.
 */
public class AmpliLinkPagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rewards_card, container, false);
        ((TextView) rootView.findViewById(R.id.tvCardTitle)).setText(R.string.rewards_card_ampli_link_title);
        ((TextView) rootView.findViewById(R.id.tvCardText)).setText(R.string.rewards_card_ampli_link_text);

        Button btnLink = rootView.findViewById(R.id.btnCardAction);
        btnLink.setText(R.string.rewards_card_ampli_link_button);
        btnLink.setVisibility(View.VISIBLE);
        // No result is awaited. The rewards screen decides what card to show next.
        btnLink.setOnClickListener(view -> startActivity(new Intent(getContext(), AmpliLinkActivity.class)));
        return rootView;
    }
}
