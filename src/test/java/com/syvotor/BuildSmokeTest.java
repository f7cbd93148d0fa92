package com.syvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Proves the build: AAR classes and resources, and the aapt-made R of the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildSmokeTest {

    public static class SmokeActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.addView(new MaterialButton(this));
            TabLayout tabs = new TabLayout(this);
            tabs.addTab(tabs.newTab().setText("one"));
            root.addView(tabs);
            setContentView(root);
        }
    }

    @Test
    public void activityWithMaterialViewsStarts() {
        SmokeActivity activity = Robolectric.buildActivity(SmokeActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        LinearLayout root = (LinearLayout) content.getChildAt(0);
        assertTrue(activity.getSupportActionBar() == null);
        assertEquals("Theme.AppCompat.Light.NoActionBar",
                activity.getResources().getResourceEntryName(R.style.Theme_AppCompat_Light_NoActionBar));
        assertTrue(root.getChildAt(0) instanceof MaterialButton);
        assertEquals(1, ((TabLayout) root.getChildAt(1)).getTabCount());
    }
}
