/*
 * Sets up process-wide state when the Android application starts. It loads a properties file from
 * assets into the shared static properties, then starts the translation, experiment, analytics,
 * attribution and monitoring SDKs with keys read from it, and registers a notification channel.
 * AppsFlyer attribution callbacks read the campaign and either open a rewards screen or add new
 * campaign names to a shared-preference set, which is then sent in full to Taplytics. A named
 * Firebase app "fsStorage" is created at start. When the remote config fetch completes, the
 * production API value decides whether a second "fsDev" app is created and
 * FirebaseWrapper.isTargetingDev is set.
 */
package com.syvotor.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.syvotor.R;
import com.syvotor.RocketmanWebviewActivity;
import com.syvotor.enums.RemoteConfigEnums;
import com.syvotor.rewards.RewardsWaitlistDashbordActivity;
import com.syvotor.services.RocketManServer;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lokalise.sdk.Lokalise;
import com.newrelic.agent.android.NewRelic;
import com.taplytics.sdk.Taplytics;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public final class RocketManApp extends MultiDexApplication {

    /**
     * Asset file name read by initProperties. Nearly every SDK key used in onCreate comes from
     * this file.
     */
    private static final String ROCKETMAN_PROPERTIES = "rocketman.properties";

    /**
     * Set first in onCreate. initProperties and both Firebase init methods skip their work while
     * it is null.
     */
    public static Context context;

    /**
     * Replaced by a new object on each initProperties call. onCreate also adds APP_VERSION to it
     * after loading.
     */
    public static Properties properties;

    //Analytics
    private Tracker mTracker;

    /**
     * Order matters here: context must be set before initProperties, which checks it, and
     * properties must be loaded before any getProperty call below.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        initProperties();
        Lokalise.init(this, properties.getProperty("LOKALISE_SDK_TOKEN"), properties.getProperty("LOKALISE_PROJECT_ID"));
        Lokalise.setPreRelease(true);
        Lokalise.updateTranslations();
        Taplytics.startTaplytics(this, properties.getProperty("TAPLYTICS_APIKEY"));
        Taplytics.logEvent("Android Test Event");
        // Debug is on only when the value is "true" in any letter case. The fallback in
        // initProperties supplies "false" when the asset can't be read.
        Constants.DEBUG = properties.getProperty("DEBUG").equalsIgnoreCase("true");

        PackageManager manager = this.getPackageManager();
        try {
            // Stores the version code as a decimal string, so 42 becomes "42". If the package
            // lookup fails, "0" is stored instead.
            String versionCode = String.valueOf(manager.getPackageInfo(this.getPackageName(), 0).versionCode);
            properties.put("APP_VERSION",versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("RocketMan", "Unable to get package name", e);
            properties.put("APP_VERSION", "0");
        }

        //Start the AnalyticsLogger process
        AnalyticsLogger.init(this);
        //Start AppsFlyer
        initAppsFlyer(properties.getProperty("AF_DEV_KEY"));
        // New Relic will start as soon as the application starts
        NewRelic.withApplicationToken(properties.getProperty("NEW_RELIC_APP_TOKEN")).start(context);

        // Runs before the remote config fetch, so "fsStorage" exists before any "fsDev" app can be
        // added by the fetch callback.
        initRocketmanStorageFirebase();
        initRocketmanFirebaseConfig();
        // NotificationAdapter posts its arrival alerts on this channel.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder("notify_001", NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getString(R.string.notifications_channel_arrivals_name)).build());
    }

    /**
     * Always starts from an empty Properties. If context is null, it stays empty. If the asset
     * can't be read, only GOOGLE_SERVER and DEBUG are set, and every other key returns null.
     */
    private void initProperties() {
        properties = new Properties();
        if (context != null) {
            try (InputStream in = context.getAssets().open(ROCKETMAN_PROPERTIES)) {
                properties.load(in);
            } catch (IOException e) {
                Log.e("RocketMan", "Unable to get properties", e);
                properties.put("GOOGLE_SERVER", "https://maps.googleapis.com/maps/api");
                properties.put("DEBUG", "false");
            }
        }
    }

    /**
     * Creates the tracker lazily while holding the instance lock, so concurrent first callers all
     * get the same single Tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-XXXXXXX-X");
        }
        return mTracker;
    }

    /**
     * Builds the listener, passes it to init, and only then calls start. The minimum gap between
     * sessions is 30 * 60 = 1800, which is thirty minutes counted in seconds.
     */
    private void initAppsFlyer(String afDevKey) {
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            // CAMPAIGN_NAME becomes the campaign only for "Non-organic" installs and "" otherwise.
            // For example, af_status "Non-organic" with campaign "spring" gives "spring". If a
            // needed key is absent, requireNonNull throws, the exception is caught, and
            // CAMPAIGN_NAME keeps its old value.
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                // Retrieve the af_status and campaign from the attribution object
                String af_status,campaignName = "";
                try {
                    af_status =  Objects.requireNonNull(map.get("af_status")).toString();
                    if(af_status.equalsIgnoreCase("Non-organic")){
                        campaignName =  Objects.requireNonNull(map.get("campaign")).toString();
                    }
                    Utility.CAMPAIGN_NAME =  campaignName;
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(map.containsKey("campaign")){
                    String campaign = "";
                    try {
                        campaign = String.valueOf(map.get("campaign"));
                    }catch (Exception e){e.printStackTrace();}
                    // The pilot welcome page opens at most once through this path, because
                    // initRmRewards saves rmRewards as true and this check then skips it.
                    if(campaign.equalsIgnoreCase("RM_REWARDS_PILOT")){
                        if(!Utility.getSavedSharedPrefsBoolean(context, "rmRewards", false)) {
                            initRmRewards();
                        }
                    } else {
                        // Only a non-empty name not already in the saved set is added. The set is
                        // then saved and pushed in full as attribution_ids. For example, a saved
                        // {a} plus a new b saves {a, b} and sends ["a","b"].
                        Set<String> campaigns = Utility.getSavedSharedPrefsSet(context, "afCampaigns", new HashSet<>());
                        if(!campaign.isEmpty() && !campaigns.contains(campaign)){
                            campaigns.add(campaign);
                            Utility.saveSharedPrefsSet(context, "afCampaigns", campaigns);
                            JSONObject tlrUserAttributes = new JSONObject();
                            JSONArray attributions = new JSONArray();
                            try{
                                // The array order follows the set's iteration order, not the order
                                // in which campaigns arrived.
                                for(String attribution : campaigns){
                                    attributions.put(attribution);
                                }
                                tlrUserAttributes.put("attribution_ids", attributions);
                                Taplytics.setUserAttributes(tlrUserAttributes);
                            } catch (JSONException e){
                                e.printStackTrace();
                                NewRelic.recordHandledException(e);
                            }
                        }
                    }
                }

            }

            @Override
            public void onConversionDataFail(String error) {
                Log.d("LOG_TAG", "error getting conversion data: " + error);
            }

            // Unlike the conversion path, the pilot campaign here opens the welcome page every
            // time without checking the rmRewards preference. The waitlist campaign opens the
            // dashboard instead.
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                if(map.containsKey("campaign")){
                    String campaign = "";
                    try {
                        campaign = String.valueOf(map.get("campaign"));
                    }catch (Exception e){e.printStackTrace();}
                    if(campaign.equalsIgnoreCase("RM_REWARDS_PILOT")){
                        initRmRewards();
                    } else if(campaign.equalsIgnoreCase("RM_REWARDS_WAITLIST")){
                        initRmRewards2();
                    } else {
                        Set<String> campaigns = Utility.getSavedSharedPrefsSet(context, "afCampaigns", new HashSet<>());
                        if(!campaign.isEmpty() && !campaigns.contains(campaign)){
                            campaigns.add(campaign);
                            Utility.saveSharedPrefsSet(context, "afCampaigns", campaigns);
                            JSONObject tlrUserAttributes = new JSONObject();
                            JSONArray attributions = new JSONArray();
                            try{
                                for(String attribution : campaigns){
                                    attributions.put(attribution);
                                }
                                tlrUserAttributes.put("attribution_ids", attributions);
                                Taplytics.setUserAttributes(tlrUserAttributes);
                            } catch (JSONException e){
                                e.printStackTrace();
                                NewRelic.recordHandledException(e);
                            }
                        }
                    }
                }
            }

            @Override
            public void onAttributionFailure(String error) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + error);
            }
        };

        AppsFlyerLib.getInstance().init(afDevKey, conversionListener, this);
        AppsFlyerLib.getInstance().setMinTimeBetweenSessions(30 * 60);
        AppsFlyerLib.getInstance().start(this);
    }

    /**
     * Tags the user with RM_REWARD, saves rmRewards, then opens the web view with
     * REWARDS_WELCOME_URL and an empty title. Failures in either step are reported to New Relic
     * and not rethrown, so the second step still runs if the first fails.
     */
    private void initRmRewards(){
        JSONObject tlrUserAttributes = new JSONObject();
        try{
            tlrUserAttributes.put("RM_REWARD", true);
            Taplytics.setUserAttributes(tlrUserAttributes);
        } catch (JSONException e){
            e.printStackTrace();
            NewRelic.recordHandledException(e);
        }
        try {
            Utility.showingRewardsWelcomePage = true;
            Utility.saveSharedPrefBoolean(context,"rmRewards", true);
            Intent rewardsWelcomeIntent = new Intent(getApplicationContext(), RocketmanWebviewActivity.class);
            // NEW_TASK is needed because the activity is started from the application rather than
            // from an activity.
            rewardsWelcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            rewardsWelcomeIntent.putExtra("link", properties.getProperty("REWARDS_WELCOME_URL"));
            rewardsWelcomeIntent.putExtra("title","");
            startActivity(rewardsWelcomeIntent);
        } catch (Exception e){
            e.printStackTrace();
            NewRelic.recordHandledException(e);
        }
    }

    /**
     * Opens the waitlist dashboard. It does not save the rmRewards preference or set any user
     * attribute.
     */
    private void initRmRewards2(){
        try {
            Utility.showingRewardsWelcomePage = true;
            Intent rewardsWelcomeIntent = new Intent(getApplicationContext(), RewardsWaitlistDashbordActivity.class);
            rewardsWelcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(rewardsWelcomeIntent);
        } catch (Exception e){
            e.printStackTrace();
            NewRelic.recordHandledException(e);
        }
    }

    /**
     * Builds options from the three FIRESTORE/FIREBASE keys and registers them under the name
     * "fsStorage". A second call with the same name throws; the exception is caught and reported
     * to New Relic.
     */
    public void initRocketmanStorageFirebase() {
        if (properties == null) { initProperties(); }
        String FIRESTORE_PROJECT_ID = properties.getProperty("FIRESTORE_PROJECT_ID");
        String FIRESTORE_APP_ID = properties.getProperty("FIRESTORE_APP_ID");
        String FIREBASE_API_KEY = properties.getProperty("FIREBASE_API_KEY");

        FirebaseOptions secondaryOptions = new FirebaseOptions.Builder()
                .setProjectId(FIRESTORE_PROJECT_ID)
                .setApplicationId(FIRESTORE_APP_ID)
                .setApiKey(FIREBASE_API_KEY)
                .build();
        if(context != null) {
            try {
                FirebaseApp.initializeApp(context, secondaryOptions, "fsStorage");
            } catch (Exception e){
                e.printStackTrace();
                NewRelic.recordHandledException(e);
            }
        }
    }

    /**
     * Registers "fsDev" the same way, then sets isTargetingDev to true and calls setServer. Both
     * of these happen even when initializeApp threw or context was null.
     */
    public void initDevFirebase() {
        if (properties == null) { initProperties(); }
        String FIRESTORE_PROJECT_ID_DEV = properties.getProperty("FIRESTORE_PROJECT_ID_DEV");
        String FIRESTORE_APP_ID_DEV = properties.getProperty("FIRESTORE_APP_ID_DEV");
        String FIREBASE_API_KEY_DEV = properties.getProperty("FIREBASE_API_KEY_DEV");

        FirebaseOptions secondaryOptions = new FirebaseOptions.Builder()
                .setProjectId(FIRESTORE_PROJECT_ID_DEV)
                .setApplicationId(FIRESTORE_APP_ID_DEV)
                .setApiKey(FIREBASE_API_KEY_DEV)
                .build();
        if(context != null) {
            try { FirebaseApp.initializeApp(context, secondaryOptions, "fsDev");
            } catch (Exception e){
                e.printStackTrace();
                NewRelic.recordHandledException(e);
            }
        }
        FirebaseWrapper.isTargetingDev = true;
        RocketManServer.getInstance().setServer();
    }

    /**
     * Fetches at most once per 3600 seconds (one hour), with a 6000-second timeout. The XML
     * defaults apply until a fetch is activated.
     */
    private void initRocketmanFirebaseConfig() {
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .setFetchTimeoutInSeconds(6000)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.default_remote_config);
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            // Only failures that carry an exception are reported. The dev check runs on success
            // and failure alike, so after a failure it reads cached or default values.
            if (!task.isSuccessful() && task.getException() != null) {
                NewRelic.recordHandledException(task.getException());
            }
            addDevFirebaseInstanceIfApplicable();
        });
    }

    /**
     * If the production API value contains "apidev", the dev Firebase app is initialized.
     * Otherwise, a previously set dev flag is cleared. For example, a value containing "apidev"
     * leads to initDevFirebase.
     */
    public void addDevFirebaseInstanceIfApplicable() {
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        String apiProd = mFirebaseRemoteConfig.getString(RemoteConfigEnums.rocketmanApi_prod.getValue());
        if (apiProd.contains("apidev")) {
            initDevFirebase();
        } else if (FirebaseWrapper.isTargetingDev){
            FirebaseWrapper.isTargetingDev = false;
        }
    }
}
