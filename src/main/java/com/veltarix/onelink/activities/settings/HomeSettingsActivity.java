/*
 * Shows a home settings screen as a sectioned list and reacts to taps on it. onCreate styles the
 * title, wires both close buttons to finish, and hands the sections list to HomeSettingsAdapter.
 * Each tap is mapped through the adapter's getIndexPathForCell to a section and row. A tap in
 * currentHome selects the home at that row in OneLinkDataManager, and a tap past the last home in
 * homeName opens a dialog that validates a new name and adds it. Both paths end in update, which
 * makes the adapter reload.
 */
package com.veltarix.onelink.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.Managers.ToastManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;
import com.veltarix.onelink.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeSettingsActivity extends Activity
{
    HomeSettingsAdapter tableViewAdapter;
    ListView tableView;
    /**
     * Section numbers from getIndexPathForCell are used as indexes into this list, so its order
     * decides which enum case a tapped section maps to. Only four of the enum's constants are
     * listed here.
     */
    List<HomeSettingsTableViewSection> sections = new ArrayList<>(Arrays.asList(
        HomeSettingsTableViewSection.homeName,
        HomeSettingsTableViewSection.rooms,
        HomeSettingsTableViewSection.currentHome,
        HomeSettingsTableViewSection.button
    ));

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_home_settings );
        OneLinkDataManager.getInstance().getCurrentHome();

        /*
        SETTER FOR FONTSIZE AND FONTFAMILY
         */
        OLHTextView navBarTitle   = (OLHTextView)findViewById( R.id.title_menu_fragment );
        navBarTitle.setTextSize( TypedValue.COMPLEX_UNIT_SP, 15 );
        navBarTitle.setTypeface( OLHFont.MONTSERRAT_REGULAR.asTypeface( Application.getInstance().getApplicationContext() ) );
        tableView   = (ListView)findViewById( R.id.home_settings_list );
        findViewById( R.id.home_setting_close_btn ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ){ finish(); }
        } );
        findViewById( R.id.home_setting_back_btn ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ){ finish(); }
        } );
        // The adapter receives this same list, so any change to sections must keep the adapter and
        // the click handler in step.
        tableViewAdapter   = new HomeSettingsAdapter( this, sections );
        tableView.setAdapter( tableViewAdapter );
        tableView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
            {
                int section = tableViewAdapter.getIndexPathForCell( position ).section;
                // A section index outside this list is ignored rather than read past the end.
                if( section < sections.size() )
                {
                    HomeSettingsTableViewSection  homestts   = sections.get( section );
                    switch( homestts )
                    {
                        case currentHome:
                            // The row inside currentHome is used directly as an index into
                            // getHomes, so row 0 selects the first home. The list is reloaded at
                            // once so the new selection shows.
                            OneLinkDataManager.getInstance().setSelectedHome( OneLinkDataManager.getInstance().getHomes().get( tableViewAdapter.getIndexPathForCell( position ).row ).uniqueIdentifier );
                            update();
                            break;
                        // With two homes, rows 0 and 1 do nothing here and row 2 opens the name
                        // dialog.
                        case homeName:
                            // The row after the last home asks for a new home name
                            if( tableViewAdapter.getIndexPathForCell( position ).row >= OneLinkDataManager.getInstance().getHomes().size() )
                            captureNewHomeName();
                            break;
                        default:
                            break;
                    }
                }
            }
        } );
    }

    void update()
    {
        tableViewAdapter.reloadData();
    }
    /**
     * Builds the name dialog from create_space_dialog and validates input only when OK is pressed.
     */
    void captureNewHomeName( )
    {
        LayoutInflater  layoutInflater    = LayoutInflater.from( this  );
        View name_input_dialogue = layoutInflater.inflate( R.layout.create_space_dialog, null  );
        TextView title   = name_input_dialogue.findViewById( R.id.title );
        TextView message = name_input_dialogue.findViewById( R.id.message );
        EditText input   = name_input_dialogue.findViewById( R.id.input_name );

        DialogInterface.OnClickListener positiveButtonOnClickListener = (dialog, id) -> {
            // Surrounding spaces are trimmed first, so input made only of spaces counts as empty
            // and is rejected.
            String newName = input.getText().toString().trim();
            if( newName.isEmpty( ) )
            {
                ToastManager.showAlways( getResources().getString( R.string.HOME_NAME_CANT_BE_EMPTY ) );
                dialog.cancel( );
            }
            else if( Utils.doesHomeNameAlreadyExist( newName ) )
            {
                ToastManager.showAlways( getResources().getString( R.string.HOME_NAME_IS_ALREADY_IN_USE ) );
                dialog.cancel( );
            }
            else
            {
                // The dialog is closed and the list reloaded only once addHome calls back, and the
                // response and error are not inspected.
                OneLinkDataManager.getInstance().addHome( newName, true, ( response, error ) -> {
                    dialog.dismiss();
                    update();
                } );
            }
        };

        DialogInterface.OnClickListener negativeButtonOnClickListener = (dialog, id) -> dialog.cancel();
        title.setText(      getResources().getString( R.string.HomeSett3HomeName ) );
        message.setText(    getResources().getString( R.string.ONBOARDING_CREATE_YOUR_SPACE_HOME_ALARM_SUBLABEL ) );
        input.setHint(      getResources().getString( R.string.HomeSett3HomeName ) );
        AlertDialog.Builder      alertDialogBuilder  = new AlertDialog.Builder( this );
        alertDialogBuilder.setView( name_input_dialogue );
        // Back presses and outside taps cannot close the dialog, so only the OK and Cancel buttons
        // end it.
        alertDialogBuilder.setCancelable( false );
        alertDialogBuilder.setPositiveButton( getResources().getString( R.string.OK ),     positiveButtonOnClickListener );
        alertDialogBuilder.setNegativeButton( getResources().getString( R.string.CANCEL ), negativeButtonOnClickListener );
        AlertDialog   alertDialog   = alertDialogBuilder.create();
        Window w   = alertDialog.getWindow();
        // getWindow can return null, and the keyboard request is then skipped.
        if( w != null )
            w.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
        alertDialog.show();
    }

    /**
     * The constant names are what the switch in onItemClick matches on, and only currentHome and
     * homeName lead to an action there.
     */
    enum HomeSettingsTableViewSection {
        account,
        homeName,
        rooms,
        users,
        preferences,
        currentHome,
        button,
        da
    }
}
