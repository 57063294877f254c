/*
 * Shows the dashboard layout. Its songs button starts MainActivity and finishes this screen, so
 * pressing back from the songs does not return here.
 */
package com.selvonor.maria_qahdan;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened from the exit dialog; its one button leads back to the songs.
 */
public class dashboard extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        findViewById(R.id.btn_songs).setOnClickListener(view -> {
            startActivity(new Intent(dashboard.this, MainActivity.class));
            finish();
        });
    }
}
