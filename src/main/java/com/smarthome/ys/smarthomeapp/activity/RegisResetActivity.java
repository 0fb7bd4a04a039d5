/*
 * Shows the activity_regis_reset layout on creation and adds no listeners, state or behaviour
 * beyond AppCompatActivity.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.smarthome.ys.smarthomeapp.R;

public class RegisResetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regis_reset);
    }
}
