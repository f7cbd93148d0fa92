package com.syvotor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Keeps the host activity, its action bar and the application context for the app's fragments.
 * They are set when the fragment is attached; mRootView is set by the subclass in onCreateView.
 */
public class BaseFragment extends Fragment {

    // Log tag for subclasses that declare none of their own.
    protected static final String TAG = "BaseFragment";

    protected AppCompatActivity mActivity;
    protected ActionBar mActionBar;
    protected Context mApplicationContext;
    protected View mRootView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (AppCompatActivity) context;
        mActionBar = mActivity.getSupportActionBar();
        mApplicationContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses build their action bar items in onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    protected Context getCurrentContext() {
        return mActivity;
    }
}
