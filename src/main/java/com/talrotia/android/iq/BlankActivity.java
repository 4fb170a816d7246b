/*
 * Minimal activity that only shows the blank layout; Welcome passes its class to
 * MainHelper.checkAppAndLaunch during startup.
 */
package com.talrotia.android.iq;

import android.app.Activity;
import android.os.Bundle;

import com.ettrade.ssplus.android.ffgwm.R;

public class BlankActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        getIntent().getStringExtra("package");
    }

}
