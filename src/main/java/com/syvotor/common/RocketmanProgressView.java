/*
 * Drives a loading overlay and three error overlays that all share one frame inside a fragment
 * view. Background java.util.Timer tasks post their view changes to the UI thread. showLoadingView
 * shows the frame and replaces three timers: the dots animate every 500 ms at once, the loading
 * layout appears after one second, and from then on the phrase changes every six seconds.
 * dismissLoadingView hides any error overlay flagged as visible, hides the frame and loading
 * layout, and cancels all three timers. Each error overlay's show and dismiss pair sets a public
 * flag, which dismissLoadingView reads.
 */
package com.syvotor.common;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvotor.R;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RocketmanProgressView {

    private Activity currentActivity;
    private FrameLayout frameProgress;
    private TextView tvProgressHeaderTitle;
    private LinearLayout layoutLoadingScreen,
            layoutInternetError,
            layoutLocationError,
            layoutGenericError;

    /**
     * Set to true by the matching show method and to false by its dismiss method.
     * dismissLoadingView uses them to decide which error overlays to hide.
     */
    public boolean isInternetErrorViewVisible = false,
            isLocationErrorViewVisible = false,
            isGenericErrorViewVisible = false;

    private TextView tvLoaderPhrase, tvLoaderDots;

    private List<String> loaderPhraseArray;

    /**
     * Each Timer runs its tasks on its own background thread, and null means nothing is scheduled.
     * A cancelled Timer cannot accept new tasks, so showLoadingView creates new ones.
     */
    private Timer timerShowLoader,
            timerPhrase,
            timerDots;

    /**
     * Delays in milliseconds for the loader reveal, the phrase change and the dot step.
     */
    private static int DELAY_1_SECOND = 1000;
    private static int DELAY_6_SECONDS = 6000;
    private static int DELAY_500_MS = 500;

    /**
     * The view must contain every looked-up id. The header is hidden when the title matches the
     * arrivals string in any letter case; otherwise it shows the given title. The phrase list is
     * read once here.
     */
    public RocketmanProgressView(View currentFragmentView, Activity activity, String headerTitle) {
        currentActivity = activity;
        layoutLoadingScreen = currentFragmentView.findViewById(R.id.layoutLoadingScreen);
        layoutInternetError = currentFragmentView.findViewById(R.id.layoutInternetError);
        layoutLocationError = currentFragmentView.findViewById(R.id.layoutLocationError);
        layoutGenericError = currentFragmentView.findViewById(R.id.layoutGenericError);
        tvLoaderPhrase = currentFragmentView.findViewById(R.id.tvLoaderPhrase);
        tvLoaderDots = currentFragmentView.findViewById(R.id.tvLoaderDots);
        frameProgress = currentFragmentView.findViewById(R.id.frameProgress);
        tvProgressHeaderTitle = currentFragmentView.findViewById(R.id.tvProgressHeaderTitle);
        if(headerTitle.equalsIgnoreCase(activity.getString(R.string.arrivals_activity))){
            tvProgressHeaderTitle.setVisibility(View.GONE);
        } else {
            tvProgressHeaderTitle.setText(headerTitle);
        }

        this.loaderPhraseArray = Arrays.asList(activity.getResources().getStringArray(R.array.common_loading_message));
    }

    public void showLoadingView() {
        try {
            if(frameProgress != null) {
                frameProgress.setVisibility(View.VISIBLE);
            }

            // Cancels current timer
            cancelLoaderTimer();

            //  Initializes loading view and resets timers
            cancelPhraseTimer();
            cancelDotTimer();
            // New instances are required because the cancel calls above leave the old timers
            // unusable and set the fields to null.
            timerShowLoader = new Timer();
            timerPhrase = new Timer();
            timerDots = new Timer();

            initLoaderTimer();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Error overlays are hidden first. Each of those calls also hides the shared frame before the
     * loading layout is handled.
     */
    public void dismissLoadingView() {
        if(isInternetErrorViewVisible){
            dismissInternetErrorView();
        }
        if(isLocationErrorViewVisible){
            dismissLocationErrorView();
        }
        if(isGenericErrorViewVisible){
            dismissGenericErrorView();
        }

        try {
            if(frameProgress != null) {
                if (frameProgress.getVisibility() == View.VISIBLE) {
                    frameProgress.setVisibility(View.GONE);
                }
            }

            if (layoutLoadingScreen != null && layoutLoadingScreen.getVisibility() == View.VISIBLE) {
                layoutLoadingScreen.setVisibility(View.GONE);
            }
            // The timers are stopped even when the loading screen has not appeared yet, that is,
            // when dismissed within a second of the show.
            cancelLoaderTimer();
            cancelPhraseTimer();
            cancelDotTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early if the show timer was already cancelled and nulled. The first phrase is set
     * and the dots start before the one-second wait, so the dots run even while the loading layout
     * is still hidden.
     */
    private void initLoaderTimer() {
        if (timerShowLoader == null) {
            return;
        }

        tvLoaderPhrase.setText(loaderPhraseArray.get(0));
        initDotTimer();

        try {
            final Timer timer = timerShowLoader;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    updateLoaderVisibility();
                    // Cancelling from inside its own task is allowed. Only this task's own timer is
                    // cancelled, so a newer show's timer, made meanwhile, still runs.
                    timer.cancel();
                }
            }, DELAY_1_SECOND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the timer thread. The visibility change is posted to the UI thread, but the phrase
     * timer is started directly from the timer thread.
     */
    private void updateLoaderVisibility() {
        if (currentActivity != null) {
            try {
                currentActivity.runOnUiThread(() -> {
                    if (layoutLoadingScreen.getVisibility() != View.VISIBLE) {
                        layoutLoadingScreen.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // initPhraseTimer returns early if a dismiss has already nulled timerPhrase, so no phrase
        // updates are scheduled after a dismiss.
        initPhraseTimer();
    }

    private void cancelLoaderTimer() {
        if (timerShowLoader != null) {
            try {
                timerShowLoader.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            timerShowLoader = null;
        }
    }

    /**
     * The first random phrase appears six seconds after the layout is revealed, which is seven
     * seconds after the show.
     */
    private void initPhraseTimer() {
        if (timerPhrase == null) {
            return;
        }

        try {
            timerPhrase.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    updateLoaderPhrase();
                }
            }, DELAY_6_SECONDS, DELAY_6_SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread because TextView changes must happen there, while this runs on the
     * Timer's thread.
     */
    private void updateLoaderPhrase() {
        if (currentActivity != null) {
            try {
                currentActivity.runOnUiThread(() -> tvLoaderPhrase.setText(getRandomPhrase()));
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    private void cancelPhraseTimer() {
        if (timerPhrase != null) {
            try {
                timerPhrase.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            timerPhrase = null;
        }
    }

    private void initDotTimer() {
        if (timerDots == null) {
            return;
        }

        try {
            timerDots.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    updateDotsAnim();
                }
            }, DELAY_500_MS, DELAY_500_MS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cycles one dot to two, two to three, and any other length back to one. An empty text becomes
     * "." at the first tick, 500 ms after the show.
     */
    private void updateDotsAnim() {
        if (currentActivity != null) {
            try {
                currentActivity.runOnUiThread(() -> {
                    if (tvLoaderDots.getText().toString().length() == 1) {
                        tvLoaderDots.setText("..");
                    } else if (tvLoaderDots.getText().toString().length() == 2) {
                        tvLoaderDots.setText("...");
                    } else {
                        tvLoaderDots.setText(".");
                    }
                });
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    private void cancelDotTimer() {
        if (timerDots != null) {
            try {
                timerDots.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            timerDots = null;
        }
    }

    /**
     * Picks an index from 0 to size minus 1 with a new Random each call, so the same phrase can
     * repeat.
     */
    private String getRandomPhrase() {
        int randomIndex = new Random().nextInt(loaderPhraseArray.size());
        return loaderPhraseArray.get(randomIndex);
    }

    public void showInternetErrorView() {
        isInternetErrorViewVisible = true;

        try {
            if(frameProgress != null) {
                frameProgress.setVisibility(View.VISIBLE);
            }

            // Only GONE is switched to VISIBLE, so a layout left INVISIBLE stays hidden.
            if (layoutInternetError.getVisibility() == View.GONE) {
                layoutInternetError.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Also hides the shared frame, which hides any loading overlay shown in it at the same time.
     */
    public void dismissInternetErrorView() {
        isInternetErrorViewVisible = false;

        try {
            if(frameProgress != null) {
                if (frameProgress.getVisibility() == View.VISIBLE) {
                    frameProgress.setVisibility(View.GONE);
                }
            }

            if (layoutInternetError.getVisibility() == View.VISIBLE) {
                layoutInternetError.setVisibility(View.GONE);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public void showLocationErrorView() {
        isLocationErrorViewVisible = true;

        try {
            if(frameProgress != null) {
                frameProgress.setVisibility(View.VISIBLE);
            }

            if (layoutLocationError.getVisibility() == View.GONE) {
                layoutLocationError.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Same steps as dismissInternetErrorView, applied to the location overlay and its flag.
     */
    public void dismissLocationErrorView() {
        isLocationErrorViewVisible = false;

        try {
            if (frameProgress != null) {
                if (frameProgress.getVisibility() == View.VISIBLE) {
                    frameProgress.setVisibility(View.GONE);
                }
            }

            if (layoutLocationError.getVisibility() == View.VISIBLE) {
                layoutLocationError.setVisibility(View.GONE);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Same steps as showInternetErrorView, applied to the generic overlay and its flag.
     */
    public void showGenericErrorView() {
        isGenericErrorViewVisible = true;

        try {
            if(frameProgress != null) {
                frameProgress.setVisibility(View.VISIBLE);
            }

            if (layoutGenericError.getVisibility() == View.GONE) {
                layoutGenericError.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public void dismissGenericErrorView() {
        isGenericErrorViewVisible = false;

        try {
            if(frameProgress != null) {
                if (frameProgress.getVisibility() == View.VISIBLE) {
                    frameProgress.setVisibility(View.GONE);
                }
            }

            if (layoutGenericError.getVisibility() == View.VISIBLE) {
                layoutGenericError.setVisibility(View.GONE);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }


}
