/*
 * Supplies image-only accelerator cells for an accessory: three cells for the prime type, one for
 * primeJrHardwire, and none for any other type or a null type. getView sets each cell's image by
 * position and stores the inflated cell in the views array, which the tutorial later uses as
 * prompt targets. Binding position 1 schedules displayFeatureHighlighting after 100 ms. That
 * method chains up to three tap-target prompts and is gated by a preferences flag and by a serial
 * number held in a static field that every adapter instance shares. setAlexaEnabled swaps the
 * position-1 image directly through the saved holder.
 */
package com.veltarix.onelink.Views.TableViewItems.AccessoryList;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.AppManager;
import com.veltarix.onelink.core.models.OneLinkAccessoryType;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class OLHAcceleratorCollectionAdapter extends BaseAdapter
{
    private Context context;
    private OneLinkAccessoryType accessoryType;
    /**
     * Defaults to true, so the mic-on image shows until setAlexaEnabled(false) is called.
     */
    private boolean isAlexaEnabled = true;
    /**
     * Holder of the position-1 cell, kept so setAlexaEnabled can change its image without a
     * rebind; it stays null until that position is first bound.
     */
    private ViewHolder muteCell;

    /**
     * Static, so the prompt dismissed at the start of displayFeatureHighlighting may have been
     * created by a different adapter instance.
     */
    static MaterialTapTargetPrompt muteButtonHighlightViewController;
    MaterialTapTargetPrompt alexaActionHightlightViewController;
    MaterialTapTargetPrompt nightLightHighlightViewController;
    /**
     * Static and shared by all instances: the first adapter to reach the tutorial stores its
     * serial here, and adapters with a different serial then skip the tutorial.
     */
    static String tutorialSerialNumber = "";
    String accessorySerialNumber = "";
    /**
     * Preference key; once it holds true, displayFeatureHighlighting returns at once.
     */
    String featureHighLightingKey = "com.onelink.prime.has.displayed.feature.highlight";

    /**
     * Indexed by tutorial step, not by position: index 0 holds position 1, index 1 holds position
     * 0, and index 2 holds position 2. Each entry is null until that position is bound.
     */
    View[] views = new View[3];

    public OLHAcceleratorCollectionAdapter(Context ctx, OneLinkAccessoryType accessoryType, String accessorySerialNumber)
    {
        this.context = ctx;
        this.accessoryType = accessoryType;
        // A null serial keeps the empty default, and the later serial comparison then uses that
        // empty string.
        if (accessorySerialNumber != null)
        {
            this.accessorySerialNumber = accessorySerialNumber.trim();
        }
    }

    public int getCount() {
        //TODO:  based on accessoryType, return the correct number of accelerators
        int returnVal = 0;
        if (accessoryType != null)
        {
            switch (accessoryType) {
                case prime:
                    returnVal = 3;
                    break;
                case primeJrHardwire:
                    returnVal = 1;
                    break;
            }
        }
        return returnVal;
    }

    /**
     * Items carry no data; getView picks the content from the position alone, so getItem and
     * getItemId return fixed values.
     */
    public Object getItem(int position)
    {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new view for each item referenced by the adapter
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A recycled view reuses the holder stored in its tag, which avoids another findViewById.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.olh_accelerator_collection_view_cell, parent, false);
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        if (position == 0)
        {
            if (accessoryType != null)
            {
                //TODO:  Get appropriate drawables for asset.  Right now we only have one
                switch (accessoryType) {
                    case prime: {
                        holder.imageView.setImageResource(R.drawable.ui2_alexa_interrupt);
                        break;
                    }
                    case primeJrHardwire: {
                        holder.imageView.setImageResource(R.drawable.ui2_alexa_interrupt);
                        break;
                    }
                }
            }

            // Position 0 is the second prompt target in the tutorial chain.
            views[1] = convertView;
        }
        else if (position == 1)
        {
            views[0] = convertView;
            int imageResource = isAlexaEnabled ? R.drawable.ui2_alexa_mic_on : R.drawable.ui2_alexa_mic_off;
            holder.imageView.setImageResource(imageResource);
            muteCell = holder;

            // Each bind of position 1 posts a new attempt. The 100 ms delay gives the cell time to
            // be placed before its on-screen rect is read, and the dismissal of the earlier mute
            // prompt keeps repeated binds from stacking prompts.
            final Handler handler = new Handler ();
            handler.postDelayed (new Runnable () {
                @Override
                public void run ()
                {
                    displayFeatureHighlighting(views[0], R.string.FEATURE_HIGHLIGHT_MUTE_BUTTON_TITLE, R.string.FEATURE_HIGHLIGHT_MUTE_BUTTON_BODY);
                }
            }, 100L);
        }
        else if (position == 2)
        {
            holder.imageView.setImageResource(R.drawable.ui2_sunshine);
            views[2] = convertView;
        }

        return convertView;
    }

    /**
     * Shows the first prompt on the given view. Once it reaches state 4 or 6, the second prompt is
     * shown on views[1], and that one chains to views[2] in the same way. The sequence stops early
     * if a target's rect fails the top/left check.
     */
    void displayFeatureHighlighting(final View view, int title, int body)
    {
        final SharedPreferences prefs = AppManager.getInstance().getSharedPreferences();

        if (AppManager.getInstance().blockFeatureHighlighting() || prefs.getBoolean(featureHighLightingKey, false)) {
            return;
        }

        // The first adapter to get this far claims the tutorial for its own serial.
        if (this.tutorialSerialNumber == null || this.tutorialSerialNumber.isEmpty()) {
            this.tutorialSerialNumber = this.accessorySerialNumber;
        }

        // For example, if the tutorial serial is "A" and this adapter's serial is "B", the method
        // returns and no prompt is shown.
        if (this.accessorySerialNumber != null && this.tutorialSerialNumber != null && !this.accessorySerialNumber.equals(this.tutorialSerialNumber)) {
            return;
        }

        if (muteButtonHighlightViewController != null) {
            muteButtonHighlightViewController.dismiss();
        }

        // A target whose visible rect has top or left at or below 0 gets no prompt; for example,
        // left = 0 stops the chain before it starts, and the flag is not stored.
        if (getRectForView(view).top <= 0 || getRectForView(view).left <= 0)
        {
            return;
        }

        // each prompt chains to the next one once it has ended (states 4 and 6)
        muteButtonHighlightViewController = new MaterialTapTargetPrompt.Builder(LifeCycleManager.getInstance().topActivity)
                .setTarget(view)
                .setPrimaryText(title)
                .setSecondaryText(body)
                .setBackgroundColour(ContextCompat.getColor(this.context, R.color.oneLinkRed))
                .setPrimaryTextColour(ContextCompat.getColor(this.context, android.R.color.white))
                .setSecondaryTextColour(ContextCompat.getColor(this.context, android.R.color.white))
                .setPromptStateChangeListener((prompt, state) -> {
                    // Only state values 4 and 6 advance the chain; every other state change is
                    // ignored.
                    if (state == 4 || state == 6)
                    {
                        // If the next target fails the position check, the chain stops without
                        // storing the flag, so a later bind can show the tutorial again.
                        if (getRectForView(this.views[1]).top <= 0 || getRectForView(this.views[1]).left <= 0) {
                            return;
                        }

                        this.alexaActionHightlightViewController = new MaterialTapTargetPrompt.Builder(LifeCycleManager.getInstance().topActivity)
                                .setTarget(this.views[1])
                                .setPrimaryText(R.string.FEATURE_HIGHLIGHT_ACTION_BUTTON_TITLE)
                                .setSecondaryText(R.string.FEATURE_HIGHLIGHT_ACTION_BUTTON_BODY)
                                .setBackgroundColour(ContextCompat.getColor(this.context, R.color.oneLinkTurquoiseBlue))
                                .setPrimaryTextColour(ContextCompat.getColor(this.context, android.R.color.white))
                                .setSecondaryTextColour(ContextCompat.getColor(this.context, android.R.color.white))
                                .setPromptStateChangeListener((alexaPrompt, alexaState) -> {
                                    if (alexaState == 4 || alexaState == 6)
                                    {
                                        if (getRectForView(this.views[2]).top <= 0 || getRectForView(this.views[2]).left <= 0) {
                                            return;
                                        }

                                        this.nightLightHighlightViewController = new MaterialTapTargetPrompt.Builder(LifeCycleManager.getInstance().topActivity)
                                                .setTarget(this.views[2])
                                                .setPrimaryText(R.string.FEATURE_HIGHLIGHT_NIGHTLIGHT_BUTTON_TITLE)
                                                .setSecondaryText(R.string.FEATURE_HIGHLIGHT_NIGHTLIGHT_BUTTON_BODY)
                                                .setBackgroundColour(ContextCompat.getColor(this.context, R.color.oneLinkYellow))
                                                .setPrimaryTextColour(ContextCompat.getColor(this.context, android.R.color.white))
                                                .setSecondaryTextColour(ContextCompat.getColor(this.context, android.R.color.white))
                                                .setPromptStateChangeListener((nightLightPrompt, nightLightstate) -> {
                                                    // Any state change of the last prompt stores the
                                                    // flag, so later calls skip the whole tutorial.
                                                    prefs.edit().putBoolean(featureHighLightingKey, true).apply();
                                                })
                                                .create();
                                        this.nightLightHighlightViewController.show();
                                    }
                                })
                                .create();
                        this.alexaActionHightlightViewController.show();
                    }
                })
                .create();
        muteButtonHighlightViewController.show();
    }

    /**
     * notifyDataSetChanged makes the list call getCount again and rebind the cells for the new
     * type.
     */
    void setData(OneLinkAccessoryType accessoryType)
    {
        this.accessoryType = accessoryType;

        notifyDataSetChanged();
    }

    /**
     * getGlobalVisibleRect fills the rect with the view's visible area in root-view coordinates;
     * the tutorial tests only its top and left.
     */
    Rect getRectForView(View view)
    {
        Rect viewPosition = new Rect();
        view.getGlobalVisibleRect(viewPosition);
        return viewPosition;
    }

    /**
     * Stores the flag for future binds and, if position 1 has already been bound, updates its
     * image right away.
     */
    public void setAlexaEnabled(boolean enabled)
    {
        this.isAlexaEnabled = enabled;
        if (this.muteCell != null)
        {
            int imageResource = isAlexaEnabled ? R.drawable.ui2_alexa_mic_on : R.drawable.ui2_alexa_mic_off;
            this.muteCell.imageView.setImageResource(imageResource);
        }
    }

    /**
     * Stored in each cell's tag so recycled views skip the lookup.
     */
    class ViewHolder
    {
        ImageView imageView;
    }
}
