/*
 * Shows a poll as a ViewPager2 whose first page is a landing fragment, followed by one
 * PollFragment per question, all built up front from the static pollsDataToParcel, which the
 * caller must set before starting the activity. onCreate reads an optional "source" label and an
 * answered-poll count from the intent. It then starts an asynchronous two-step Firestore read
 * (user preferences, then the scratchpad document they point to) that fills scratchPad whenever it
 * completes, and builds the pages. Pages change only from code such as onTakeThePollClick, because
 * swiping is turned off. A back press goes first to a listener that a fragment registers;
 * otherwise, when Utility.hasUserAuthModified is set, it may reopen MainActivity.
 */
package com.syvotor.rewards;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.syvotor.MainActivity;
import com.syvotor.R;
import com.syvotor.common.FirebaseWrapper;
import com.syvotor.common.RocketmanBaseActivity;
import com.syvotor.common.Utility;
import com.syvotor.data.PollsData;
import com.syvotor.data.ScratchPadDataModel;
import com.syvotor.enums.PrefsEnum;
import com.syvotor.interfaces.OnFragmentBackPressListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.NewRelic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Hosts the poll landing page followed by one page per poll question */
public class PollActivity extends RocketmanBaseActivity {
  /**
   * Intent extra key for the number of polls already answered; the value is handed unchanged to
   * every PollFragment.
   */
  public static final String KEY_TOTAL_POLLS_ANSWERED = "totalPolls";
  /**
   * Static hand-off of the poll to display; onCreate uses it without a null check, so it must be
   * assigned before this activity starts.
   */
  public static PollsData pollsDataToParcel;
  /**
   * Registered by a fragment through setOnFragmentBackPressListener; while it is non-null and the
   * auth flag is clear, it takes over every back press.
   */
  public OnFragmentBackPressListener onFragmentBackPressListener;
  protected ViewPager2 viewPager2Polls;
  /**
   * Page 0 holds the landing fragment and page i (1..n) holds question i-1.
   */
  protected List<Fragment> listPollsFragments;
  /**
   * Stays 0 when the intent carries no count extra.
   */
  private int totalPollsTaken = 0;
  private PollsFragmentAdapter mAdapter;
  /**
   * Filled asynchronously by the Firestore callbacks; stays null until both reads succeed, or for
   * good if either fails.
   */
  private ScratchPadDataModel scratchPad;
  private static boolean showDialogOnBackpress = false;
  /**
   * Empty unless the intent supplies "source"; onBackPressed compares it with the arrivals title.
   */
  private String source = "";

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_poll);
    TextView headerTvBtnBack = findViewById(R.id.tvBtnBack);
    viewPager2Polls = findViewById(R.id.viewPager2Polls);

    // Runs before the pages exist and completes later, so fragments cannot rely on scratchPad at
    // creation; until then getScratchPad() hands out an empty model.
    getScratchPadId();
    try {
      if (this.getIntent() != null) {

        // The source label replaces the text of the header back button.
        if (this.getIntent().hasExtra("source")) {
          source = getIntent().getStringExtra("source");
          headerTvBtnBack.setText(source);
        }
        if (this.getIntent().hasExtra(KEY_TOTAL_POLLS_ANSWERED))
          totalPollsTaken = getIntent().getIntExtra(KEY_TOTAL_POLLS_ANSWERED, 0);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The header button goes through the same onBackPressed logic as the system back key.
    headerTvBtnBack.setOnClickListener((View view) -> {
      onBackPressed();
    });

    showPollsUI(pollsDataToParcel);
    // Clears the shared flag once this screen opens, so onBackPressed takes the auth branch only
    // if something sets the flag again afterwards.
    if (Utility.hasUserAuthModified) {
      Utility.hasUserAuthModified = false;
    }

  }

  /**
   * Index 1 is the first question, because index 0 is the landing page.
   */
  protected void onTakeThePollClick() {
    viewPager2Polls.setCurrentItem(1, true);
  }

  @Override
  protected void onStop() {
    // Uses the named Firebase app rather than the default instance, as every Firebase call in this
    // class does.
    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance(FirebaseWrapper.getFirebaseInstanceName()));
    FirebaseUser currentUser = firebaseAuth.getCurrentUser();
    // Only signed-out or anonymous users trigger the exit event.
    if (currentUser == null || currentUser.isAnonymous()) {
      Utility.logTaplyticsEvent("rewards_anonymous-exit", "ampliAnonymous-v1-1", FirebaseWrapper.getServerName(), "USERACTION");
    }
    super.onStop();
  }

  /**
   * With a null or empty question list nothing is built and the pager gets no adapter.
   */
  private void showPollsUI(PollsData pollsData) {
    if (pollsData.getQuestions() != null && !pollsData.getQuestions().isEmpty()) {
      int index = 0;
      listPollsFragments = new ArrayList<>();
      Fragment landingFragment = new PollsLandingFragment(this, pollsData);
      listPollsFragments.add(landingFragment);
      // ++index both advances the loop and supplies a 1-based question number; with 3 questions
      // the fragments get numbers 1, 2 and 3 and sit at pages 1 to 3.
      while (index < pollsData.getQuestions().size()) {
        Fragment pollFragment = new PollFragment(
                PollActivity.this,
                pollsData,
                pollsData.getQuestions().get(index),
                ++index,
                totalPollsTaken
        );
        listPollsFragments.add(pollFragment);

      }

      // The adapter returns these same fragment instances instead of creating new ones per
      // position.
      mAdapter = new PollsFragmentAdapter(this.getSupportFragmentManager(), this.getLifecycle(), listPollsFragments);
      viewPager2Polls.setAdapter(mAdapter);
      viewPager2Polls.setUserInputEnabled(false);
      // A limit equal to the page count keeps every page loaded off screen.
      viewPager2Polls.setOffscreenPageLimit(listPollsFragments.size());
      // Each override only calls its super method, so the callback adds no behaviour.
      viewPager2Polls.registerOnPageChangeCallback(
              new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(
                        int position, float positionOffset, int positionOffsetPixels) {
                  super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                  super.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                  super.onPageScrollStateChanged(state);
                }
              }
      );
    }
  }

  /**
   * First step: reads the signed-in user's settingsPreferences document, keyed by UID, and passes
   * a non-empty scratchpad id on to getScratchPad; with no signed-in user nothing is read.
   */
  private void getScratchPadId() {
    FirebaseFirestore db = FirebaseFirestore.getInstance(FirebaseApp.getInstance(FirebaseWrapper.getFirebaseInstanceName()));
    FirebaseAuth auth = FirebaseAuth.getInstance(FirebaseApp.getInstance(FirebaseWrapper.getFirebaseInstanceName()));

    if (auth.getCurrentUser() != null) {
      String userID = auth.getCurrentUser().getUid();

      db.collection("settingsPreferences")
              .document(userID)
              .get().addOnCompleteListener(
              task -> {
                if (task.isSuccessful()) {
                  DocumentSnapshot document = task.getResult();
                  if (document.exists()) {
                    if (document.getData() != null) {
                      try {
                        Map<String, Object> scratchData = document.getData();

                        if (scratchData.containsKey(PrefsEnum.scratchpadid.getValue())) {

                          // If the stored value is not a String, the ClassCastException is caught
                          // below and reported to NewRelic.
                          String scratchPadId = (String) scratchData.get(PrefsEnum.scratchpadid.getValue());
                          if (scratchPadId != null && !scratchPadId.isEmpty()) {
                            getScratchPad(scratchPadId);
                          }
                        }
                      } catch (Exception e) {
                        e.printStackTrace();
                        NewRelic.recordHandledException(e);
                      }

                    }

                  }
                } else {
                  // A failed read is reported, and scratchPad stays null.
                  NewRelic.recordHandledException(task.getException());
                }
              }

      );
    }
  }

  /**
   * Second step: loads the scratchpad document by id and stores it as a ScratchPadDataModel; a
   * missing document or a parse failure leaves scratchPad unchanged.
   */
  private void getScratchPad(String scratchPadId) {
    FirebaseFirestore db = FirebaseFirestore.getInstance(FirebaseApp.getInstance(FirebaseWrapper.getFirebaseInstanceName()));
    db.collection("scratchpad")
            .document(scratchPadId)
            .get().addOnCompleteListener(
            task -> {
              if (task.isSuccessful()) {
                DocumentSnapshot document = task.getResult();
                if (document.exists()) {
                  if (document.getData() != null) {
                    try {
                      Gson gson = new Gson();
                      // Converts the Firestore field map to JSON text so that Gson can bind it to
                      // the model class.
                      String objAsJsonString = gson.toJson(document.getData());
                      ScratchPadDataModel scratchPadDataModel = gson.fromJson(objAsJsonString, ScratchPadDataModel.class);
                      if (scratchPadDataModel != null) {
                        setScratchPad(scratchPadDataModel);
                      }
                    } catch (JsonSyntaxException e) {
                      e.printStackTrace();
                      NewRelic.recordHandledException(e);
                    }
                  }

                }
              } else {
                NewRelic.recordHandledException(task.getException());
              }
            }

    );
  }

  private void setScratchPad(ScratchPadDataModel scratchPadDataModel) {
    this.scratchPad = scratchPadDataModel;
  }

  /**
   * Never returns null: before loading finishes, or after it fails, each call returns a new empty
   * model that is not kept.
   */
  public ScratchPadDataModel getScratchPad() {
    if (this.scratchPad == null)
      return new ScratchPadDataModel();

    return this.scratchPad;
  }

  public void setOnFragmentBackPressListener(OnFragmentBackPressListener onFragmentBackPressListener) {
    this.onFragmentBackPressListener = onFragmentBackPressListener;
  }

  @Override
  public void onBackPressed() {
    // A registered listener consumes the press; if it throws, the default back behaviour runs
    // instead.
    if (!Utility.hasUserAuthModified && this.onFragmentBackPressListener != null) {
      try {
        this.onFragmentBackPressListener.onBackPress();
        return;
      } catch (Exception e) {
        e.printStackTrace();
        super.onBackPressed();
        return;
      }
    }

    // After an auth change, unless the screen was opened from arrivals, reopens MainActivity with
    // the activities above it cleared and finishes this one; super.onBackPressed still runs
    // afterwards.
    if (Utility.hasUserAuthModified && !source.equalsIgnoreCase(this.getString(R.string.arrivals_title))) {
      try {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
        NewRelic.recordHandledException(e);

      }
      finish();
    }

    super.onBackPressed();
  }

  /**
   * Serves the prebuilt fragment list by position; the page count equals the list size.
   */
  private static class PollsFragmentAdapter extends FragmentStateAdapter {
    private final List<Fragment> listPollsFragments;

    PollsFragmentAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, List<Fragment> listPollsFragments) {
      super(fragmentManager, lifecycle);
      this.listPollsFragments = listPollsFragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
      return listPollsFragments.get(position);
    }

    @Override
    public int getItemCount() {
      return listPollsFragments.size();
    }
  }
}
