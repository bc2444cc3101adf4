/*
 * Builds a list from two parallel arrays, one of sections and one of title strings, so a row's
 * position picks both its title and the section it opens. The version line comes from the package
 * manager, and a row click passes the section's type case under the "type_case" extra.
 */
package com.veltarix.onelink.ViewControllers.Hamburger;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veltarix.onelink.R;
import com.veltarix.onelink.activities.JardenLegalTextWebViewActivity;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;

/**
 * Menu screen with the legal texts (privacy policy, end user license agreement,
 * acknowledgements) and the app version. A row opens its text in JardenLegalTextWebViewActivity.
 */
public class AboutFragment extends Fragment {

    /** Rows in display order, with their titles. */
    private static final JardenLegalTextWebViewActivity.Section[] SECTIONS = {
            JardenLegalTextWebViewActivity.Section.TERMS,
            JardenLegalTextWebViewActivity.Section.END_USER,
            JardenLegalTextWebViewActivity.Section.ACKNOWLEDGE
    };
    /**
     * Must keep the same length and order as SECTIONS. The titles fill the rows, and the click
     * handler indexes SECTIONS by row position, so row 0 shows the privacy policy title and opens
     * TERMS.
     */
    private static final int[] SECTION_TITLES = {
            R.string.PRIVACY_POLICY_TEXT,
            R.string.END_USER_TEXT,
            R.string.ACKNOWLEDGEMENTS
    };

    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // The resource ids are turned into strings here because the ArrayAdapter shows plain text.
        String[] titles = new String[SECTION_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(SECTION_TITLES[i]);
        }
        ListView aboutList = view.findViewById(R.id.aboutList);
        aboutList.setAdapter(new ArrayAdapter<>(inflater.getContext(), R.layout.about_item_cell, R.id.aboutItemTitle, titles));
        aboutList.setOnItemClickListener((parent, row, position, id) -> openSection(SECTIONS[position]));

        OLHTextView versionLabel = view.findViewById(R.id.appVersionLabel);
        versionLabel.setCustomFont(OLHFont.sidebarAppVersionText());
        String version = appVersion();
        // A version name v is shown as "Version v"; with no version name the label is empty.
        versionLabel.setText(version != null ? "Version " + version : "");

        return view;
    }

    private void openSection(JardenLegalTextWebViewActivity.Section section) {
        Intent intent = new Intent(getActivity(), JardenLegalTextWebViewActivity.class);
        intent.putExtra("type_case", section.getTypeCase());
        startActivity(intent);
    }

    /**
     * The version name from the package, or null when the package has none.
     */
    private String appVersion() {
        try {
            // This needs getActivity() to be non-null, so it only works while the fragment is
            // attached. Flags 0 request no extra package details.
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
