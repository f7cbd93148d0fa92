/*
 * Runs the sign-in screen that turns a Google or Facebook login into a Firebase Auth credential.
 * onCreate reads intent extras (source, authProvider, accountDelete, userEmailOptIn) that choose
 * the visible buttons and the mode. Provider results come back through onActivityResult: Google is
 * handled directly and Facebook goes through callbackManager. firebaseAuthWithGoogle and
 * firebaseAuthWithFacebook then send the credential to one of three paths: link it to the current
 * user, sign in to the account it already belongs to, or re-authenticate and delete the user.
 * Success starts an UpdateMailingList request, and its onMailingListResult callback finishes the
 * screen with a result code or moves on to another activity.
 */
package com.syvotor.accounts;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.syvotor.MainActivity;
import com.syvotor.R;
import com.syvotor.common.Constants;
import com.syvotor.common.FirebaseWrapper;
import com.syvotor.common.RocketmanBaseActivity;
import com.syvotor.common.Utility;
import com.syvotor.interfaces.OnMailingListAPIListener;
import com.syvotor.rewards.RewardsWaitlistActivity;
import com.syvotor.search.UpdateMailingList;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.newrelic.agent.android.NewRelic;
import com.taplytics.sdk.Taplytics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Objects;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class RocketmanSignInActivity extends RocketmanBaseActivity implements OnMailingListAPIListener {
    /**
     * Request code that marks the Google sign-in result in onActivityResult; any other request
     * code is passed to the Facebook callbackManager.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Asset file read by initProperties; initGoogleSignIn takes OAUTH_WEB_CLIENT_ID from it.
     */
    private static final String ROCKETMAN_PROPERTIES = "rocketman.properties";

    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    private Properties properties;
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private LinearLayout layoutBtnSignInGoogle, layoutBtnSignInFacebook, layoutBtnRetry, layoutSignIn;
    private ImageView ivGoogle, ivFacebook;
    private TextView tvScreenTitle, tvSignInGoogle, tvSignInFacebook;
    private Button btnContinueWithoutAccount;
    /**
     * isReAuth becomes true when a non-empty authProvider extra arrives, sends credentials to
     * signInAlreadyLinkedUser and makes success jump to MainActivity. isAccountDeleteRequested
     * sends credentials to reAuthUser and deleteUser instead, and takes priority over isReAuth.
     * userEmailOptIn is passed to the mailing-list payload and to analytics.
     */
    private boolean isReAuth = false, isAccountDeleteRequested = false, userEmailOptIn = false;
    private FrameLayout layoutDelete, layoutError;
    /**
     * Entry point taken from the "source" extra; "waitlist" and "Rewards" (case-insensitive)
     * change where continueAfterLoginSuccess goes. It starts as "" so analytics events still carry
     * an entry_point when the extra is absent.
     */
    private String source = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rocketman_sign_in);

        layoutBtnSignInGoogle = findViewById(R.id.layoutBtnSignInGoogle);
        layoutBtnSignInFacebook = findViewById(R.id.layoutBtnSignInFacebook);
        btnContinueWithoutAccount = findViewById(R.id.btnContinueWithoutAccount);
        layoutBtnRetry = findViewById(R.id.layoutBtnRetry);
        layoutSignIn = findViewById(R.id.layoutSignIn);
        layoutDelete = findViewById(R.id.layoutDelete);
        layoutError = findViewById(R.id.layoutError);
        ivGoogle = findViewById(R.id.ivGoogle);
        ivFacebook = findViewById(R.id.ivFacebook);
        tvSignInGoogle = findViewById(R.id.tvSignInGoogle);
        tvSignInFacebook = findViewById(R.id.tvSignInFacebook);
        tvScreenTitle = findViewById(R.id.tvScreenTitle);
        LinearLayout layoutRegularSignIn = findViewById(R.id.layoutLabelRegularSignIn);
        LinearLayout layoutRewardSignIn = findViewById(R.id.layoutLabelRewardsSignIn);

        // Going offline only shows the error overlay; setup goes on, and initProperties then skips
        // the provider clients so that dismissErrorView can create them after a successful retry.
        if(!Utility.isNetworkAvailable(this)){
            showErrorView();
        }

        try{
            if(getIntent().hasExtra("source")){
                source = getIntent().getStringExtra("source");

                // getStringExtra returns null when the stored value is not a String, even though
                // hasExtra is true, so the null check is required before equalsIgnoreCase.
                if(source != null && source.equalsIgnoreCase("waitlist")){
                    layoutRegularSignIn.setVisibility(View.GONE);
                    layoutRewardSignIn.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        String authProvider = "";
        //If came from re-auth intent
        try {
            if(getIntent().hasExtra("authProvider")) {
                authProvider = getIntent().getStringExtra("authProvider");
            }
            if(getIntent().hasExtra("accountDelete")){
                isAccountDeleteRequested = getIntent().getBooleanExtra("accountDelete", false);
                // The delete layout is only swapped in when online; when offline, dismissErrorView
                // swaps it in after the network returns.
                if(isAccountDeleteRequested && Utility.isNetworkAvailable(this)){
                    layoutSignIn.setVisibility(View.GONE);
                    layoutDelete.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The page-view event is logged for normal sign-in only, not when the screen is opened to
        // confirm an account deletion.
        if(!isAccountDeleteRequested){
            Utility.taplyticsEventPageView("login-v1-2", source);
        }

        try{
            if(getIntent().hasExtra("userEmailOptIn")) {
                userEmailOptIn = getIntent().getBooleanExtra("userEmailOptIn", false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Re-auth mode keeps only the provider used before: "AUTH_GOOGLE" hides Facebook, and any
        // other non-empty value (for example "AUTH_FACEBOOK") hides Google. The skip button
        // becomes visible only here, and that visibility is what enables the skip enable/disable
        // helpers.
        if(authProvider != null && !authProvider.isEmpty()) {
            isReAuth = true;
            String authName = "";
            if(authProvider.equalsIgnoreCase("AUTH_GOOGLE")) {
                layoutBtnSignInFacebook.setVisibility(View.GONE);
                authName = "Google";
            }else {
                layoutBtnSignInGoogle.setVisibility(View.GONE);
                authName = "Facebook";
            }
            String title = getString(R.string.logout_error_screen_title, authName);
            tvScreenTitle.setText(title);
            btnContinueWithoutAccount.setVisibility(View.VISIBLE);
            btnContinueWithoutAccount.setOnClickListener(v -> onBtnContinueWithoutAccount());
        }

        // Must run after the accountDelete extra is read, because initGoogleSignIn and
        // initFacebookSignIn check isAccountDeleteRequested to open the saved provider's login at
        // once.
        initProperties();
        TextView tvBarScreenTitle = findViewById(R.id.tvBarScreenTitle);
        tvBarScreenTitle.setText(getString(R.string.settings_login));
        ImageButton imgBtnBack = findViewById(R.id.imgBtnBack);
        imgBtnBack.setOnClickListener(v -> finish());
        layoutBtnSignInGoogle.setOnClickListener(v -> onGoogleSignInClick());
        layoutBtnSignInFacebook.setOnClickListener(v -> onFacebookSignInClick());
        layoutBtnRetry.setOnClickListener(v -> onErrorBtnRetryClick());
    }

    /**
     * An IOException while reading the asset is logged and the empty Properties object is kept.
     * Provider clients are only built when the network is up; otherwise mGoogleSignInClient and
     * loginManager stay null until dismissErrorView.
     */
    private void initProperties() {
        properties = new Properties();
        try (InputStream inputStream = this.getAssets().open(ROCKETMAN_PROPERTIES)) {
            // Load the properties
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            NewRelic.recordHandledException(e);
        }

        // FirebaseAuth is taken from the named FirebaseApp that FirebaseWrapper chooses, not from
        // the default app, so every auth call here uses that instance.
        mAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance(FirebaseWrapper.getFirebaseInstanceName()));
        if(Utility.isNetworkAvailable(this)){
            initGoogleSignIn();
            initFacebookSignIn();
        }
    }

    /**
     * Builds the Google client to request an ID token for the configured web client ID plus the
     * email. firebaseAuthWithGoogle needs that ID token to build the Firebase credential.
     */
    private void initGoogleSignIn() {
        try {
            //Initialize Google Sign-In
            if (properties != null) {
                String webClientId = properties.getProperty("OAUTH_WEB_CLIENT_ID");
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(webClientId)
                        .requestEmail()
                        .build();
                mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
            }
        }catch (Exception e){
            e.printStackTrace();
            NewRelic.recordHandledException(e);
        }

        //If try delete account and logged-in via Google. Open the Std google dialog for re-auth
        if(isAccountDeleteRequested) {
            // loginProvider is the value that onLoginSuccess stored at the last sign-in. In delete
            // mode it opens the Google dialog at once, so reAuthUser gets a fresh credential from
            // the same provider.
            String loginProvider = Utility.getSavedSharedPrefsString(this, "loginProvider", "");
            if(!loginProvider.isEmpty() && loginProvider.equalsIgnoreCase("AUTH_GOOGLE")){
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        }
    }

    /**
     * The callbackManager created here gets every non-Google activity result forwarded from
     * onActivityResult, and that is how these callbacks fire. onCancel and onError re-enable the
     * Google and skip buttons that onFacebookSignInClick disabled.
     */
    private void initFacebookSignIn() {
        try {
            callbackManager = CallbackManager.Factory.create();
            loginManager = LoginManager.getInstance();
            loginManager.registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            firebaseAuthWithFacebook(loginResult.getAccessToken());
                        }

                        @Override
                        public void onCancel() {
                            enableGoogleButton();
                            enableSkipButton();
                            if(!Utility.isNetworkAvailable(RocketmanSignInActivity.this)){
                                showErrorView();
                            }
                        }

                        @Override
                        public void onError(FacebookException error) {
                            error.printStackTrace();
                            NewRelic.recordHandledException(error);
                            enableGoogleButton();
                            enableSkipButton();
                            if(!Utility.isNetworkAvailable(RocketmanSignInActivity.this)){
                                showErrorView();
                            }else {
                                // An empty message makes showAuthErrorAlert show the generic body;
                                // pressing Cancel on that dialog closes the screen.
                                showAuthErrorAlert("");
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
            NewRelic.recordHandledException(e);
        }

        if(isAccountDeleteRequested) {
            String loginProvider = Utility.getSavedSharedPrefsString(this, "loginProvider", "");
            if(!loginProvider.isEmpty() && loginProvider.equalsIgnoreCase("AUTH_FACEBOOK")){
                // In delete mode with a saved Facebook login, the Facebook login opens at once,
                // and its token reaches reAuthUser through firebaseAuthWithFacebook.
                loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
            }
        }
    }

    /**
     * Disables the other provider and the skip button until a result arrives in onActivityResult.
     * Signing the client out first clears the cached Google account, so the user can pick an
     * account again.
     */
    public void onGoogleSignInClick(){
        disableFbButton();
        disableSkipButton();
        try{
            mGoogleSignInClient.signOut();
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            if(mGoogleSignInClient != null){
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        }catch (Exception e){
            e.printStackTrace();
            NewRelic.recordHandledException(e);
        }
        // The started event is logged even when the intent could not be launched.
        taplyticsLoginStartedEvent("AUTH_GOOGLE");
    }

    public void onFacebookSignInClick(){
        disableGoogleButton();
        disableSkipButton();
        try{
            // Logging out first ends any current Facebook session, so the login that follows asks
            // for a fresh access token.
            loginManager.logOut();
        }catch (Exception e){
            e.printStackTrace();
        }
        loginManager.logInWithReadPermissions(RocketmanSignInActivity.this, Arrays.asList("public_profile", "email"));
        taplyticsLoginStartedEvent("AUTH_FACEBOOK");
    }

    /**
     * The enable and disable helpers come in pairs: disabling stops clicks and dims the icon and
     * label to 0.3 alpha, and enabling restores both and full opacity.
     */
    private void disableFbButton(){
        layoutBtnSignInFacebook.setClickable(false);
        layoutBtnSignInFacebook.setEnabled(false);
        ivFacebook.setAlpha(0.3f);
        tvSignInFacebook.setAlpha(0.3f);
    }

    private void enableFbButton(){
        layoutBtnSignInFacebook.setClickable(true);
        layoutBtnSignInFacebook.setEnabled(true);
        ivFacebook.setAlpha(1f);
        tvSignInFacebook.setAlpha(1f);
    }

    private void disableGoogleButton(){
        layoutBtnSignInGoogle.setClickable(false);
        layoutBtnSignInGoogle.setEnabled(false);
        ivGoogle.setAlpha(0.3f);
        tvSignInGoogle.setAlpha(0.3f);
    }

    private void enableGoogleButton(){
        layoutBtnSignInGoogle.setClickable(true);
        layoutBtnSignInGoogle.setEnabled(true);
        ivGoogle.setAlpha(1f);
        tvSignInGoogle.setAlpha(1f);
    }

    /**
     * Only acts when the skip button is visible, which happens only in re-auth mode, so the hidden
     * button keeps its state in normal sign-in.
     */
    private void disableSkipButton(){
        if(btnContinueWithoutAccount.getVisibility() == View.VISIBLE) {
            btnContinueWithoutAccount.setEnabled(false);
            btnContinueWithoutAccount.setClickable(false);
            btnContinueWithoutAccount.setAlpha(0.3f);
        }
    }

    private void enableSkipButton(){
        if(btnContinueWithoutAccount.getVisibility() == View.VISIBLE) {
            btnContinueWithoutAccount.setEnabled(true);
            btnContinueWithoutAccount.setClickable(true);
            btnContinueWithoutAccount.setAlpha(1f);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Google results are matched by RC_SIGN_IN; everything else goes to the Facebook
        // callbackManager.
        if (requestCode == RC_SIGN_IN) {
            // The user backed out of the Google dialog. The buttons disabled by the click are
            // re-enabled.
            if(resultCode == RESULT_CANCELED){
                enableFbButton();
                enableSkipButton();
                if(!Utility.isNetworkAvailable(this)){
                    showErrorView();
                }
            }else{
                // getResult(ApiException.class) throws the sign-in failure as an ApiException,
                // which the catch below handles by re-enabling the buttons and showing the network
                // or auth error.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    firebaseAuthWithGoogle(account.getIdToken());
                } catch (ApiException e) {
                    e.printStackTrace();
                    NewRelic.recordHandledException(e);
                    enableFbButton();
                    enableSkipButton();
                    if(!Utility.isNetworkAvailable(this)){
                        showErrorView();
                    }else{
                        showAuthErrorAlert("");
                    }
                }
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The flags are checked in order: delete first, then re-auth, then linking. For example, with
     * accountDelete true and authProvider "AUTH_GOOGLE", the credential goes to reAuthUser, not
     * signInAlreadyLinkedUser. Passing null as the access token builds the credential from the ID
     * token alone.
     */
    private void firebaseAuthWithGoogle(String idToken) {
        try {
            AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
            if(isAccountDeleteRequested) {
                reAuthUser(credential);
            }else if(isReAuth){
                signInAlreadyLinkedUser(credential, "AUTH_GOOGLE");
            }else {
                linkAnonymousWithCredential(credential, "AUTH_GOOGLE");
            }
        }catch (Exception e){
            e.printStackTrace();
            NewRelic.recordHandledException(e);
        }
    }

    /**
     * Same order as firebaseAuthWithGoogle, but the credential is built from the Facebook access
     * token string.
     */
    private void firebaseAuthWithFacebook(AccessToken token) {
        try {
            AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
            if(isAccountDeleteRequested) {
                reAuthUser(credential);
            }else if(isReAuth){
                signInAlreadyLinkedUser(credential, "AUTH_FACEBOOK");
            }else{
                linkAnonymousWithCredential(credential, "AUTH_FACEBOOK");
            }
        }catch (Exception e){
            e.printStackTrace();
            NewRelic.recordHandledException(e);
        }
    }


    /**
     * Links the credential to the current Firebase user, so that user keeps its uid. When Firebase
     * reports that the credential already belongs to another account (matched on the exact
     * message, ignoring case), it falls back to signInAlreadyLinkedUser, which switches to that
     * account. Any other failure re-enables all buttons and shows the generic error. The listener
     * is bound to this activity, so it is not called once the activity is stopped.
     */
    private void linkAnonymousWithCredential(AuthCredential credential, String authProvider) {
        if(mAuth != null && mAuth.getCurrentUser() != null) {
            mAuth.getCurrentUser().linkWithCredential(credential)
                    .addOnCompleteListener(this, task -> {
                        if (task.isSuccessful()) {
                            String userId = "";
                            String token = "";
                            if(task.getResult().getUser() != null){
                                userId = task.getResult().getUser().getUid();
                                // getIdToken(false) reuses the cached ID token instead of forcing
                                // a refresh; userId and token stay "" when the result carries no
                                // user.
                                token = task.getResult().getUser().getIdToken(false).getResult().getToken();
                            }
                            onLoginSuccess(authProvider, userId, token);
                            try {
                                // The attribution event name ends with the server name, and it is
                                // only sent when a new link is made, not on the fallback sign-in.
                                // A failure here is caught so it cannot undo the login that
                                // already succeeded.
                                AppsFlyerLib.getInstance().logEvent(this, "rm_socialLoginCreated_" + FirebaseWrapper.getServerName(), null);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            Log.d("Auth Link", "linkWithCredential:success");
                        } else {
                            Log.w("Auth Error", "linkWithCredential:failure", task.getException());
                            if(task.getException() != null
                                    && task.getException().getMessage() != null
                                    && task.getException().getMessage().equalsIgnoreCase("This credential is already associated with a different user account.")) {
                                signInAlreadyLinkedUser(credential, authProvider);
                            }else{
                                // The click disabled the other provider's button and skip.
                                enableFbButton();
                                enableGoogleButton();
                                enableSkipButton();
                                showAuthErrorAlert("");
                            }
                        }
                    });
        }
    }

    /**
     * Signs in as the user the credential already belongs to, which replaces the current Firebase
     * user. On failure, only the disabled-by-administrator message is shown word for word; any
     * other failure passes "" and gets the generic body. Exceptions thrown while reading the
     * result also end in the generic alert.
     */
    private void signInAlreadyLinkedUser(AuthCredential credential, String authProvider) {
        mAuth.signInWithCredential(credential).addOnCompleteListener(task -> {
            try {
                if (task.isSuccessful()) {
                    String userId = "";
                    String token = "";
                    if(task.getResult().getUser() != null){
                        userId = task.getResult().getUser().getUid();
                        token = task.getResult().getUser().getIdToken(false).getResult().getToken();
                    }
                    onLoginSuccess(authProvider, userId, token);
                } else {
                    enableFbButton();
                    enableGoogleButton();
                    enableSkipButton();
                    String errorMsg = "";
                    if(task.getException() != null
                            && task.getException().getMessage() != null
                            && task.getException().getMessage().equalsIgnoreCase("The user account has been disabled by an administrator.")) {
                        errorMsg = task.getException().getMessage();
                    }
                    showAuthErrorAlert(errorMsg);
                }
            }catch (Exception e){
                e.printStackTrace();
                NewRelic.recordHandledException(e);
                showAuthErrorAlert("");
            }
        });
    }

    /**
     * Sets the shared flag that the auth state changed and saves the provider, which the delete
     * flow and continueAfterLoginSuccess read later. Re-auth goes straight to MainActivity; a
     * normal login waits for the mailing-list update to call onMailingListResult. The success
     * event is logged in both cases.
     */
    private void onLoginSuccess(String authProvider, String userId, String token){
        Utility.hasUserAuthModified = true;
        Utility.saveSharedPrefsString(RocketmanSignInActivity.this, "loginProvider", authProvider);
        if(isReAuth) {
            isReAuth = false;
            // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity, and
            // finish() also closes this screen.
            Intent intent = new Intent(RocketmanSignInActivity.this, MainActivity.class);
            // set the new task and clear flags
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else{
            // UpdateMailingList is given this activity, which implements OnMailingListAPIListener,
            // so the follow-up navigation happens in onMailingListResult.
            new UpdateMailingList(RocketmanSignInActivity.this).execute(Utility.getMailingListJsonObj(userId, token, mAuth.getCurrentUser(), userEmailOptIn, null));
        }

        JSONObject eventData = new JSONObject();
        try {
            eventData.put("entry_point", source);
            eventData.put("provider_type", Utility.getEventProviderName(authProvider));
            eventData.put("event", "sucessfulLogin");
            eventData.put("app_location", "login-v1-2");
        } catch (JSONException e) {
            e.printStackTrace();
            NewRelic.recordHandledException(e);
        }
        Taplytics.logEvent("APPEVENT", null, eventData);
    }

    @Override
    public void onMailingListResult(String result) {
        // The result string is ignored. In delete mode the caller gets ACCOUNTS_RESULT_DELETE_OK;
        // otherwise the login flow continues.
        if(isAccountDeleteRequested) {
            Intent intent = new Intent();
            setResult(Constants.ACCOUNTS_RESULT_DELETE_OK, intent);
            finish();
        }else{
            continueAfterLoginSuccess();
        }
    }

    /**
     * Logs the email opt-in choice, then routes by source. "waitlist" opens
     * RewardsWaitlistActivity with the opt-in flag, "Rewards" returns to MainActivity and clears
     * the activities above it, and any other value or null returns ACCOUNTS_RESULT_LOGIN_OK to the
     * caller. The screen finishes on every route.
     */
    private void continueAfterLoginSuccess(){
        // Read back from preferences, where onLoginSuccess saved it just before the mailing-list
        // call.
        String loginProvider = Utility.getSavedSharedPrefsString(this, "loginProvider", "");

        JSONObject eventData = new JSONObject();
        try {
            eventData.put("entry_point", source);
            eventData.put("event", "optInCASL");
            eventData.put("provider_type", Utility.getEventProviderName(loginProvider));
            eventData.put("didAccept", userEmailOptIn);
        } catch (JSONException e) {
            e.printStackTrace();
            NewRelic.recordHandledException(e);
        }
        Taplytics.logEvent("USERACTION", null, eventData);

        if(source != null){
            if(source.equalsIgnoreCase("waitlist")){
                Intent intent = new Intent(this, RewardsWaitlistActivity.class);
                intent.putExtra("userEmailOptIn", userEmailOptIn);
                startActivity(intent);
            } else if (source.equalsIgnoreCase("Rewards")) {
                Intent intent = new Intent(RocketmanSignInActivity.this, MainActivity.class);
                // set the new task and clear flags
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                setResult(Constants.ACCOUNTS_RESULT_LOGIN_OK, intent);
            }
        }else{
            Intent intent = new Intent();
            setResult(Constants.ACCOUNTS_RESULT_LOGIN_OK, intent);
        }
        finish();
    }

    /**
     * Skipping in re-auth mode resets the stored user data and preferences, logs a started event
     * with an empty provider, and dims both sign-in buttons so they cannot be pressed during the
     * move to MainActivity.
     */
    private void onBtnContinueWithoutAccount(){
        Utility.resetUserDataAndPreferences(this);
        taplyticsLoginStartedEvent("");

        findViewById(R.id.layoutBtnSignInFacebook).setClickable(false);
        findViewById(R.id.layoutBtnSignInFacebook).setEnabled(false);
        findViewById(R.id.ivFacebook).setAlpha(0.3f);
        findViewById(R.id.tvSignInFacebook).setAlpha(0.3f);

        findViewById(R.id.layoutBtnSignInGoogle).setClickable(false);
        findViewById(R.id.layoutBtnSignInGoogle).setEnabled(false);
        findViewById(R.id.ivGoogle).setAlpha(0.3f);
        findViewById(R.id.tvSignInGoogle).setAlpha(0.3f);

        // CLEAR_TOP returns to an existing MainActivity and finishes the activities above it, this
        // screen included.
        Intent intent = new Intent(RocketmanSignInActivity.this, MainActivity.class);
        // set the new task and clear flags
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Deleting a Firebase user needs a recent sign-in, so the fresh credential re-authenticates
     * the current user first. Success continues to deleteUser; failure returns
     * ACCOUNTS_RESULT_DELETE_ERROR and closes the screen. Nothing happens when there is no current
     * user.
     */
    private void reAuthUser(AuthCredential credential) {
        FirebaseUser user = mAuth.getCurrentUser();
        if(user != null) {
            user.reauthenticate(credential).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    deleteUser(user);
                } else {
                    Intent intent = new Intent();
                    setResult(Constants.ACCOUNTS_RESULT_DELETE_ERROR, intent);
                    finish();
                }
            });
        }
    }

    /**
     * On success, the shared auth flag is set and the mailing list is updated with the deleted
     * user's uid and cached token; onMailingListResult then returns ACCOUNTS_RESULT_DELETE_OK. On
     * failure, the screen closes with ACCOUNTS_RESULT_DELETE_ERROR.
     */
    private void deleteUser(FirebaseUser user) {
        user.delete().addOnCompleteListener(task -> {
            Intent intent = new Intent();
            if (task.isSuccessful()) {
                Utility.hasUserAuthModified = true;
                new UpdateMailingList(RocketmanSignInActivity.this).execute(Utility.getMailingListJsonObj(user.getUid(), user.getIdToken(false).getResult().getToken(),
                        user,
                        userEmailOptIn, null));

            } else {
                setResult(Constants.ACCOUNTS_RESULT_DELETE_ERROR, intent);
                finish();
            }
        });
    }

    /**
     * Retry does nothing while the network is still down, so the error overlay stays until a check
     * succeeds.
     */
    private void onErrorBtnRetryClick(){
        if(Utility.isNetworkAvailable(this)) {
            dismissErrorView();
        }
    }

    private void showErrorView(){
        layoutError.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the state skipped while offline. The delete layout is shown again if delete mode is
     * on, and any missing FirebaseAuth, Google client or Facebook manager is created. Through the
     * init methods, this can also open the saved provider's login at once in delete mode.
     */
    private void dismissErrorView(){
        layoutError.setVisibility(View.GONE);
        if(isAccountDeleteRequested){
            layoutSignIn.setVisibility(View.GONE);
            layoutDelete.setVisibility(View.VISIBLE);
        }
        if(mAuth == null){
            mAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance(FirebaseWrapper.getFirebaseInstanceName()));
        }
        if(mGoogleSignInClient == null){
            initGoogleSignIn();
        }
        if(loginManager == null){
            initFacebookSignIn();
        }
    }

    /**
     * Shows a full-screen dialog with a transparent background and no dim. An empty message uses
     * the generic body, and Cancel then closes the whole screen. A specific message leaves the
     * screen open but disables both sign-in buttons on Cancel. Try again only dismisses, keeping
     * the buttons as the caller left them. Any failure while building the dialog is logged and no
     * alert appears.
     */
    private void showAuthErrorAlert(String authErrorMessage){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.custom_dialog_2buttons, null);

            TextView tvDialogTitle = dialogView.findViewById(R.id.tvDialogTitle);
            TextView tvDialogMessage = dialogView.findViewById(R.id.tvDialogMessage);
            TextView btnCancel = dialogView.findViewById(R.id.tvBtnCancel);
            TextView btnTryAgain = dialogView.findViewById(R.id.tvBtnAction);

            tvDialogTitle.setText(getString(R.string.settings_login_error_title));

            if(authErrorMessage.isEmpty()) {
                tvDialogMessage.setText(getString(R.string.settings_login_error_body));
            }else{
                tvDialogMessage.setText(authErrorMessage);
            }
            btnTryAgain.setText(getString(R.string.common_tryagain));

            AlertDialog dialog = builder.setView(dialogView).create();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.color.alert_bg_transparent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setDimAmount(0);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.show();

            btnCancel.setOnClickListener(view -> {
                dialog.dismiss();
                if(authErrorMessage.isEmpty()){
                    finish();
                }else{
                    //A specific error was shown, so keep both sign-in buttons disabled
                    disableFbButton();
                    disableGoogleButton();
                }
            });
            btnTryAgain.setOnClickListener(view -> dialog.dismiss());
        }catch (Exception e){
            e.printStackTrace();
            NewRelic.recordHandledException(e);
        }
    }

    /**
     * Logs the start of a login attempt with the provider name mapped by Utility;
     * onBtnContinueWithoutAccount passes "" for its skip.
     */
    private void taplyticsLoginStartedEvent(String providerType) {
        JSONObject eventData = new JSONObject();
        try {
            eventData.put("entry_point", source);
            eventData.put("provider_type", Utility.getEventProviderName(providerType));
            eventData.put("action", "loginStarted");
            eventData.put("app_location", "login-v1-2");
        } catch (JSONException e) {
            e.printStackTrace();
            NewRelic.recordHandledException(e);
        }
        Taplytics.logEvent("USERACTION", null, eventData);
    }
}
