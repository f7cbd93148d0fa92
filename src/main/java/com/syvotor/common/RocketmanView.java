package com.syvotor.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.syvotor.R;
import com.syvotor.interfaces.OnNavigateToLoginListener;
import com.newrelic.agent.android.NewRelic;

public class RocketmanView {

    public static final String TAG = "RocketmanView";

    public void showTermsAndConditionsDialog(Activity activity, OnNavigateToLoginListener loginListener,
                                             String screenPath, String termsAndConditionsURL) {
        try {
            // The title feature must be requested before setContentView, because Android refuses
            // window features once content has been added.
            Dialog dialog = new Dialog(activity, R.style.AppTheme_NoActionBar);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_terms_conditions_webview);
            // getWindow can return null, so the layout is only forced when a window exists;
            // MATCH_PARENT in both directions makes the dialog fill the screen.
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.CENTER;
                window.setAttributes(wlp);
                window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            }

            // The views below are looked up after show(); findViewById searches the content set
            // from the layout above.
            dialog.show();
            // A page-view event is recorded each time the dialog opens, tagged with the caller's
            // screenPath.
            Utility.taplyticsEventPageView("login-v1-1", screenPath);

            TextView tvScreenTitle = dialog.findViewById(R.id.tvBarScreenTitle);
            tvScreenTitle.setText(activity.getString(R.string.tnc_title));
            ImageButton ibBack = dialog.findViewById(R.id.imgBtnBack);
            // Back only dismisses the dialog, so closing it this way sends the listener no choice
            // at all.
            ibBack.setOnClickListener(view -> dialog.dismiss());

            WebView myWebView = dialog.findViewById(R.id.webViewTermsConditions);
            final ProgressBar progressWebview = dialog.findViewById(R.id.progressBarWebview);

            // The night bits of uiMode are masked out and compared. UI_MODE_NIGHT_YES gives true;
            // NO or UNDEFINED gives false, and dark mode is then left untouched.
            boolean isNight = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            if (isNight) {

                // Each dark setting is guarded by a feature check; on a WebView without the
                // feature the step is skipped and the page keeps its own colors.
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(myWebView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                }

                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                    // This strategy limits darkening to what the page's own dark theme provides,
                    // rather than having the WebView recolor the page itself.
                    WebSettingsCompat.setForceDarkStrategy(myWebView.getSettings(), WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY);
                }
            }
            myWebView.loadUrl(termsAndConditionsURL);

            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            // CookieManager is process-wide, so accepting cookies here applies to every WebView in
            // the app; third-party cookies are enabled only for this WebView.
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setAcceptThirdPartyCookies(myWebView, true);
            webSettings.setDomStorageEnabled(true);

            // A null loginListener is allowed; the choice is then dropped but the dialog still
            // closes. Any other link or redirect loads in the dialog, which stays open.
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                    if (request.getUrl().toString().equalsIgnoreCase("terms://agree?checked=true")) {
                        if (loginListener != null) {
                            loginListener.onNavigateToLogin(true);
                        }
                        dialog.dismiss();
                    } else if (request.getUrl().toString().equalsIgnoreCase("terms://agree?checked=false")) {
                        if (loginListener != null) {
                            loginListener.onNavigateToLogin(false);
                        }
                        dialog.dismiss();
                    }

                    // Returning false lets the WebView go on loading the URL; after a choice the
                    // dialog is already closing.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The progress bar is hidden when any page finishes, including the first, and
                    // nothing here makes it visible again for later navigations.
                    progressWebview.setVisibility(View.GONE);
                }
            });


        } catch (Exception e) {
            // Setup errors are swallowed here, so the caller gets no signal that the dialog
            // failed.
            e.printStackTrace();
            NewRelic.recordHandledException(e);
        }
    }
}
