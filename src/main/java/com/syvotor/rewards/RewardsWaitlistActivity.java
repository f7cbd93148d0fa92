/*
 * On creation it writes addedToWaitlist=true to the user's prefs in Firestore. It then shows the
 * "added" title and a message chosen by the userEmailOptIn extra, which counts as false when
 * absent. Done returns to MainActivity.
 */
package com.syvotor.rewards;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.syvotor.MainActivity;
import com.syvotor.R;
import com.syvotor.common.RocketmanBaseActivity;
import com.syvotor.common.Utility;
import com.syvotor.enums.PrefsEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Shown after a sign-in from the waitlist: puts the user on the rewards waitlist and says so.
 * Extra "userEmailOptIn" tells whether the user agreed to be emailed.
 */
public class RewardsWaitlistActivity extends RocketmanBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards_waitlist);
        // The key matches the extra that RewardsWaitlistDashbordActivity puts on the sign-in
        // intent.
        boolean userEmailOptIn = getIntent().getBooleanExtra("userEmailOptIn", false);

        Map<String, Object> prefsMap = new HashMap<>();
        prefsMap.put(PrefsEnum.addedToWaitlist.getValue(), true);
        // Runs on every creation, including recreation. A repeated write stores the same true
        // value.
        Utility.updatePrefsToFirestore(prefsMap);

        ((TextView) findViewById(R.id.tvWaitlistTitle)).setText(R.string.rewards_waitlist_added_title);
        ((TextView) findViewById(R.id.tvWaitlistMessage)).setText(userEmailOptIn
                ? R.string.rewards_waitlist_added_email : R.string.rewards_waitlist_added_body);
        findViewById(R.id.btnWaitlistDone).setOnClickListener(view -> {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes the activities above an existing MainActivity, so back does not
            // return here or to the sign-in screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
    }
}
