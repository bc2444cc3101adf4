/*
 * Holds one process-wide Cognito setup. initialize builds it once from the region and identity
 * pool ID in AWSConstants, and defaultManager returns it afterwards, or null until initialize has
 * run. Construction goes through the Builder, which creates a caching credentials provider and a
 * sync manager bound to the application context.
 */
package com.veltarix.onelink.Managers;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.regions.Regions;
import com.veltarix.onelink.core.services.AWSConstants;

public class CognitoDataManager
{
    private final static String LOG_TAG = CognitoDataManager.class.getSimpleName();

    private static CognitoDataManager instance;

    public static CognitoDataManager defaultManager()
    {
        return instance;
    }

    public static void initialize(Context context)
    {
        // Later calls keep the first instance and only log, so a second context or configuration
        // has no effect.
        if(defaultManager() == null)
        {
            Log.d(LOG_TAG, "Initializing CognitoDataManager...");

            CognitoDataManager manager = new Builder(context)
                    .withCognitoRegion(AWSConstants.AwsRegion)
                    .withCognitoIdentityPoolID(AWSConstants.CognitoIdentityPoolId())
                    .build();

           instance = manager;
        }
        Log.d(LOG_TAG, "AWS Mobile Client is OK");
    }
    public CognitoCachingCredentialsProvider credentialsProvider;
    private Dataset userDevicesDataset;

    private CognitoDataManager(Context context, String withCognitoIdentityPoolID, Regions withCognitoRegion)
    {
        credentialsProvider = new CognitoCachingCredentialsProvider(context, withCognitoIdentityPoolID, withCognitoRegion);
        // The sync manager is built with the same provider and region, but this class keeps no
        // reference to it.
        new CognitoSyncManager(context, withCognitoRegion, credentialsProvider);
    }

    public void setupDatasets()
    {
    }


    public static class Builder
    {
        private Regions cognitoRegion;
        private String cognitoIdentityPoolID;
        private Context applicationContext;

        public Builder(Context context)
        {
            // Only the application context is kept, so the manager does not hold on to the
            // Activity or other context passed in.
            applicationContext = context.getApplicationContext();
        }

        public Builder withCognitoIdentityPoolID(String value)
        {
            cognitoIdentityPoolID = value;
            return this;
        }

        public Builder withCognitoRegion(Regions value)
        {
            cognitoRegion = value;
            return this;
        }

        public CognitoDataManager build()
        {
            return new CognitoDataManager(applicationContext, cognitoIdentityPoolID,  cognitoRegion);
        }
    }



}
