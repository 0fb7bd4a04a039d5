/*
 * Shows a fixed info layout whose only wired control is a cancel image that closes the screen with
 * finish().
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.smarthome.ys.smarthomeapp.R;

/**
 * Extends AppCompatActivity directly, so the BaseActivity helpers that RegisterActivity uses are
 * not available here.
 */
public class SecretInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_secret_info);

        ImageView iv_cancel=(ImageView)findViewById(R.id.secert_info_cancel);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
