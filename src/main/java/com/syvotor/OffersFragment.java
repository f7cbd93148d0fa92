/*
 * Shows an offers web page in one WebView and opens the links tapped in it in a second WebView
 * that slides up over the page. The current configuration's night-mode bit picks the dark or light
 * URL, and also picks the local loading, error and no-internet pages. Page HTML reaches the screen
 * through the private file offers.html, which is read back and loaded as base64 data. loadContent
 * empties that file, starts a MainActivity.GetHTMLTask and polls the file each second. While the
 * slider is open the action bar and the activity's tabs are hidden, and onCloseSlider or a back
 * press restores them.
 */
package com.syvotor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvotor.common.RocketManApp;
import com.google.android.material.tabs.TabLayout;
import com.taplytics.sdk.TaplyticsVar;
import com.taplytics.sdk.TaplyticsVarListener;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class OffersFragment extends BaseFragment implements CustomNavFragment {
    private static final String TAG = " OffersFragment";
    WebView mWebview;
    ImageView closeButton;
    ImageView shareButton;
    WebView mWebviewSlider;
    LinearLayout mWebviewSliderHeader;
    LinearLayout mSliderParent;
    TabLayout tabs;
    static String promoUrlLight = RocketManApp.properties.getProperty("OFFERS_URL");
    /**
     * Both URLs are set once, when the class loads, from the app properties; the dark one is the
     * light URL with "dark" appended, so a URL ending in "offers" becomes one ending in
     * "offersdark".
     */
    static String promoUrlDark = promoUrlLight + "dark";
    /**
     * The URL the slider last opened or navigated to; the share button sends it, and it is reset
     * to about:blank on close.
     */
    private String sliderUrl = "";
    /**
     * The app-private file holding the last offers page; loadContent empties it before each fetch
     * and readOffersCache reads it.
     */
    static String offerCacheFileName = "offers.html";


    /**
     * Inflates the layout, sets up both WebViews, then picks what to show: offline, only the
     * no-internet page; online, a fetch plus the cached page, or the loading page and polling when
     * the cache is empty.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        mRootView = inflater.inflate(com.syvotor.R.layout.fragment_offers, container, false);
        mWebview = mRootView.findViewById(com.syvotor.R.id.offers_id);
        mWebview.getSettings().setJavaScriptEnabled(true); // enable javascript
        // Together with the wide viewport, lays the page out at its own viewport width and zooms
        // out so it fits the screen width.
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.getSettings().setUseWideViewPort(true);
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Must run after mRootView is inflated, because it finds the slider views there; it also
        // fills the header, parent, buttons and tabs fields used by the listener below.
        mWebviewSlider = createWebViewSlider();


        mWebview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Uri uri = Uri.parse(url);
                // Only the presence of hidenav is tested, so "?hidenav=0" or a bare "?hidenav"
                // still hides the slider header.
                String hidenav = uri.getQueryParameter("hidenav");

                if(hidenav != null){
                    mWebviewSliderHeader.setVisibility(View.GONE);
                }
                else
                    mWebviewSliderHeader.setVisibility(View.VISIBLE);

                if (url.startsWith("offers://refresh?")) {
                    // Night YES or NO picks the page; UNDEFINED leaves the current page and does
                    // not reload.
                    switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                        case Configuration.UI_MODE_NIGHT_YES:
                            if (isNetworkAvailable()) {
                                mWebview.loadUrl("file:///android_asset/html/loading_dark.html");
                                // The loading page shows at once until loadContent's polling
                                // replaces it with the fetched page or, after about 15 seconds,
                                // the error page.
                                loadContent();
                            } else {
                                mWebview.loadUrl("file:///android_asset/html/no_internet_dark.html");
                            }
                            break;
                        case Configuration.UI_MODE_NIGHT_NO:
                            if (isNetworkAvailable()) {
                                mWebview.loadUrl("file:///android_asset/html/loading_light.html");
                                loadContent();
                            } else {
                                mWebview.loadUrl("file:///android_asset/html/no_internet_light.html");
                            }
                            break;
                        case Configuration.UI_MODE_NIGHT_UNDEFINED:
                            break;
                    }

                } else {
                    // Any other URL opens in the slider with a slide-up animation; clearing its
                    // history drops pages from earlier visits, so canGoBack in onBackPressedCustom
                    // concerns only this visit.
                    mWebviewSlider.setVisibility(View.VISIBLE);
                    mSliderParent.setVisibility(View.VISIBLE);
                    Animation slideUp = AnimationUtils.loadAnimation(getContext(),
                            R.anim.slide_up);
                    mWebviewSlider.startAnimation(slideUp);

                    mWebviewSlider.loadUrl(url);
                    mWebviewSlider.clearHistory();
                    sliderUrl = url;
                    // The action bar and tabs are hidden so the slider fills the screen;
                    // onCloseSlider shows them again.
                    mActionBar.hide();
                    TabLayout tabs = getActivity().findViewById(com.syvotor.R.id.tabs);
                    tabs.setVisibility(View.GONE);
                }
                return true;
            }
        });

        if (!isNetworkAvailable()) {
            switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_YES:
                    mWebview.loadUrl("file:///android_asset/html/no_internet_dark.html");
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                    mWebview.loadUrl("file:///android_asset/html/no_internet_light.html");
                    break;
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    break;
            }
        } else {
            // Starts a fetch and, without waiting for it, shows whatever the cache file holds
            // right now. An empty or unreadable cache shows the loading page and, as a refresh
            // does, waits for the page through loadContent.
            switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_YES:
                    new MainActivity.GetHTMLTask().execute(promoUrlDark);
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                    new MainActivity.GetHTMLTask().execute(promoUrlLight);

                    break;
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    break;
            }

            StringBuffer fileContent = readOffersCache();
            // An empty result means no page has been saved yet or the file could not be read,
            // because readOffersCache returns an empty buffer on IOException; a page is
            // base64-encoded so that loadData takes characters such as # and % in the HTML
            // literally.
            if (fileContent.toString().isEmpty()) {
                switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        mWebview.loadUrl("file:///android_asset/html/loading_dark.html");
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        mWebview.loadUrl("file:///android_asset/html/loading_light.html");
                        break;
                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                        break;
                }
                loadContent();
            } else
                mWebview.loadData(Base64.encodeToString(fileContent.toString().getBytes(), Base64.NO_PADDING), "text/html", "base64");
        }

        return mRootView;
    }

    /**
     * Reads the cache line by line, ending every line with "\n", so a file without a final newline
     * gains one; on IOException it prints the trace and returns what was read so far, which is
     * empty if opening failed.
     */
    private StringBuffer readOffersCache() {
        StringBuffer fileContent = new StringBuffer("");

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(mApplicationContext.openFileInput(offerCacheFileName)))) {

            String line;
            while ((line = reader.readLine()) != null) {
                fileContent.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileContent;
    }

    /**
     * Opening with MODE_PRIVATE truncates the file, so writing "" leaves it at zero length and
     * readOffersCache returns empty until a new page arrives; errors are only printed.
     */
    private void clearOffersCache() {
        try {
            FileOutputStream fOut = mApplicationContext.openFileOutput(offerCacheFileName,
                    Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fOut);

            // Write the string to the file
            osw.write("");

            osw.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Empties the cache, starts a fetch for the current mode, then polls the file through a
     * Handler on the calling thread's looper; in UNDEFINED mode no fetch starts and no error page
     * is shown, though polling still runs.
     */
    private void loadContent() {
        // The old page goes first, so only the page this fetch brings is shown.
        clearOffersCache();
        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                new MainActivity.GetHTMLTask().execute(promoUrlDark);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                new MainActivity.GetHTMLTask().execute(promoUrlLight);
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                break;
        }


        // We'll check every second for the new content.
        // If this still doesn't work after 15 seconds, show an error message
        final Handler handler = new Handler();
        // A delay of 0 runs the first check on the next turn of the looper.
        handler.postDelayed(new Runnable() {

            // The state is kept in this Runnable, so each loadContent call polls with its own
            // counter; foundContent, once set by a page or the error page, stops both from loading
            // again.
            boolean foundContent = false;
            int counter = 0;
            // The task re-posts itself while counter <= 20, so it runs 22 times in all, with
            // counter 0 through 21, the last run about 21 seconds after the first.
            int numberOfTries = 20;
            // The error page is due on the run where counter is 15, about 15 seconds after the
            // first check.
            int showErrorAfterTries = 15;
            int oneSecond = 1000;

            @Override
            public void run() {
                // Once the fragment has left its activity, there is no page to fill: stop.
                if (!isAdded()) {
                    return;
                }

                // Step #1 - Try loading cached content
                if (!readOffersCache().toString().isEmpty() && foundContent == false) {
                    mWebview.loadData(Base64.encodeToString(readOffersCache().toString().getBytes(), Base64.NO_PADDING), "text/html", "base64");
                    foundContent = true;
                }


                // Step #2 - Keep us trying this every sec
                if (counter <= numberOfTries)
                    handler.postDelayed(this, oneSecond); // Re-run after a second


                // Step #3 - Show error page
                if (counter >= showErrorAfterTries && foundContent == false) {
                    // Skipped when content was found on an earlier run, so a page that arrived in
                    // time is never replaced by the error page.
                    switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                        case Configuration.UI_MODE_NIGHT_YES:
                            mWebview.loadUrl("file:///android_asset/html/error_dark.html");
                            foundContent = true;
                            break;
                        case Configuration.UI_MODE_NIGHT_NO:
                            mWebview.loadUrl("file:///android_asset/html/error_light.html");
                            foundContent = true;
                            break;
                        case Configuration.UI_MODE_NIGHT_UNDEFINED:
                            // do nothing
                            break;
                    }

                }

                // Incremented last, so the first run sees 0 and the error test first sees 15 on
                // the sixteenth run.
                counter++;
            }
        }, 0);
    }

    /**
     * Undoes the steps that opened the slider. The parent is hidden before about:blank loads, so
     * onPageStarted's close check for that blank page does not fire again, and sharing afterwards
     * sends about:blank.
     */
    private void onCloseSlider() {
        mActionBar.show();
        tabs.setVisibility(View.VISIBLE);
        mSliderParent.setVisibility(View.GONE);
        mWebviewSlider.loadUrl("about:blank");
        sliderUrl = "about:blank";
    }

    @Override
    public boolean onBackPressedCustom() {

        // While the slider shows, back steps through its history and closes it at the first page,
        // and true marks the press as handled; with the slider hidden, false leaves the press to
        // the caller.
        if (mSliderParent.getVisibility() == View.VISIBLE && mWebviewSlider.canGoBack()) {
            mWebviewSlider.goBack();
            return true;
        } else if (mSliderParent.getVisibility() == View.VISIBLE && !mWebviewSlider.canGoBack()) {
            onCloseSlider();
            return true;
        }
        return false;
    }


    /**
     * Needs mRootView inflated and the fragment attached to an activity, for the tabs lookup. It
     * stores the views in fields and returns the slider, which the caller assigns to
     * mWebviewSlider again.
     */
    private WebView createWebViewSlider() {
        mWebviewSlider = mRootView.findViewById(com.syvotor.R.id.offers_slider);
        mWebviewSliderHeader = mRootView.findViewById(com.syvotor.R.id.offers_slider_header);
        mSliderParent = mRootView.findViewById(com.syvotor.R.id.offers_slider_parent);
        closeButton = mRootView.findViewById(com.syvotor.R.id.closebtn);
        shareButton = mRootView.findViewById(com.syvotor.R.id.share);
        tabs = getActivity().findViewById(com.syvotor.R.id.tabs);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseSlider();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends sliderUrl as plain text through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, sliderUrl);
                sendIntent.setType("text/plain");


                Intent shareIntent = Intent.createChooser(sendIntent, null);
                startActivity(shareIntent);
            }
        });

        mWebviewSlider.getSettings().setJavaScriptEnabled(true); // enable javascript
        mWebviewSlider.getSettings().setLoadWithOverviewMode(true);
        mWebviewSlider.getSettings().setUseWideViewPort(true);
        mWebviewSlider.getSettings().setBuiltInZoomControls(true);
        mWebviewSlider.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A load of about:blank while the slider is visible, for example from the slider
                // page itself, closes the slider.
                if (url.equals("about:blank") && mSliderParent.getVisibility() == View.VISIBLE) {
                    onCloseSlider();
                }
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("promo://hidenav")) {
                    mWebviewSliderHeader.setVisibility(View.GONE);
                    return true;
                }
                else
                    mWebviewSliderHeader.setVisibility(View.VISIBLE);

                if (url.startsWith("promo://share")) {

                    shareButton.callOnClick();
                    return true;

                }

                if (url.startsWith("promo://close")) {
                    onCloseSlider();
                    return true;
                }


                sliderUrl = url;

                return false;
            }
        });
        return mWebviewSlider;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getDrawableUnselected() {
        // UNDEFINED and NO both give the light icon; only night YES gives the dark one.
        switch (RocketManApp.context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {

            case Configuration.UI_MODE_NIGHT_YES:
                return R.drawable.ic_offer_dark;
            default:
                return R.drawable.ic_offer;


        }
    }

    @Override
    public String getTitle() {
        // Gives the Taplytics variable's value at call time, which is "hide" by default.
        return getTitleTaplytics();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mActionBar.setTitle(getTitle());
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * True only when an active network exists and reports being connected; getContext must return
     * the attached fragment's context.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private String getTitleTaplytics(){
            // Registers a variable named myOffersTabName with default "hide" and returns its value
            // at once. When the value updates later, any value but "hide" becomes the action bar
            // title, and "hide" leaves the title as it is.
            TaplyticsVar<String> stringTaplyticsVar = new TaplyticsVar<>("myOffersTabName", "hide", new TaplyticsVarListener() {
                @Override
                public void variableUpdated(Object newValue) {
                    String value = (String) newValue;
                    switch(value){
                        case "hide":
                            break;
                        default:
                            mActionBar.setTitle(value);
                    }
                }
            });

        return  stringTaplyticsVar.value;
    }

    @Override
    public int getDrawableSelected() {
        return R.drawable.ic_offer_selected;
    }
}
