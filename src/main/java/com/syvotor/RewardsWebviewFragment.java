/*
 * Shows the rewards sign-up page in a WebView inside a navigation tab and routes the page's links
 * out of it. onCreateView loads an address taken from Firebase Remote Config and applies dark
 * mode, JavaScript, DOM storage and cookie settings. It also installs a WebViewClient that sorts
 * each link by its text. A signup link opens the terms dialog through onSignUpClick;
 * onNavigateToLogin, from the OnNavigateToLoginListener interface, then logs a Taplytics event and
 * starts the sign-in activity. onResume logs a page view on every visit.
 */
package com.syvotor;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.syvotor.accounts.RocketmanSignInActivity;
import com.syvotor.common.RocketManApp;
import com.syvotor.common.RocketmanView;
import com.syvotor.common.Utility;
import com.syvotor.enums.RemoteConfigEnums;
import com.syvotor.interfaces.OnNavigateToLoginListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.newrelic.agent.android.NewRelic;
import com.taplytics.sdk.Taplytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show RewardSignup in web flow
 */
public class RewardsWebviewFragment extends BaseFragment implements CustomNavFragment, OnNavigateToLoginListener {
    public static final String TAG = "Rewards";


    /**
     * Title of header bar
     */
    @Override
    public String getTitle() {
        // Uses the static context held by RocketManApp rather than the fragment's own activity.
        return RocketManApp.context.getResources().getString(R.string.common_rewards);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so returning to the tab logs another PAGEVIEW event.
        taplyticsEventPageView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_rewards_webview, container, false);

        Toolbar thisToolbar = mRootView.findViewById(R.id.toolbar);
        // A failure to install the toolbar is printed and ignored, so the page still loads.
        try {
            mActivity.setSupportActionBar(thisToolbar);
        }catch (Exception e){
            e.printStackTrace();
        }

        WebView webView= mRootView.findViewById(R.id.webViewRewardsSignUp);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The page shown is whatever Remote Config currently holds for the rewards_beta_signup
        // key.
        webView.loadUrl(remoteConfig.getString(RemoteConfigEnums.rewards_beta_signup.getValue()));
        WebSettings settings = webView.getSettings();
        // Check if in dark mode then force webview to dark mode
        boolean isNightMode = (mApplicationContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if(isNightMode) {
            // Each dark setting is applied only where the installed WebView supports it; otherwise
            // the page shows as it is.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON);
            }
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                // The web-theme strategy darkens only pages that provide their own dark theme,
                // rather than inverting colours algorithmically.
                WebSettingsCompat.setForceDarkStrategy(settings,WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY);
            }
        }
        settings.setJavaScriptEnabled(true);
        // Overview mode with a wide viewport lays the page out at its declared viewport width and
        // zooms out to fit the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url= request.getUrl().toString();

                if(url.contains("open://signup")){
                    onSignUpClick();
                    return true;
                }
                else if (url.startsWith("mailto:")){
                    // MailTo splits the address into recipient, subject and body for the app's own
                    // email composer.
                    MailTo mt = MailTo.parse(url);
                    Utility.composeEmail(mActivity, mt.getTo(), mt.getSubject(), mt.getBody());
                    return true;
                }else if (url.contains("rmBrowser=system")){
                    // A URL containing the rmBrowser=system marker goes to whatever app handles
                    // ACTION_VIEW for it, outside this app.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                }else {
                    try {
                        // Every other link opens in a Custom Tab, so the WebView stays on the
                        // sign-up page.
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                        customTabsIntent.launchUrl(getCurrentContext(), Uri.parse(url));
                        return true;
                    }catch (Exception e){
                        e.printStackTrace();
                        // If the Custom Tab cannot be launched, the default WebViewClient decision
                        // applies, and the WebView handles the link itself.
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                }
            }
        });

        return mRootView;
    }

    private void onSignUpClick() {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            String tandcLink = remoteConfig.getString(RemoteConfigEnums.rocketman_login.getValue());
            // Passes this fragment, which implements OnNavigateToLoginListener, along with
            // "Rewards" as the source label and the terms link read from the rocketman_login key.
            new RocketmanView().showTermsAndConditionsDialog(mActivity, this, "Rewards", tandcLink);
    }

    @Override
    public void onNavigateToLogin(boolean userEmailOptIn) {
        // Delegates to the private method, which does the logging and the activity start.
        navigateToLogin(userEmailOptIn);
    }

    private void navigateToLogin(boolean userEmailOptIn) {
        JSONObject data = new JSONObject();
        // If a put fails, the error is recorded with New Relic and the event is still logged with
        // whatever fields were added before the failure.
        try {
            data.put("entry_point", "Rewards");
            data.put("event", "submittedTnC");
            data.put("app_location", "login-v1-1");
        } catch (JSONException e) {
            e.printStackTrace();
            NewRelic.recordHandledException(e);
        }
        Taplytics.logEvent("USERACTION", null, data);
        try {
            // The extras pass the user's email opt-in choice and "Rewards" as the source; a
            // failure to start the activity is recorded, not thrown.
            Intent i = new Intent(mActivity, RocketmanSignInActivity.class);
            i.putExtra("userEmailOptIn", userEmailOptIn);
            i.putExtra("source", "Rewards");
            startActivity(i);
        }catch (Exception e){
            e.printStackTrace();
            NewRelic.recordHandledException(e);
        }
    }

    private void taplyticsEventPageView() {
        JSONObject data = new JSONObject();
        try {
            data.put("app_location", "rewards-anonymous-v1-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Taplytics.logEvent("PAGEVIEW", null, data);
    }

    /**
     * get selected drawable (ic-navigation/ic-navigation-selected)
     */
    @Override
    public int getDrawableSelected(){
        // This drawable and the one below give the tab's icon in its selected and unselected
        // states.
        return R.drawable.ic_rewards_selected;
    }

    /**
     * get unselected drawable (ic-navigation/ic-navigation-selected)
     */
    @Override
    public int getDrawableUnselected(){
        return R.drawable.ic_rewards;
    }
}
