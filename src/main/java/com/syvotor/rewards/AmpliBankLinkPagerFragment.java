/*
 * Rewards card asking for a bank link. Its button, and the bank-error card's button, both go
 * through the static openBankLink. That method records a Taplytics event, writes
 * pendingChange=true to the user's prefs in Firestore, then opens the URL stored under the
 * ampli_bank_link remote config key. The dismiss button calls
 * rewardsFragment.dontShowBankLinkClick.
 */
package com.syvotor.rewards;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvotor.R;
import com.syvotor.RewardsFragment;
import com.syvotor.common.Utility;
import com.syvotor.enums.PrefsEnum;
import com.syvotor.enums.RemoteConfigEnums;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Rewards pager card asking the user to link a bank account. "Don't show" hands back to the
 * RewardsFragment, which drops this card.
 */
public class AmpliBankLinkPagerFragment extends Fragment {

    private final RewardsFragment rewardsFragment;

    public AmpliBankLinkPagerFragment(RewardsFragment rewardsFragment) {
        this.rewardsFragment = rewardsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rewards_card, container, false);
        ((TextView) rootView.findViewById(R.id.tvCardTitle)).setText(R.string.rewards_card_bank_link_title);
        ((TextView) rootView.findViewById(R.id.tvCardText)).setText(R.string.rewards_card_bank_link_text);

        Button btnLinkBank = rootView.findViewById(R.id.btnCardAction);
        btnLinkBank.setText(R.string.rewards_card_bank_link_button);
        btnLinkBank.setVisibility(View.VISIBLE);
        // getContext() is read when the click happens, not when the view is built.
        btnLinkBank.setOnClickListener(view -> openBankLink(getContext()));

        Button btnDontShow = rootView.findViewById(R.id.btnCardDontShow);
        btnDontShow.setVisibility(View.VISIBLE);
        btnDontShow.setOnClickListener(view -> rewardsFragment.dontShowBankLinkClick());
        return rootView;
    }

    /**
     * Same as the bank status row of RewardsFragment: marks the change as pending, then opens the
     * bank link page in the browser.
     */
    static void openBankLink(Context context) {
        Utility.taplyticsEventLinkBank();
        Map<String, Object> prefsMap = new HashMap<>();
        // The pending flag is written before the browser is opened, so it is stored even if the
        // launch below fails.
        prefsMap.put(PrefsEnum.pendingChange.getValue(), true);
        Utility.updatePrefsToFirestore(prefsMap);
        // Any exception from reading the URL or starting the activity is caught and only printed.
        // An example is ActivityNotFoundException when no app can view the URL. The click then has
        // no visible effect, but the flag is already set.
        try {
            String ampliBankLinkUrl = FirebaseRemoteConfig.getInstance().getString(RemoteConfigEnums.ampli_bank_link.getValue());
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ampliBankLinkUrl)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
