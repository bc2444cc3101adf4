// Stands in for com.amazonaws.mobileconnectors.cognito.CognitoSyncManager of the AWS Android SDK
// (aws-android-sdk-cognito): the client of Cognito Sync. The app builds one and never opens a
// dataset with it.
package com.amazonaws.mobileconnectors.cognito;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

public class CognitoSyncManager {
    public CognitoSyncManager(Context context, Regions region, CognitoCachingCredentialsProvider provider) {
        // Nothing to set up: no dataset is ever opened.
    }
}
