/*
 * Hands start-up routing straight to ControllerDispatcher with no launch options and sets no
 * layout of its own.
 */
package com.veltarix.onelink.Views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.veltarix.onelink.Helpers.ControllerNavigation.ControllerDispatcher;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ControllerDispatcher.showWithLaunchOptions(null);
    }
}
