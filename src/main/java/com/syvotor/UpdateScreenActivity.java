package com.syvotor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import com.syvotor.common.RocketmanBaseActivity;

/**
 * Asks the user to update; the button opens this app's page in the store.
 */
public class UpdateScreenActivity extends RocketmanBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_screen);

        Button updateButton = findViewById(R.id.btnUpdateApp);
        updateButton.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getPackageName()))));
    }
}
