/*
 * Shows one web page whose address and title arrive as the "link" and "title" intent extras, under
 * an optional custom title bar. onCreate builds the bar, applies dark mode and web settings, loads
 * the link, and installs a WebViewClient. That client treats certain schemes and markers as app
 * commands: closing, returning a sign-up result to the caller, composing email, or opening the
 * system browser or the rewards waitlist. Other links load inside the WebView.
 * Utility.showingRewardsWelcomePage, shared with the splash screen, decides whether closing this
 * page opens MainActivity.
 */
package com.syvotor;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.syvotor.common.RocketmanBaseActivity;
import com.syvotor.common.Utility;
import com.syvotor.rewards.RewardsWaitlistDashbordActivity;

/**
 * This activity starts when a webview needs to be shown
 */


public class RocketmanWebviewActivity extends RocketmanBaseActivity {

    private WebView webView;
    private String screenTitle;
    /**
     * Result code set by onSignUpClick before finishing.
     */
    private final static int ROCKETMAN_WAITLIST=9013;

    /**
     *  Rocketman webview activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rocketman_webview);
        // The app name is only a default; the "title" extra read below replaces it, with null when
        // the extra is absent.
        screenTitle =getString(R.string.app_name);
        String requestLink=null;
        // A failure while reading the extras leaves the link null, which loads nothing.
        try {
            requestLink = getIntent().getStringExtra("link");
            screenTitle = getIntent().getStringExtra("title");
        } catch (Exception e) {
            e.printStackTrace();
        }
       webView = findViewById(R.id.report_webview);

        RelativeLayout customBar = findViewById(R.id.relCustomBarLayout);
        // No title, or a blank one, hides the whole custom bar.
        if (screenTitle == null || screenTitle.trim().isEmpty()){
            customBar.setVisibility(View.GONE);
        }else {
                TextView screentitlelabel = findViewById(R.id.tvBarScreenTitle);
                TextView btnDone=findViewById(R.id.tvBtnDone);
                // The settings button is hidden; Done calls onBackPressed, so it follows the same
                // rules as the system back key.
                findViewById(R.id.imgBtnSettings).setVisibility(View.GONE);
                customBar.setBackgroundResource(R.color.l_primary_background);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // Elevation exists only from Lollipop, so older devices show the bar without a
                    // shadow.
                    customBar.setElevation(Utility.dpiToPixels(6));
                }
                screentitlelabel.setVisibility(View.VISIBLE);
                btnDone.setVisibility(View.VISIBLE);
                btnDone.setOnClickListener(view -> onBackPressed());

            screentitlelabel.setText(screenTitle);
        }
        // A null link or a file: link skips all loading and never installs the WebViewClient,
        // leaving an empty WebView.
        if (requestLink != null && !requestLink.startsWith("file:")){

            // Check if in dark mode then force webview to dark mode
            boolean isNightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            if(isNightMode) {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                }
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                    WebSettingsCompat.setForceDarkStrategy(webView.getSettings(),WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY);
                }
            }

            webView.loadUrl(requestLink);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            CookieManager.getInstance().setAcceptCookie(true);
            // Third-party cookie control exists only from Lollipop.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
            webView.getSettings().setDomStorageEnabled(true);

            try {
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        //Used to capture promo Link click
                        if (url.startsWith("campaign://hide") || url.startsWith("promo://close")) {

                            // Either close link ends this page; when it was showing as the rewards
                            // welcome page, the flag is cleared and MainActivity is opened first.
                            if (Utility.showingRewardsWelcomePage){
                                Utility.showingRewardsWelcomePage = false;
                                startActivity(new Intent(RocketmanWebviewActivity.this, MainActivity.class));
                            }
                            finish();
                            return true;
                        }else if(url.contains("open://signup")){
                            onSignUpClick();
                            return true;
                        }else if (url.startsWith("mailto:")){
                            MailTo mt = MailTo.parse(url);
                            Utility.composeEmail(RocketmanWebviewActivity.this, mt.getTo(), mt.getSubject(), mt.getBody());
                            return true;
                        }else if (url.contains("rmBrowser=system")){
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            RocketmanWebviewActivity.this.startActivity(i);
                            return true;
                        }else if (url.contains("rmBrowser=waitList")){
                            try{
                                Intent i = new Intent(getApplicationContext(), RewardsWaitlistDashbordActivity.class);
                                // NEW_TASK is set because the activity is started from the
                                // application context rather than from this activity.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                RocketmanWebviewActivity.this.startActivity(i);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            return true;
                        }

                        // Any other link returns false, so the WebView loads it itself.
                        return false;
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }



    /**
     * Returns to the main screen when opened as the rewards welcome page, otherwise goes back
     * and clears the webview cache and history for titled pages
     */
    @Override
    public void onBackPressed() {

        // Opened as the rewards welcome page, back clears the flag and goes to MainActivity
        // instead of the previous screen.
        if (Utility.showingRewardsWelcomePage){
            Utility.showingRewardsWelcomePage = false;
            startActivity(new Intent(RocketmanWebviewActivity.this, MainActivity.class));
            finish();
        }else {
            super.onBackPressed();

            // Cache and history are kept only when the title equals the app name ignoring case; a
            // null title clears them as well.
            if (screenTitle == null || !screenTitle.equalsIgnoreCase(getString(R.string.app_name))){
                webView.clearCache(true);
                webView.clearHistory();
            }
        }
    }


    private void onSignUpClick() {
        try {
            // The empty intent carries no data; the caller only sees the result code.
            setResult(ROCKETMAN_WAITLIST, new Intent());
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
