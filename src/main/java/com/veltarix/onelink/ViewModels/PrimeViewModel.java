package com.veltarix.onelink.ViewModels;

import android.content.Context;

import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;

/**
 * @Description Prime device specific variables / commands
 * <p>
 * These are the devices that the view will display and interact with
 */

public class PrimeViewModel extends CloverViewModel {
    /**
     * Prime-specific view model. Like PrimeJr, it takes all behaviour from CloverViewModel and
     * declares an unset currentTrack field.
     */
    private static final String LOG_TAG = PrimeViewModel.class.getSimpleName();

    PlayingTrack currentTrack;

    public PrimeViewModel(Context context, OneLinkAccessoryDataModel accessory) {
        super(context, accessory);
    }

}
