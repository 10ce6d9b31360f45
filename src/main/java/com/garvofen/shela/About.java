/*
 * Activity that only inflates R.layout.about; it keeps no state and has no logic.
 */
package com.garvofen.shela;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows a plain text about the app.
 */
public class About extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }
}
