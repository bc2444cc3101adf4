package com.veltarix.onelink.ViewModels;

import android.content.Context;

import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;

/**
 * @Description PrimeJr device specific variables / commands
 * <p>
 * These are the devices that the view will display and interact with
 */

public class PrimeJrViewModel extends CloverViewModel {
    /**
     * PrimeJr-specific view model. All of its behaviour comes from CloverViewModel; it adds only
     * the currentTrack field, which this class never sets.
     */
    private static final String LOG_TAG = PrimeJrViewModel.class.getSimpleName();

    PlayingTrack currentTrack;

    public PrimeJrViewModel(Context context, OneLinkAccessoryDataModel accessory) {
        super(context, accessory);
    }

}
