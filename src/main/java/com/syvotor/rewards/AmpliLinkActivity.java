package com.syvotor.rewards;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.syvotor.R;
import com.syvotor.common.RocketmanBaseActivity;
import com.syvotor.common.Utility;
import com.syvotor.enums.PrefsEnum;
import com.syvotor.enums.RemoteConfigEnums;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Explains how the AMPLI account is linked and opens the AMPLI link (remote config ampli_onelink)
 * in the browser.
 */
public class AmpliLinkActivity extends RocketmanBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ampli_link);
        findViewById(R.id.btnAmpliLink).setOnClickListener(view -> onAmpliLinkClick());
    }

    /**
     * The link is stored under AmpliLink in settingsPreferences, which the rewards tab shows as a
     * pending AMPLI link until the scratchpad says otherwise.
     */
    private void onAmpliLinkClick() {
        String ampliOneLink = FirebaseRemoteConfig.getInstance().getString(RemoteConfigEnums.ampli_onelink.getValue());
        Map<String, Object> prefsMap = new HashMap<>();
        prefsMap.put(PrefsEnum.amplilink.getValue(), ampliOneLink);
        Utility.updatePrefsToFirestore(prefsMap);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ampliOneLink)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
