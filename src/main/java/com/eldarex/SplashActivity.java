/*
 * Waits about one second on a background thread, then starts ShowMapActivity and finishes itself.
 * The finally block makes it move on even when the wait is interrupted.
 */
package com.eldarex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Thread() {
            @Override
			public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    Intent mainIntent = new Intent(SplashActivity.this, ShowMapActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            }
        }.start();
    }
}
