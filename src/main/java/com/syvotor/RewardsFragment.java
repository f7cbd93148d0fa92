/*
 * Builds the rewards screen, which shows the current and lifetime balance, the link status cards,
 * the payday notice and a swipeable pager of poll and linking cards. Each onResume clears the
 * pager state and fills in defaults from remote config. It then reads the user's settings
 * preferences document from the secondary Firebase app, which sets the two pending flags and may
 * lead on to the scratchpad document. The resulting ScratchPadDataModel feeds updateBalanceUI and
 * fetchPolls, and the polls server reply arrives in onVolleyResponse or onVolleyResponseError,
 * which build the pager from that model and the flags. The public dontShow methods take one bank
 * card back out of the pager.
 */
package com.syvotor;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.syvotor.common.FirebaseWrapper;
import com.syvotor.common.RocketManApp;
import com.syvotor.common.RocketmanProgressView;
import com.syvotor.common.Utility;
import com.syvotor.data.PollsResponseModel;
import com.syvotor.data.ScratchPadDataModel;
import com.syvotor.enums.AmpliStatusEnum;
import com.syvotor.enums.PrefsEnum;
import com.syvotor.enums.RemoteConfigEnums;
import com.syvotor.interfaces.AppBarStateChangeListener;
import com.syvotor.interfaces.OnVolleyResponseListener;
import com.syvotor.rewards.AmpliBankLinkErrorPagerFragment;
import com.syvotor.rewards.AmpliBankLinkPagerFragment;
import com.syvotor.rewards.AmpliEmailErrorPagerFragment;
import com.syvotor.rewards.AmpliGenericErrorPagerFragment;
import com.syvotor.rewards.AmpliLinkActivity;
import com.syvotor.rewards.AmpliLinkPagerFragment;
import com.syvotor.rewards.FirstPollFragment;
import com.syvotor.rewards.PollActivity;
import com.syvotor.services.RocketManServer;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.NewRelic;
import com.taplytics.sdk.Taplytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a bottom-navigation page through CustomNavFragment, as the polls request listener
 * through OnVolleyResponseListener, and as the tab listener that shows or hides the previous and
 * next buttons.
 */
public class RewardsFragment extends BaseFragment implements CustomNavFragment, OnVolleyResponseListener, TabLayout.OnTabSelectedListener {

    /**
     * Page indicator dots; a TabLayoutMediator links them to the pager only when there is more
     * than one page.
     */
    private TabLayout tab_layout;
    private LinearProgressIndicator progressCurrentBalance;
    /**
     * Expanded toolbar title, with an image span on its final character;
     * setCollapsingOffsetListener puts it back each time the bar is fully expanded.
     */
    private SpannableString expandableSpannedString;
    private FloatingActionButton fabPagerPrevious, fabPagerNext;
    private TextView tvCurrentBalance, tvRemainingBalance, tvAmpliBalance, tvAmpliLinkStatus,
            tvBankLinkStatus, tvLinkErrorMessage, tvFaq, tvPayday, tvContactUsPrefs,
            tvLifetimeBalance;
    // The error card with its Retry button.
    private View errorCard;

    private RelativeLayout layoutAmpliLinkStatus, layoutBankLinkStatus;

    private RocketmanProgressView rocketmanProgressView;
    private ImageView ivRewardsEmptyState, ivChevronAmpliStatus, ivChevronBankStatus, ivPaydayAlert;
    private AppBarLayout appBarLayoutRewards;

    private Button btnCheckAmpliBalance;

    private ViewPager2 viewPagerRewards;
    /**
     * Replaced with a new adapter on every setUpViewPager pass that has at least one page, so
     * older references go stale after a reload.
     */
    private AppPagerAdapter appPagerAdapter;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * The model most recently passed to fetchPolls; showCardToTakePolls and setUpViewPager read
     * it, so a polls reply must follow a fetchPolls call.
     */
    private ScratchPadDataModel scratchPadDataModel;

    /**
     * Reward budget in cents, replaced from remote config in initDataView; it is the progress
     * bar's maximum and the base for the remaining amount, with 500 cents shown as 5.00.
     */
    private int ampliBudgetCents = 500;
    private String ampliEarnLinkUrl;
    private String ampliRewardFaqUrl;

    /**
     * Rebuilt in setUpViewPager and handed to the adapter as the same list object, so removals
     * here change what the adapter reports.
     */
    private List<Fragment> pagerFragmentsList;
    // The page indicator of the last pass with several pages; the next pass detaches it.
    private TabLayoutMediator mTabLayoutMediator;
    private AmpliGenericErrorPagerFragment ampliGenericErrorPagerFragment;
    private AmpliBankLinkErrorPagerFragment ampliBankLinkErrorPagerFragment;
    private AmpliEmailErrorPagerFragment ampliEmailErrorPagerFragment;
    private AmpliBankLinkPagerFragment ampliBankLinkPagerFragment;
    private AmpliLinkPagerFragment ampliLinkPagerFragment;
    private FirstPollFragment firstPollFragment;
    /**
     * Set true in getScratchPadId when the preferences hold a non-blank amplilink value and
     * cleared on each resume; it turns a not-linked status into pending and hides the link and
     * email-error cards.
     */
    private boolean hasAmpliLinkInPrefs = false;
    /**
     * Read from the preferences pendingChange entry and cleared on each resume; it marks the bank
     * link as pending and hides the bank cards and the payday alert.
     */
    private boolean isPendingChange = false;

    private CollapsingToolbarLayout collapsingToolbarLayout;

    @Override
    public String getTitle() {
        // Read through the application context so the title can be given even when the fragment
        // has no attached context.
        return RocketManApp.context.getResources().getString(R.string.common_rewards);
    }

    @Override
    public int getDrawableSelected() {
        // The badge icon variants are chosen whenever MainActivity.showRewardsBadge is set.
        return MainActivity.showRewardsBadge ? R.drawable.ic_reward_badge_selected : R.drawable.ic_rewards_selected;
    }

    @Override
    public int getDrawableUnselected() {
        return MainActivity.showRewardsBadge ? R.drawable.ic_reward_badge : R.drawable.ic_rewards;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page-view event is logged on every resume, including returns from the link screens.
        Utility.taplyticsEventPageView("rewards-v1-1", "");
        // Flags and pager are cleared before loading, so the reload starts from the empty-state
        // image rather than from the previous pass's cards.
        resetFragments();
        // Defaults and click listeners are set before any data arrives, so the screen shows the
        // budget and 0.00 remaining while the Firestore reads run.
        initDataView();
        // When offline the error card shows and both status cards turn grey at once, but the
        // Firestore read below still starts and its callbacks decide what follows.
        if (!Utility.isNetworkAvailable(mApplicationContext)) {
            showInternetErrorView();
            setErrorStatesScratchPad();
        }
        // Starts the chain: preferences document, then scratchpad document, then the polls
        // request, then the pager.
        getScratchPadId();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the loader and the error card when leaving, so a request still in flight does not
        // leave a locked toolbar behind on return.
        resetViews();
    }

    @Override
    public void onStop() {
        super.onStop();
        resetViews();
    }

    /**
     * Resets the per-load state so that setUpViewPager builds its cards only from the coming load,
     * and exceptions here are only printed so a reset problem does not stop the resume.
     */
    private void resetFragments() {
        try {
            //resetting
            hasAmpliLinkInPrefs = false;
            isPendingChange = false;

            // The image is null until onCreateView has run.
            if (ivRewardsEmptyState != null) {
                if (ivRewardsEmptyState.getVisibility() == View.GONE) {
                    ivRewardsEmptyState.setVisibility(View.VISIBLE);
                }
            }

            // The list is cleared only when the adapter and list both hold pages; otherwise the
            // card references stay as they were.
            if (appPagerAdapter != null && appPagerAdapter.getItemCount() > 0 && pagerFragmentsList != null && !pagerFragmentsList.isEmpty()) {
                pagerFragmentsList.clear();
                appPagerAdapter.notifyItemRangeRemoved(0, pagerFragmentsList.size());
                appPagerAdapter.notifyDataSetChanged();
                // Clearing these matters because showCardToTakePolls sets firstPollFragment only
                // when its conditions hold, and setUpViewPager would otherwise add a card kept
                // from the last load.
                firstPollFragment = null;
                ampliLinkPagerFragment = null;
                ampliBankLinkPagerFragment = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetViews() {
        try {
            // The progress view is created in onCreateView, so this check guards calls made before
            // the view exists.
            if (rocketmanProgressView != null) {
                dismissLoadingView();
                dismissInternetErrorView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showInternetErrorView() {
        errorCard.setVisibility(View.VISIBLE);
    }

    private void dismissInternetErrorView() {
        errorCard.setVisibility((View.GONE));
    }

    private void showLoadingView() {
        // Disabling CollapsingToolbarLayout flags making it static and
        // allowing touch events of nested views i.e c_polls_dinner_1_view
        setCollapsingToolbarScrolling(false);
        // Scrolling is switched off before the loader shows, and dismissLoadingView switches it
        // back on, so the two calls must stay paired.
        rocketmanProgressView.showLoadingView();
    }

    private void dismissLoadingView() {
        // Enabling CollapsingToolbarLayout
        setCollapsingToolbarScrolling(true);
        rocketmanProgressView.dismissLoadingView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_rewards, container, false);

        // The layout's toolbar becomes the activity's action bar below; a failure there is only
        // printed.
        Toolbar toolbar = mRootView.findViewById(R.id.toolbar);

        collapsingToolbarLayout = mRootView.findViewById(R.id.toolbar_layout);
        appBarLayoutRewards = mRootView.findViewById(R.id.appBarLayoutRewards);

        tvCurrentBalance = mRootView.findViewById(R.id.tvCurrentBalance);
        progressCurrentBalance = mRootView.findViewById(R.id.progressCurrentBalance);
        tvRemainingBalance = mRootView.findViewById(R.id.tvRemainingBalance);
        tvPayday = mRootView.findViewById(R.id.tvPayday);

        tvAmpliBalance = mRootView.findViewById(R.id.tvAmpliBalance);
        viewPagerRewards = mRootView.findViewById(R.id.viewPagerRewards);
        tab_layout = mRootView.findViewById(R.id.tab_layout);
        ivRewardsEmptyState = mRootView.findViewById(R.id.ivRewardsEmptyState);

        fabPagerPrevious = mRootView.findViewById(R.id.fabPagerPrevious);
        fabPagerNext = mRootView.findViewById(R.id.fabPagerNext);

        btnCheckAmpliBalance = mRootView.findViewById(R.id.btnCheckAmpliBalance);

        layoutAmpliLinkStatus = mRootView.findViewById(R.id.layoutAmpliLinkStatus);
        tvAmpliLinkStatus = mRootView.findViewById(R.id.tvAmpliLinkStatus);
        ivChevronAmpliStatus = mRootView.findViewById(R.id.ivChevronAmpliStatus);

        tvBankLinkStatus = mRootView.findViewById(R.id.tvBankLinkStatus);
        ivChevronBankStatus = mRootView.findViewById(R.id.ivChevronBankStatus);
        layoutBankLinkStatus = mRootView.findViewById(R.id.layoutBankLinkStatus);

        ivPaydayAlert = mRootView.findViewById(R.id.ivPaydayAlert);

        tvLinkErrorMessage = mRootView.findViewById(R.id.tvLinkErrorMessage);
        tvFaq = mRootView.findViewById(R.id.tvFaq);
        tvContactUsPrefs = mRootView.findViewById(R.id.tvContactUsPrefs);
        errorCard = mRootView.findViewById(R.id.tvErrorCard);
        tvLifetimeBalance = mRootView.findViewById(R.id.tvLifetimeBalance);

        try {
            mActivity.setSupportActionBar(toolbar);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Two spaces are added so the image span can replace the last one and leave a gap after
        // the text; a 7-character title gives length 9 and a span from index 8 to 9.
        String title = mApplicationContext.getResources().getString(R.string.common_rewards) + "  ";
        expandableSpannedString = new SpannableString( title );
        expandableSpannedString.setSpan( new ImageSpan( mApplicationContext, R.drawable.ic_beta ), title.length() - 1, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        collapsingToolbarLayout.setTitle(expandableSpannedString);
        // The offset listener switches between this spanned title and a plain collapsed title.
        setCollapsingOffsetListener();
        // One progress view is kept per created view and used by showLoadingView and
        // dismissLoadingView.
        rocketmanProgressView = new RocketmanProgressView(mRootView, mActivity, "");

        // Retry button for Internet error
        LinearLayout layoutBtnRetry = mRootView.findViewById(R.id.layoutBtnRetry);
        // Retry does nothing while offline; once online it hides the card and calls onResume
        // directly to run the whole load again.
        layoutBtnRetry.setOnClickListener(v -> {
            if (Utility.isNetworkAvailable(mApplicationContext)) {
                dismissInternetErrorView();
                onResume();
            }
        });
        return mRootView;
    }

    private void setCollapsingOffsetListener() {
        // The collapsed title uses the beta text instead of the image, joined to the rewards word
        // with one space.
        String collapsedTitle = mApplicationContext.getResources().getString(R.string.common_rewards) + " " + mApplicationContext.getResources().getString(R.string.rewards_beta_title);
        appBarLayoutRewards.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Only the fully collapsed and fully expanded states change the title; any other
                // state keeps whichever title was set last.
                if (state.equals(State.COLLAPSED)) {
                    //Collapsing is collapsed
                    collapsingToolbarLayout.setTitle(collapsedTitle);
                } else if (state.equals(State.EXPANDED)) {
                    collapsingToolbarLayout.setTitle(expandableSpannedString);
                }
            }
        });
    }

    /**
     * Reads the remote config values used by this screen and sets the button listeners again on
     * every resume; if reading fails, the earlier values are kept.
     */
    private void initDataView() {
        // Remote config values
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        try {
            // The long value is narrowed to int, so budgets are treated as cents within int range.
            ampliBudgetCents = (int) mFirebaseRemoteConfig.getLong(RemoteConfigEnums.ampli_budget_cents.getValue());
            ampliEarnLinkUrl = mFirebaseRemoteConfig.getString(RemoteConfigEnums.ampli_balance_check.getValue());
            ampliRewardFaqUrl = mFirebaseRemoteConfig.getString(RemoteConfigEnums.ampli_reward_faq.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Listeners are set again each time, which replaces any earlier listener on the same view.
        btnCheckAmpliBalance.setOnClickListener(view -> onCheckAmpliBalanceClick());
        tvFaq.setOnClickListener(view -> onFaqClick());
        tvContactUsPrefs.setOnClickListener(view -> onContactUsClick());

        // Set PayDay date
        showPayDayUi();

        // Shows placeholder balances that updateBalanceUI or setErrorStatesBalance overwrite
        // later.
        loadDefaultUi();
    }

    private void loadDefaultUi() {
        // Show Default Balance
        String defaultAmpliString = "/$" + String.format(Locale.getDefault(), "%.2f", Utility.getDollarValueFromCents(ampliBudgetCents));
        tvAmpliBalance.setText(defaultAmpliString);

        // Show default Remaining amount
        double remaining = 0;
        String remainingAmountString = "$" + getString(R.string.rewards_remaining, String.format(Locale.getDefault(), "%.2f", remaining));
        tvRemainingBalance.setText(remainingAmountString);
    }

    /**
     * Reads settingsPreferences/<uid> from the secondary Firebase app and sets hasAmpliLinkInPrefs
     * and isPendingChange before any balance or pager work. With no signed-in user nothing is
     * requested and the screen keeps its defaults. A document that does not exist or has no data
     * also ends the chain without balance, error or pager updates.
     */
    private void getScratchPadId() {
        String secondaryAppName = FirebaseWrapper.getFirebaseInstanceName();
        // Initialize secondary FirebaseApp.
        FirebaseApp secondary = FirebaseApp.getInstance(secondaryAppName);
        // Retrieve secondary FirebaseFirestore instance.
        FirebaseFirestore db = FirebaseFirestore.getInstance(secondary);
        // Retrieve secondary FirebaseAuth instance.
        FirebaseAuth auth = FirebaseAuth.getInstance(secondary);

        //retrieve UserUUID
        if (auth.getCurrentUser() != null) {
            String userUUID = auth.getCurrentUser().getUid();
            DocumentReference docRef = db.collection("settingsPreferences").document(userUUID);
            docRef.get().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists() && document.getData() != null) {
                        try {
                            Map<String, Object> prefAttrMap = document.getData();
                            // Any non-blank amplilink value counts as a pending link, whatever its
                            // content.
                            if (prefAttrMap.containsKey(PrefsEnum.amplilink.getValue())) {
                                String amplilinkStatus = (String) prefAttrMap.get(PrefsEnum.amplilink.getValue());
                                if (amplilinkStatus != null && !amplilinkStatus.trim().isEmpty()) {
                                    hasAmpliLinkInPrefs = true;
                                }
                            }
                            if (prefAttrMap.containsKey(PrefsEnum.pendingChange.getValue())) {
                                // The value is cast straight to boolean; a value of another type
                                // throws, and the catch below switches to the error states.
                                isPendingChange = (boolean) prefAttrMap.get(PrefsEnum.pendingChange.getValue());
                            }
                            // A scratchpad id leads to the second read; without one, an empty
                            // model is used for both the pager and the balances, so new users
                            // still get the linking cards.
                            if (prefAttrMap.containsKey(PrefsEnum.scratchpadid.getValue())) {
                                String scratchpadId = (String) prefAttrMap.get(PrefsEnum.scratchpadid.getValue());
                                if (scratchpadId != null && !scratchpadId.isEmpty()) {
                                    getScratchPad(scratchpadId);
                                } else {
                                    fetchPolls(new ScratchPadDataModel());
                                    updateBalanceUI(new ScratchPadDataModel());
                                }
                            } else {
                                fetchPolls(new ScratchPadDataModel());
                                updateBalanceUI(new ScratchPadDataModel());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            NewRelic.recordHandledException(e);
                            setErrorStatesScratchPad();
                            setErrorStatesBalance();
                        }
                    }
                } else {
                    NewRelic.recordHandledException(task.getException());
                    setErrorStatesScratchPad();
                    setErrorStatesBalance();
                }
            });
        }
    }

    /**
     * Reads scratchpad/<id> from the secondary app and turns the map into a ScratchPadDataModel
     * with Gson, by way of a JSON string, then feeds both the balance area and the polls request.
     */
    private void getScratchPad(String scratchpadId) {
        String secondaryAppName = FirebaseWrapper.getFirebaseInstanceName();
        // Initialize secondary FirebaseApp.
        FirebaseApp secondary = FirebaseApp.getInstance(secondaryAppName);
        // Retrieve secondary FirebaseFirestore instance.
        FirebaseFirestore db = FirebaseFirestore.getInstance(secondary);

        DocumentReference docRef = db.collection("scratchpad").document(scratchpadId);
        docRef.get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentSnapshot document = task.getResult();
                if (document.exists() && document.getData() != null) {
                    try {
                        Gson googleJson = new Gson();
                        // The Firestore map is written out as JSON and read back so Gson can fill
                        // the model's fields by name.
                        String jsonOutput = googleJson.toJson(document.getData());
                        ScratchPadDataModel data = googleJson.fromJson(jsonOutput, ScratchPadDataModel.class);

                        // taplytics bank linking complete event
                        if (data.getStatus().equalsIgnoreCase(AmpliStatusEnum.Linked.getValue()) && !Utility.getSavedSharedPrefsString(mApplicationContext, "userLinked", "").equals(AmpliStatusEnum.Linked.getValue())) {
                            taplyticsEventBankLinkCompleted();
                        }
                        // A missing lifetime total becomes -1, which updateBalanceUI shows as a
                        // grey dash instead of 0.00.
                        if(!document.getData().containsKey("TotalBalanceCENTS")){
                            data.setTotalBalanceCENTS(-1);
                        }

                        // The saved status is updated after the check above, so the next load
                        // compares against this one.
                        Utility.saveSharedPrefsString(mApplicationContext, "userLinked", data.getStatus());
                        // The balances are updated before the polls request, so the status cards
                        // are set before the pager is built.
                        updateBalanceUI(data);
                        fetchPolls(data);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        NewRelic.recordHandledException(e);
                        setErrorStatesScratchPad();
                        setErrorStatesBalance();
                    }
                } else {
                    // document doesn't exist
                    setErrorStatesScratchPad();
                    setErrorStatesBalance();
                }
            } else {
                Log.d(TAG, "get failed with ", task.getException());
                NewRelic.recordHandledException(task.getException());
                setErrorStatesScratchPad();
                setErrorStatesBalance();
            }
        });
    }

    /**
     * Fills the balance area from the model and grays it out when offline. The link status cards
     * and payday alert change only when online.
     */
    private void updateBalanceUI(ScratchPadDataModel scratchPadDataModel) {
        // set color for incoming data
        int colorEnabled = ContextCompat.getColor(mApplicationContext, R.color.almost_black);
        int colorDisabled = ContextCompat.getColor(mApplicationContext, R.color.grey_tint);
        // Grey marks values that may be stale because the device is offline.
        int color = Utility.isNetworkAvailable(mApplicationContext) ? colorEnabled : colorDisabled;

        // Cents become dollars, for example 250 cents shows as $2.50.
        double currentBalanceProgress = scratchPadDataModel.getCurrentBalanceCENTS() != 0 ? (double) scratchPadDataModel.getCurrentBalanceCENTS() / 100.0 : 0;
        // Show Current MyCurrent Balance UI
        String currentBalanceString = "$" + String.format(Locale.getDefault(), "%.2f", currentBalanceProgress);
        tvCurrentBalance.setText(currentBalanceString);
        tvCurrentBalance.setTextColor(color);

        // Show Current Lifetime Balance UI
        String lifetimeBalanceString = "";
        // A negative total, set to -1 when the field is absent, shows a grey dash.
        if(scratchPadDataModel.getTotalBalanceCENTS() < 0){
            tvLifetimeBalance.setTextColor(ContextCompat.getColor(mApplicationContext, R.color.grey_tint));
            lifetimeBalanceString = "—";
            tvLifetimeBalance.setText(lifetimeBalanceString);
        } else {

            lifetimeBalanceString = "$" + String.format(Locale.getDefault(), "%.2f", scratchPadDataModel.getTotalBalanceToDisplay());
            tvLifetimeBalance.setText(lifetimeBalanceString);
            tvLifetimeBalance.setTextColor(color);
        }

        //Show remaining Balance UI
        double remaining = 0;
        // Remaining is (budget - current) / 100; a budget of 500 with 320 current gives 1.80, a
        // current of 600 gives -1.00, and an exact match stays 0.
        if (scratchPadDataModel.getCurrentBalanceCENTS() != ampliBudgetCents) {
            remaining = ((double) ampliBudgetCents - (double) scratchPadDataModel.getCurrentBalanceCENTS()) / 100.0;
        }
        String remainingAmount = String.format(Locale.getDefault(), "%.2f", remaining);
        String remainingAmountString = "$" + getString(R.string.rewards_remaining, remainingAmount);
        Spannable remainingText = new SpannableString(remainingAmountString);
        // Only the dollar amount takes the status color. The rest keeps the view's own color.
        remainingText.setSpan(new ForegroundColorSpan(color), 0, remainingAmount.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRemainingBalance.setText(remainingText);

        // The bar works in cents, so the budget is its maximum and the current balance its target.
        progressCurrentBalance.setMax(ampliBudgetCents);
        progressCurrentBalance.setIndicatorColor(color);
        // Animates from the bar's present progress to the new value over 500 ms after a 300 ms
        // delay.
        ObjectAnimator animation = ObjectAnimator.ofInt (progressCurrentBalance, "progress", scratchPadDataModel.getCurrentBalanceCENTS());
        animation.setDuration (500); // 0.5 second
        animation.setStartDelay(300);
        // A newer animator on the same bar and property cancels this one, so quick reloads do not
        // fight over the progress value.
        animation.setAutoCancel(true);
        animation.start();

        // When offline these are skipped, leaving the grey error states that onResume set.
        if (Utility.isNetworkAvailable(mApplicationContext)) {
            setAmpliLinkStatusCard(scratchPadDataModel);
            setBankLinkStatusCard(scratchPadDataModel);
            //set paydaystatus
            updatePayDayStatus(scratchPadDataModel.getStatus());
        }
    }

    /**
     * Chooses among three states. Approved or Linked shows linked in green, the preferences flag
     * shows pending, and anything else shows not linked in red with a chevron that opens
     * AmpliLinkActivity.
     */
    private void setAmpliLinkStatusCard(ScratchPadDataModel scratchPadDataModel) {
        View.OnClickListener linkListener = null;
        int chevronVisibility = View.GONE;
        int color;
        String pendingAmpliLinkTxt;
        // Status comparisons ignore case, and both Approved and Linked count as a linked account
        // here.
        if (scratchPadDataModel.getStatus().equalsIgnoreCase(AmpliStatusEnum.Approved.getValue())
                || scratchPadDataModel.getStatus().equalsIgnoreCase(AmpliStatusEnum.Linked.getValue())) {
            // ampli linked
            pendingAmpliLinkTxt = mApplicationContext.getString(R.string.ampli_account_linked);
            color = ContextCompat.getColor(mApplicationContext, R.color.rocketman_green);
        } else if (hasAmpliLinkInPrefs) {
            //Pending Ampli Link
            pendingAmpliLinkTxt = mApplicationContext.getString(R.string.ampli_account_pending);
            color = ContextCompat.getColor(mApplicationContext, R.color.almost_black);
        } else {
            // ampli not linked
            pendingAmpliLinkTxt = mApplicationContext.getString(R.string.ampli_account_notlinked);
            color = ContextCompat.getColor(mApplicationContext, R.color.rocketman_red);
            chevronVisibility = View.VISIBLE;
            linkListener = v -> {
                try {
                    Intent ampliLinkIntent = new Intent(getCurrentContext(), AmpliLinkActivity.class);
                    startActivity(ampliLinkIntent);
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            };
        }

        tvAmpliLinkStatus.setText(pendingAmpliLinkTxt);
        tvAmpliLinkStatus.setTextColor(color);
        try {
            // Passing null in the first two states replaces any listener set on an earlier pass,
            // so the card stops opening the link screen once it is linked or pending.
            layoutAmpliLinkStatus.setOnClickListener(linkListener);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        ivChevronAmpliStatus.setVisibility(chevronVisibility);
    }

    /**
     * Same three-state pattern as the link card, but only Linked counts as linked here, and the
     * pending case follows isPendingChange.
     */
    private void setBankLinkStatusCard(ScratchPadDataModel scratchPadDataModel) {
        View.OnClickListener linkListener = null;
        int chevronVisibility = View.GONE;
        int color;
        String bankLinkedTxt = "";
        if (scratchPadDataModel.getStatus().equalsIgnoreCase(AmpliStatusEnum.Linked.getValue())) {
            // ampli linked
            bankLinkedTxt = mApplicationContext.getString(R.string.ampli_account_linked);
            color = ContextCompat.getColor(mApplicationContext, R.color.rocketman_green);
        } else if (isPendingChange) {
            //get pendingChange
            bankLinkedTxt = mApplicationContext.getString(R.string.ampli_account_pending);
            color = ContextCompat.getColor(mApplicationContext, R.color.almost_black);
        } else {
            // ampli not linked
            bankLinkedTxt = mApplicationContext.getString(R.string.ampli_account_notlinked);
            color = ContextCompat.getColor(mApplicationContext, R.color.rocketman_red);
            chevronVisibility = View.VISIBLE;
            // Tapping a not-linked bank card runs the same flow as the bank card in the pager.
            linkListener = v -> onAmpliBankLinkClick();
        }

        tvBankLinkStatus.setText(bankLinkedTxt);
        tvBankLinkStatus.setTextColor(color);
        try {
            layoutBankLinkStatus.setOnClickListener(linkListener);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        ivChevronBankStatus.setVisibility(chevronVisibility);
    }

    /**
     * The payday alert and message show only when the status is not Linked and no bank change is
     * pending.
     */
    private void updatePayDayStatus(String userStatus) {
        if (!userStatus.equalsIgnoreCase(AmpliStatusEnum.Linked.getValue()) && !isPendingChange) {
            tvLinkErrorMessage.setVisibility(View.VISIBLE);
            ivPaydayAlert.setVisibility(View.VISIBLE);
        } else {
            tvLinkErrorMessage.setVisibility(View.GONE);
            ivPaydayAlert.setVisibility(View.GONE);
        }
    }

    // bank link
    private void onAmpliBankLinkClick() {
        // TAP logging bank link tap
        Utility.taplyticsEventLinkBank();

        String ampliBankLinkUrl = mFirebaseRemoteConfig.getString(RemoteConfigEnums.ampli_bank_link.getValue());
        Map<String, Object> prefsMap = new HashMap<String, Object>();
        prefsMap.put(PrefsEnum.pendingChange.getValue(), true);
        // The flag is written before the browser opens, so the next resume reads it as pending
        // even if the browser fails; the local isPendingChange is not changed here.
        Utility.updatePrefsToFirestore(prefsMap);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(ampliBankLinkUrl));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The payday text comes straight from remote config and is greyed out when offline.
     */
    private void showPayDayUi() {
        try {
            String paydayString = mFirebaseRemoteConfig.getString(RemoteConfigEnums.ampli_payday.getValue());
            tvPayday.setText(paydayString);

            // set color for incoming data
            int colorEnabled = ContextCompat.getColor(mApplicationContext, R.color.almost_black);
            int colorDisabled = ContextCompat.getColor(mApplicationContext, R.color.grey_tint);
            int textColor = Utility.isNetworkAvailable(mApplicationContext) ? colorEnabled : colorDisabled;
            tvPayday.setTextColor(textColor);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both status cards show not-linked in grey. Their click listeners and chevrons stay as they
     * were last set.
     */
    private void setErrorStatesScratchPad() {
        String pendingAmpliLinkTxt = mApplicationContext.getString(R.string.ampli_account_notlinked);
        int color = ContextCompat.getColor(mApplicationContext, R.color.grey_tint);

        tvAmpliLinkStatus.setText(pendingAmpliLinkTxt);
        tvAmpliLinkStatus.setTextColor(color);

        tvBankLinkStatus.setText(pendingAmpliLinkTxt);
        tvBankLinkStatus.setTextColor(color);
    }

    /**
     * Replaces every balance value with a dash, shows the error card with its Retry button, and
     * hides the payday alert.
     */
    private void setErrorStatesBalance() {

        // set color for incoming data
        int color = ContextCompat.getColor(mApplicationContext, R.color.grey_tint);

        //Show Current MyCurrent Balance UI
        tvCurrentBalance.setText("—");
        tvCurrentBalance.setTextColor(color);

        tvLifetimeBalance.setTextColor(color);
        tvLifetimeBalance.setText("—");

        //Show remaining Balance UI
        String remainingAmountString = "— " + getString(R.string.rewards_remaining).replace("%s", "");
        Spannable remainingText = new SpannableString(remainingAmountString);
        // Only the dash at index 0 takes the grey color.
        remainingText.setSpan(new ForegroundColorSpan(color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRemainingBalance.setText(remainingText);

        // Show error card
        errorCard.setVisibility(View.VISIBLE);

        // Hide pay day status
        tvLinkErrorMessage.setVisibility(View.GONE);
        ivPaydayAlert.setVisibility(View.GONE);
    }

    /**
     * Sends the polls request for this model with the rounded location; offline it returns before
     * the loader shows, so no pager is built on that pass.
     */
    private void fetchPolls(ScratchPadDataModel scratchPadDataModel) {

        if (!Utility.isNetworkAvailable(mApplicationContext)) return;

        //Hiding ErrorCard
        if(errorCard.getVisibility()==View.VISIBLE) errorCard.setVisibility(View.GONE);

        showLoadingView();

        // With no known location, 0 and 0 are sent.
        double currentLatitude = 0;
        double currentLongitude = 0;

        try {
            if (MainActivity.MyCurrentLocation != null) {
                currentLatitude = Utility.get3DigitPrecisionValue(MainActivity.MyCurrentLocation.getLatitude());
                currentLongitude = Utility.get3DigitPrecisionValue(MainActivity.MyCurrentLocation.getLongitude());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stored before the request so the reply handlers use this load's model.
        this.scratchPadDataModel = scratchPadDataModel;

        Map<String, String> parameters = new HashMap<>();
        parameters.put("cohortid", scratchPadDataModel.getCohortId());
        parameters.put("balanceCENTS", String.valueOf(scratchPadDataModel.getCurrentBalanceCENTS()));
        parameters.put("latitude", String.valueOf(currentLatitude));
        parameters.put("longitude", String.valueOf(currentLongitude));

        // The reply arrives in onVolleyResponse or onVolleyResponseError on this fragment.
        RocketManServer.getInstance().sendVolleyGetRequest(mApplicationContext, RocketManServer.Action.POLLS, parameters, this);
    }

    @Override
    public void onVolleyResponse(String volleyResponse) {
        // The loader is dismissed first, which also unlocks the toolbar scrolling.
        dismissLoadingView();
        Gson googleJson = new Gson();
        try {
            PollsResponseModel response = googleJson.fromJson(volleyResponse, PollsResponseModel.class);
            showCardToTakePolls(response);
        } catch (Exception e) {
            e.printStackTrace();
            NewRelic.recordHandledException(e);
            // An unparsable reply is treated as having no polls, so the linking cards are still
            // shown.
            showCardToTakePolls(new PollsResponseModel());
        }
    }

    @Override
    public void onVolleyResponseError(Exception error) {
        dismissLoadingView();
        // A failed request also builds the pager with no poll card.
        showCardToTakePolls(new PollsResponseModel());
    }

    /**
     * Adds a first-poll card only when the model lists no answered polls and the reply has at
     * least one poll. That first poll goes into the static PollActivity.pollsDataToParcel for the
     * poll screen to read.
     */
    private void showCardToTakePolls(PollsResponseModel pollsResponse) {
        if ((scratchPadDataModel.getPollsAnswered() == null || scratchPadDataModel.getPollsAnswered().isEmpty())
                && (pollsResponse != null && pollsResponse.getPolls() != null && !pollsResponse.getPolls().isEmpty())) {
            PollActivity.pollsDataToParcel = pollsResponse.getPolls().get(0);
            firstPollFragment = new FirstPollFragment(mActivity, pollsResponse);
        }
        setUpViewPager();
    }

    /**
     * Builds the card list in a fixed order: poll, link, email error, generic error, then bank.
     * For example, a New status with neither flag set gives a link card and a bank link card, so
     * two pages, the indicator and the next button.
     */
    private void setUpViewPager() {
        try {
            pagerFragmentsList = new ArrayList<>();
            if (firstPollFragment != null) {
                pagerFragmentsList.add(firstPollFragment);
            }

            // add AMPLI link fragment
            if(!hasAmpliLinkInPrefs && (scratchPadDataModel == null || scratchPadDataModel.getStatus().equalsIgnoreCase(AmpliStatusEnum.New.getValue()))) {
                ampliLinkPagerFragment = new AmpliLinkPagerFragment();
                pagerFragmentsList.add(ampliLinkPagerFragment);
            }

            // A Rejected status shows the email error card unless a link is already pending.
            if (!hasAmpliLinkInPrefs && scratchPadDataModel.getStatus().equalsIgnoreCase(AmpliStatusEnum.Rejected.getValue())) {
                ampliEmailErrorPagerFragment = new AmpliEmailErrorPagerFragment();
                pagerFragmentsList.add(ampliEmailErrorPagerFragment);
            }

            // An Invalid status always adds the generic error card, which is given the pending
            // flag.
            if (scratchPadDataModel.getStatus().equalsIgnoreCase(AmpliStatusEnum.Invalid.getValue())) {
                ampliGenericErrorPagerFragment = new AmpliGenericErrorPagerFragment(isPendingChange);
                pagerFragmentsList.add(ampliGenericErrorPagerFragment);
            }
            // add Bank link fragment
            if(!isPendingChange && !scratchPadDataModel.getStatus().equalsIgnoreCase(AmpliStatusEnum.Linked.getValue())) {
                if(scratchPadDataModel.getStatus().equalsIgnoreCase(AmpliStatusEnum.Approved.getValue())) {
                    ampliBankLinkErrorPagerFragment = new AmpliBankLinkErrorPagerFragment(this);
                    pagerFragmentsList.add(ampliBankLinkErrorPagerFragment);
                } else {
                    ampliBankLinkPagerFragment = new AmpliBankLinkPagerFragment(this);
                    pagerFragmentsList.add(ampliBankLinkPagerFragment);
                }
            }

            // With no cards the adapter is left unchanged, and the empty-state image that
            // resetFragments made visible stays shown.
            if (!pagerFragmentsList.isEmpty()) {
                ivRewardsEmptyState.setVisibility(View.GONE);
                // A new adapter is made on each pass using this fragment's child FragmentManager and
                // its view's lifecycle, so the pages go with this view. The list is shared with the
                // adapter, so later removals show after notifyDataSetChanged.
                appPagerAdapter = new AppPagerAdapter(getChildFragmentManager(), getViewLifecycleOwner().getLifecycle(), pagerFragmentsList);

                viewPagerRewards.setAdapter(appPagerAdapter);
                // A limit equal to the page count keeps every card alive while swiping.
                viewPagerRewards.setOffscreenPageLimit(pagerFragmentsList.size());

                // The last pass's page indicator is dropped; indicator tabs are attached again when
                // there is more than one page
                if (mTabLayoutMediator != null) {
                    mTabLayoutMediator.detach();
                }
                // The previous button is left to onTabSelected, which runs once tabs are attached.
                fabPagerNext.setVisibility(pagerFragmentsList.size() > 1 ? View.VISIBLE : View.GONE);
                if (pagerFragmentsList.size() > 1) {
                    mTabLayoutMediator =
                            new TabLayoutMediator(tab_layout, viewPagerRewards, (tab, position) -> {
                            });
                    mTabLayoutMediator.attach();
                    tab_layout.addOnTabSelectedListener(this);
                }

                fabPagerNext.setOnClickListener(view -> {
                    try {
                        viewPagerRewards.setCurrentItem(viewPagerRewards.getCurrentItem() + 1, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                fabPagerPrevious.setOnClickListener(view -> {
                    try {
                        viewPagerRewards.setCurrentItem(viewPagerRewards.getCurrentItem() - 1, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            NewRelic.recordHandledException(e);

        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Previous is hidden on the first page and next on the last; with three pages, position 2
        // hides next and shows previous.
        fabPagerPrevious.setVisibility(tab.getPosition() == 0 ? View.GONE : View.VISIBLE);
        fabPagerNext.setVisibility(tab.getPosition() == pagerFragmentsList.size() - 1 ? View.GONE : View.VISIBLE);

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Serves the fragment instances kept in the shared list rather than creating new ones, so
     * positions and count follow that list as it is changed.
     */
    public static class AppPagerAdapter extends FragmentStateAdapter {

        private List<Fragment> fragments;

        public AppPagerAdapter(FragmentManager fm, Lifecycle lifecycle, List<Fragment> fragments) {
            super(fm, lifecycle);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

    }

    /**
     * Public entry that marks the bank link as pending on its status card and takes the regular
     * bank card out of the pager, showing the empty state if no cards remain. It does not change
     * isPendingChange or write to Firestore.
     */
    public void dontShowBankLinkClick() {
        // remove bank link pager fragment from list
        tvBankLinkStatus.setText(mApplicationContext.getString(R.string.ampli_account_pending));
        tvBankLinkStatus.setTextColor(ContextCompat.getColor(mApplicationContext, R.color.almost_black));

        // Runs only when a regular bank card was built since the last reset.
        if (appPagerAdapter != null && ampliBankLinkPagerFragment != null) {
            pagerFragmentsList.remove(ampliBankLinkPagerFragment);
            appPagerAdapter.notifyDataSetChanged();
            if(pagerFragmentsList == null || pagerFragmentsList.isEmpty()) {
                ivRewardsEmptyState.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does the same for the bank error card made for the Approved status.
     */
    public void dontShowBankErrorLinkClick() {
        tvBankLinkStatus.setText(mApplicationContext.getString(R.string.ampli_account_pending));
        tvBankLinkStatus.setTextColor(ContextCompat.getColor(mApplicationContext, R.color.almost_black));

        if (appPagerAdapter != null && ampliBankLinkErrorPagerFragment != null) {
            pagerFragmentsList.remove(ampliBankLinkErrorPagerFragment);
            appPagerAdapter.notifyDataSetChanged();
            if(pagerFragmentsList == null || pagerFragmentsList.isEmpty()) {
                ivRewardsEmptyState.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the remote-config balance URL in a browser; the analytics event is logged even when
     * opening fails.
     */
    private void onCheckAmpliBalanceClick() {
        try {
            if (ampliEarnLinkUrl != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(ampliEarnLinkUrl));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //TAP logging
        taplyticsEventCheckAmpliBalance();
    }

    /**
     * Sends a PAGEVIEW analytics event tagged with the server name from FirebaseWrapper.
     */
    private void taplyticsEventBankLinkCompleted() {
        JSONObject eventJsonObject = new JSONObject();
        try {
            eventJsonObject.put("event", "rewards_bankLinkCompleted");
            eventJsonObject.put("env", FirebaseWrapper.getServerName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Taplytics.logEvent("PAGEVIEW", null, eventJsonObject);
    }

    /**
     * Same event shape, adding the page location used in the page-view event.
     */
    private void taplyticsEventCheckAmpliBalance() {
        JSONObject eventJsonObject = new JSONObject();
        try {
            eventJsonObject.put("event", "ampli_checkBalance");
            eventJsonObject.put("app_location", "rewards-v1-1");
            eventJsonObject.put("env", FirebaseWrapper.getServerName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Taplytics.logEvent("PAGEVIEW", null, eventJsonObject);
    }

    /**
     * Switches the collapsing toolbar between scroll-and-collapse and no-scroll by changing its
     * layout params and applying them again.
     */
    private void setCollapsingToolbarScrolling(boolean enabled) {
        // Disabling CollapsingToolbarLayout flags making it static and
        // allowing touch events of nested views
        // ie c_polls_dinner_1_view Q3 polls view
        AppBarLayout.LayoutParams params = ( AppBarLayout.LayoutParams ) collapsingToolbarLayout.getLayoutParams();
        if ( enabled ) {
            params.setScrollFlags( AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED );
        } else {
            params.setScrollFlags( AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL );
        }
        collapsingToolbarLayout.setLayoutParams(params);
    }

    /**
     * Opens the FAQ URL from remote config in the in-app web view, titled with the app name;
     * nothing starts while the fragment has no context.
     */
    public void onFaqClick() {
        Intent intent = new Intent( getContext(), RocketmanWebviewActivity.class);
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

        // put the link on intent
        intent.putExtra( "link", ampliRewardFaqUrl );
        intent.putExtra("title", getString(R.string.app_name));

        if (getContext() != null) {
            getContext().startActivity(intent);
        }
    }

    /**
     * Composes a support email to the remote-config address. The body ends with the signed-in
     * user's ID after blank lines, and the ID is empty when nobody is signed in.
     */
    public void onContactUsClick() {
        String receiverEmailId = mFirebaseRemoteConfig.getString(RemoteConfigEnums.support_email.getValue());
        String secondaryAppName = FirebaseWrapper.getFirebaseInstanceName();
        FirebaseApp secondary = FirebaseApp.getInstance(secondaryAppName);
        FirebaseAuth auth = FirebaseAuth.getInstance(secondary);
        String uid = "";
        FirebaseUser currentUser = auth.getCurrentUser();
        if (currentUser != null) {
            uid = currentUser.getUid();
        }

        String extraBody = "\n\n\n\n\nID: " + uid;
        Utility.composeEmail(mActivity, receiverEmailId, "Android Rocketman App version 10.4.0", extraBody);
    }
}
