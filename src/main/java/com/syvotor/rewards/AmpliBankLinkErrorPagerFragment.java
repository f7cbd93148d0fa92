/*
 * Fills the shared rewards card layout with the bank-error title and text and shows two buttons.
 * The link button reuses AmpliBankLinkPagerFragment.openBankLink, so it follows the same steps as
 * the plain bank-link card. The dismiss button calls back into the RewardsFragment given at
 * construction.
 */
package com.syvotor.rewards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvotor.R;
import com.syvotor.RewardsFragment;

/**
 * Rewards pager card for an AMPLI account whose bank is not linked yet. "Don't show" hands back to
 * the RewardsFragment, which drops this card.
 */
public class AmpliBankLinkErrorPagerFragment extends Fragment {

    /**
     * Held only so the dismiss click can reach the screen that owns the pager.
     */
    private final RewardsFragment rewardsFragment;

    public AmpliBankLinkErrorPagerFragment(RewardsFragment rewardsFragment) {
        this.rewardsFragment = rewardsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rewards_card, container, false);
        ((TextView) rootView.findViewById(R.id.tvCardTitle)).setText(R.string.rewards_card_bank_error_title);
        ((TextView) rootView.findViewById(R.id.tvCardText)).setText(R.string.rewards_card_bank_error_text);

        Button btnLinkBank = rootView.findViewById(R.id.btnCardAction);
        btnLinkBank.setText(R.string.rewards_card_bank_link_button);
        // The same layout also serves cards without actions, so each card that needs a button
        // makes it visible itself.
        btnLinkBank.setVisibility(View.VISIBLE);
        // getContext() is read at click time, while the fragment is attached and showing.
        btnLinkBank.setOnClickListener(view -> AmpliBankLinkPagerFragment.openBankLink(getContext()));

        Button btnDontShow = rootView.findViewById(R.id.btnCardDontShow);
        btnDontShow.setVisibility(View.VISIBLE);
        btnDontShow.setOnClickListener(view -> rewardsFragment.dontShowBankErrorLinkClick());
        return rootView;
    }
}
