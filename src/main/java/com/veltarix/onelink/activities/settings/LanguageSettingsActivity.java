/*
 * Shows every LanguageType as a settings list and keeps a checkmark on the language that the
 * current accessory reports. On creation it wires the close and back buttons to finish the screen,
 * gives the language list to LanguageSettingsAdapter, and starts a LanguageReadOperation. The
 * result of that operation goes through selectRowFor into the adapter's setData, which redraws the
 * rows. Tapping a row sends a LanguageSetOperation, but only for a prime accessory, and on success
 * it moves the checkmark the same way. A failure in either operation shows a toast and leaves the
 * current checkmark unchanged.
 */
package com.veltarix.onelink.activities.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.Managers.ToastManager;
import com.veltarix.onelink.Products.operations.secureAPI.LanguageReadOperation;
import com.veltarix.onelink.Products.operations.secureAPI.LanguageSetOperation;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.models.LanguageType;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkAccessoryType;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;

import java.util.List;

public class LanguageSettingsActivity extends Activity {
    ListView tableView;
    /**
     * Click positions index straight into this list, and the same list object is handed to the
     * adapter, so row order and lookup always agree.
     */
    List<LanguageType> languages = LanguageType.allValues();
    Button closeButton;
    Button backButton;
    LanguageSettingsAdapter languageListAdapter;
    /**
     * Stays null until the read operation succeeds, so the first draw shows no checkmark.
     */
    LanguageType selectedLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_settings);

        // set font
        OLHTextView navBarTitle = findViewById(R.id.title);
        navBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        navBarTitle.setTypeface(OLHFont.MONTSERRAT_REGULAR.asTypeface(Application.getInstance().getApplicationContext()));

        tableView = findViewById(R.id.languageList);

        closeButton = findViewById(R.id.language_setting_close_btn);
        backButton = findViewById(R.id.language_setting_back_btn);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageSettingsActivity.this.finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageSettingsActivity.this.finish();
            }
        });

        // Must run after tableView is looked up, since setup attaches the adapter to it.
        setup();
    }

    private void setup() {
        // build table
        languageListAdapter = new LanguageSettingsAdapter(getApplicationContext(), languages, selectedLanguage);
        // selectedLanguage is still null at this point, so the checkmark appears only when the
        // getSelectedRow callback calls selectRowFor.
        tableView.setAdapter(languageListAdapter);
        tableView.setOnItemClickListener(didSelectRow);

        getSelectedRow();

    }

    AdapterView.OnItemClickListener didSelectRow = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LanguageType type = languages.get(position);
            LanguageSettingsActivity.this.didSelectLanguageType(type, position);
        }
    };

    void didSelectLanguageType(LanguageType languageType, final int position) {
        OneLinkAccessoryDataModel accessory = OneLinkDataManager.getInstance().currentAccessory();
        // With another accessory type, or no current accessory, a tap does nothing and shows no
        // toast.
        if (accessory != null && accessory.mAccessoryType == OneLinkAccessoryType.prime) {
            LanguageSetOperation operation = new LanguageSetOperation(accessory, languageType, new LanguageSetOperation.LanguageSetOperationCallback() {
                @Override
                public void callback(Error error) {
                    if (error != null) {
                        ToastManager.showAlways("Cannot set language.\nPlease make sure you are on the same WiFi network as your Onelink Safe and Sound.");
                    } else {
                        // The checkmark is set from the row position plus one, passed to
                        // LanguageType.init through selectRowFor, and only after the accessory has
                        // accepted the change.
                        LanguageSettingsActivity.this.selectRowFor(position+1);
                    }
                }
            });
            operation.main();
        }
    }

    void getSelectedRow() {
        final OneLinkAccessoryDataModel accessory = OneLinkDataManager.getInstance().currentAccessory();
        // With no current accessory no read happens and the list stays unmarked.
        if (accessory != null) {
            LanguageReadOperation operation = new LanguageReadOperation(accessory, new LanguageReadOperation.LanguageReadOperationCallback() {
                @Override
                public void callback(Error error, int languageIndex) {
                    if (error != null) {
                        ToastManager.showAlways("Cannot read current language...\nPlease make sure you are on the same WiFi network as your Onelink Safe and Sound.");
                    } else {
                        LanguageSettingsActivity.this.selectRowFor(languageIndex);
                    }
                }
            });
            operation.main();
        }
    }

    void selectRowFor(int languageCode) {
        // Turns the accessory's numeric language code into a LanguageType, which the adapter
        // compares by identity against each row.
        selectedLanguage = LanguageType.init(languageCode);
        languageListAdapter.setData(selectedLanguage);
    }

}
