/*
 * Lets the user pick the speaker's equalizer preset from one row per EqualizerType, in declaration
 * order. The flow matches the announcement screen: labels come from label, the current value is
 * read by EqualizerReadOperation and a tap writes through EqualizerSetOperation. Each result is
 * posted with runOnUiThread before it touches the adapter or shows a toast. The accessory reports
 * the setting as an int, which positionOf maps back to a row.
 */
package com.veltarix.onelink.activities.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ListView;

import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.Managers.ToastManager;
import com.veltarix.onelink.Products.operations.secureAPI.EqualizerReadOperation;
import com.veltarix.onelink.Products.operations.secureAPI.EqualizerSetOperation;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.models.EqualizerType;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkAccessoryType;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the speaker's equalizer settings and lets the user pick one; the check mark follows what
 * the accessory reports, and moves on a tap only once the accessory accepted the new setting.
 */
public class ChooseEqualizerSettingsActivity extends Activity {

    /** Row positions map one to one onto this list. */
    List<EqualizerType> equalizers = Arrays.asList(EqualizerType.values());
    /**
     * Created in onCreate before getSelectedRow starts the read, so the callbacks find it set.
     */
    CheckMarkListAdapter equalizerListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_setting);

        OLHTextView navBarTitle = findViewById(R.id.title);
        navBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        navBarTitle.setTypeface(OLHFont.MONTSERRAT_REGULAR.asTypeface(this));
        navBarTitle.setText(R.string.EQUALIZER);

        findViewById(R.id.choose_setting_close_btn).setOnClickListener(v -> finish());
        findViewById(R.id.choose_setting_back_btn).setOnClickListener(v -> finish());

        // Labels follow the order of equalizers, which keeps a row's position usable as an index
        // into that list.
        List<String> labels = new ArrayList<>();
        for (EqualizerType type : equalizers) {
            labels.add(label(type));
        }
        equalizerListAdapter = new CheckMarkListAdapter(this, labels);
        ListView tableView = findViewById(R.id.settingsList);
        tableView.setAdapter(equalizerListAdapter);
        tableView.setOnItemClickListener((parent, view, position, id) -> didSelectEqualizer(position));

        getSelectedRow();
    }

    /**
     * The text of the string resource named like the setting, or the setting's own name when there
     * is no such resource.
     */
    private String label(EqualizerType type) {
        // getIdentifier looks the resource up by name at run time and returns 0 when there is
        // none; for Pop the name is EQUALIZER_POP, so that string is shown if it exists and the
        // key itself otherwise.
        int resId = getResources().getIdentifier(type.toString(), "string", getPackageName());
        return resId != 0 ? getString(resId) : type.toString();
    }

    /**
     * Sends the setting of the row to the current accessory; only a prime accessory has an
     * equalizer, so for any other a tap does nothing.
     */
    void didSelectEqualizer(int position) {
        OneLinkAccessoryDataModel accessory = OneLinkDataManager.getInstance().currentAccessory();
        if (accessory != null && accessory.mAccessoryType == OneLinkAccessoryType.prime) {
            // position is captured by the callback, so a success checks the row that was tapped,
            // and an error leaves the earlier check in place.
            new EqualizerSetOperation(accessory, equalizers.get(position), error -> runOnUiThread(() -> {
                if (error != null) {
                    ToastManager.showAlways("Cannot set equalizer.\nPlease make sure you are on the same WiFi network as your Onelink Safe and Sound.");
                } else {
                    equalizerListAdapter.setSelectedPosition(position);
                }
            })).main();
        }
    }

    /**
     * Reads the accessory's current setting and checks its row; a value that no row has leaves
     * every row unchecked.
     */
    void getSelectedRow() {
        // With no current accessory nothing is read and the list stays unchecked without a
        // message.
        OneLinkAccessoryDataModel accessory = OneLinkDataManager.getInstance().currentAccessory();
        if (accessory != null) {
            new EqualizerReadOperation(accessory, (error, equalizer) -> runOnUiThread(() -> {
                if (error != null) {
                    ToastManager.showAlways("Cannot read current equalizer...\nPlease make sure you are on the same WiFi network as your Onelink Safe and Sound.");
                } else {
                    equalizerListAdapter.setSelectedPosition(positionOf(equalizer));
                }
            })).main();
        }
    }

    private int positionOf(int equalizerValue) {
        for (int i = 0; i < equalizers.size(); i++) {
            // intValue returns an Integer, which is unboxed for the == against the int, so the
            // values are compared. For example, 3 matches Jazz at position 3, and 9 matches none,
            // so the method returns NONE.
            if (equalizers.get(i).intValue() == equalizerValue) {
                return i;
            }
        }
        return CheckMarkListAdapter.NONE;
    }
}
