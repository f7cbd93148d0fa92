/*
 * onCreate wires the join and done buttons. onResume reads the user's settingsPreferences document
 * through the named Firebase app and sets the title, message and join button through
 * showWaitlistState. Join shows the terms dialog with the rocketman_login remote config link. The
 * dialog reports back through onNavigateToLogin, which starts sign-in with source "waitlist". Done
 * and back both end at MainActivity.
 */
package com.syvotor.rewards;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvotor.MainActivity;
import com.syvotor.R;
import com.syvotor.accounts.RocketmanSignInActivity;
import com.syvotor.common.FirebaseWrapper;
import com.syvotor.common.RocketmanBaseActivity;
import com.syvotor.common.RocketmanView;
import com.syvotor.common.Utility;
import com.syvotor.enums.PrefsEnum;
import com.syvotor.enums.RemoteConfigEnums;
import com.syvotor.interfaces.OnNavigateToLoginListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.newrelic.agent.android.NewRelic;

/**
 * Rewards waitlist page opened by the waitlist campaign and by web pages. Shows whether the
 * signed-in user is on the waitlist (settingsPreferences/{uid} addedToWaitlist); a user who is not
 * can join through the terms and sign-in screens (source "waitlist").
 */
public class RewardsWaitlistDashbordActivity extends RocketmanBaseActivity implements OnNavigateToLoginListener {

    /**
     * Kept as fields because showWaitlistState updates them later, from the asynchronous Firestore
     * callback.
     */
    private TextView tvWaitlistTitle, tvWaitlistMessage;
    private View btnWaitlistJoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards_waitlist);
        tvWaitlistTitle = findViewById(R.id.tvWaitlistTitle);
        tvWaitlistMessage = findViewById(R.id.tvWaitlistMessage);
        btnWaitlistJoin = findViewById(R.id.btnWaitlistJoin);
        btnWaitlistJoin.setOnClickListener(view -> {
            String tandcLink = FirebaseRemoteConfig.getInstance().getString(RemoteConfigEnums.rocketman_login.getValue());
            // This activity is passed both as the context and as the OnNavigateToLoginListener
            // that the dialog calls.
            new RocketmanView().showTermsAndConditionsDialog(this, this, "waitlist", tandcLink);
        });
        findViewById(R.id.btnWaitlistDone).setOnClickListener(view -> onBackPressed());
    }

    /**
     * Read on every resume, so the state is fresh after returning from the sign-in screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Auth and Firestore are both taken from the same named app, so the uid matches the
        // document read.
        FirebaseApp app = FirebaseApp.getInstance(FirebaseWrapper.getFirebaseInstanceName());
        FirebaseUser currentUser = FirebaseAuth.getInstance(app).getCurrentUser();
        // A missing or anonymous user gets the join state at once, with no Firestore read.
        if (currentUser == null || currentUser.isAnonymous()) {
            showWaitlistState(false);
            return;
        }
        // The callback runs later, so the previous state stays on screen until it completes.
        FirebaseFirestore.getInstance(app).collection("settingsPreferences").document(currentUser.getUid())
                .get().addOnCompleteListener(task -> {
                    boolean addedToWaitlist = false;
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists() && document.getData() != null) {
                            // Boolean.TRUE.equals makes a missing field, a null or a non-Boolean
                            // value such as the string "true" count as not on the waitlist.
                            addedToWaitlist = Boolean.TRUE.equals(document.getData().get(PrefsEnum.addedToWaitlist.getValue()));
                        }
                    } else {
                        // A failed read is reported to New Relic and shown as not on the waitlist,
                        // so the join button appears.
                        NewRelic.recordHandledException(task.getException());
                    }
                    showWaitlistState(addedToWaitlist);
                });
    }

    private void showWaitlistState(boolean addedToWaitlist) {
        tvWaitlistTitle.setText(addedToWaitlist ? R.string.rewards_waitlist_added_title : R.string.rewards_waitlist_join_title);
        tvWaitlistMessage.setText(addedToWaitlist ? R.string.rewards_waitlist_added_body : R.string.rewards_waitlist_join_body);
        btnWaitlistJoin.setVisibility(addedToWaitlist ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onNavigateToLogin(boolean userEmailOptIn) {
        Intent intent = new Intent(this, RocketmanSignInActivity.class);
        // The opt-in chosen in the terms dialog is forwarded under the key RewardsWaitlistActivity
        // reads.
        intent.putExtra("userEmailOptIn", userEmailOptIn);
        intent.putExtra("source", "waitlist");
        startActivity(intent);
    }

    /**
     * Back always goes to the main screen, since this page may be the only one open (campaign
     * start).
     */
    @Override
    public void onBackPressed() {
        // The shared Utility flag is reset before leaving for the main screen.
        Utility.showingRewardsWelcomePage = false;
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP drops anything above an existing MainActivity, and finish removes this page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
