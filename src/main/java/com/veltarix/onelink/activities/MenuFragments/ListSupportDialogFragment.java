/*
 * Shows a header and a caller-supplied adapter's rows in a dialog, reports the tapped position
 * through the callback, then dismisses itself. newInstance keeps header, adapter and callback in
 * fields, while the arguments bundle it sets stays empty.
 */
package com.veltarix.onelink.activities.MenuFragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veltarix.onelink.R;

public class ListSupportDialogFragment extends DialogFragment {
    /**
     * Gets the tapped row's index, which callers use directly on the array they gave the adapter.
     */
    ListSupportDialogCallback callback;
    private String header = "";
    private ListSupportAdapter adapter;
    public static ListSupportDialogFragment newInstance(String header, ListSupportAdapter adapter, ListSupportDialogCallback callback) {
        Bundle args = new Bundle();
        ListSupportDialogFragment fragment;
        fragment = new ListSupportDialogFragment();
        fragment.header = header;
        fragment.adapter = adapter;
        fragment.callback = callback;
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View dialogView = inflater.inflate(R.layout.list_dialog, container, false);

        TextView header = dialogView.findViewById(R.id.header);
        // The layout's create-new-space button is hidden because this dialog only picks from an
        // existing list.
        Button newSpaceBtn = dialogView.findViewById(R.id.create_new_space);
        ListView spaceList = dialogView.findViewById(R.id.space_list);

        newSpaceBtn.setVisibility(View.GONE);

        header.setText(this.header);
        spaceList.setAdapter(adapter);
        spaceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The callback runs before dismiss, so the caller receives the choice while the
                // dialog is still attached.
                callback.execute(i);
                dismiss();
            }
        });
        return dialogView;
    }
}
