package com.syvotor.rewards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvotor.R;

/**
 * Rewards pager card for an invalid AMPLI account. While a change is pending it says the account
 * is being updated instead.
 */
public class AmpliGenericErrorPagerFragment extends Fragment {

    private final boolean isPendingChange;

    public AmpliGenericErrorPagerFragment(boolean isPendingChange) {
        this.isPendingChange = isPendingChange;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rewards_card, container, false);
        ((TextView) rootView.findViewById(R.id.tvCardTitle)).setText(R.string.rewards_card_generic_error_title);
        ((TextView) rootView.findViewById(R.id.tvCardText)).setText(isPendingChange
                ? R.string.rewards_card_generic_error_pending : R.string.rewards_card_generic_error_text);
        return rootView;
    }
}
