/*
 * Shows the accessory detail layout; onCreate only sets R.layout.activity_accessory with no
 * further setup.
 */
package com.veltarix.onelink.activities.accessories;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.veltarix.onelink.R;

public class AccessoryDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_accessory);
    }

}
