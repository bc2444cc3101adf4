/*
 * Base fragment for onboarding steps; by default `getDataToContinue` returns null, meaning no data
 * to pass on.
 */
package com.veltarix.onelink.Views.Onboarding;

import android.support.v4.app.Fragment;

import java.util.Map;

public class AccessoryOnboardingFragment extends Fragment {

    public AccessoryOnboardingFragment() {
        // Required empty public constructor
    }

    public Map<String, Object> getDataToContinue() {
        return null;
    }

}
