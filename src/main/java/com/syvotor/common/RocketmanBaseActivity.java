package com.syvotor.common;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's screens. Subclasses use only what AppCompatActivity gives them.
 */
public class RocketmanBaseActivity extends AppCompatActivity {
}
