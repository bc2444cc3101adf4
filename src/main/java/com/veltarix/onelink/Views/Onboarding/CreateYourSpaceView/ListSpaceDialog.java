/*
 * Shows a picker dialog of homes, of rooms in the current home, or of room locations, chosen by
 * the integer type argument 0, 1 or 2, and reports the pick through a ListSpaceDialogCallback.
 * onCreate reads the type, and onCreateView sets the header, the button and the list height for it
 * and attaches a ListSpaceAdapter. onItemClick reads the tapped row's ViewHolder tag and calls the
 * matching reloadData overload. The new-space button opens a second AlertDialog for typing a home
 * or room name; a home is added asynchronously through OneLinkDataManager, a room is added
 * directly to the current home, and on success both dialogs close.
 */
package com.veltarix.onelink.Views.Onboarding.CreateYourSpaceView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.Managers.ToastManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;
import com.veltarix.onelink.utils.Utils;

import java.util.List;
import java.util.Objects;

public class ListSpaceDialog extends DialogFragment implements AdapterView.OnItemClickListener {

  /**
   * Kept from onCreateView so the name-entry layouts can later be inflated against it.
   */
  ViewGroup container;
  OneLinkHomeDataModel currentHome;
  private Integer type;
  private ListSpaceDialogCallback callback;
  /**
   * Type 2 hides this button, so only the home and room pickers reach it; with no current home the
   * button reads OK and just closes the dialog.
   */
  private View.OnClickListener newSpaceBtnClickLister = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      switch (type) {
        case 0: {
          captureNewHomeName();
          break;
        }
        case 1: {
          if (currentHome == null) {
            dismiss();
          } else {
            captureNewRoomName();
          }
          break;
        }
        default:
      }
    }
  };

  /**
   * The caller must also set an arguments Bundle holding an int under "type" before showing the
   * dialog, because onCreate reads it; a missing key reads as 0, the home picker.
   */
  public static ListSpaceDialog newInstance(ListSpaceDialogCallback callback) {

    ListSpaceDialog fragment = new ListSpaceDialog();
    fragment.init(callback);
    return fragment;
  }

  public void init(ListSpaceDialogCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    type = getArguments().getInt("type");
    super.onCreate(savedInstanceState);
    // A dialog recreated by the system has no callback (its hosts hand in anonymous ones), so it
    // closes.
    if (callback == null) {
      dismiss();
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The title bar is removed because the inflated layout has its own header text.
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    Window w = dialog.getWindow();
    if (w != null) {
      w.requestFeature(Window.FEATURE_NO_TITLE);
    }
    return dialog;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Makes the parent of the content view transparent, so only the inflated layout's own drawing
    // is visible.
    if (getView() != null) {
      View view = (View) getView().getParent();
      ViewGroup.LayoutParams params = view.getLayoutParams();
      view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
      view.setLayoutParams(params);
    }
  }

  /**
   * Converts the height from dp to pixels; for example, 385 dp at density 2.0 becomes 770 px, and
   * the int cast drops any fraction.
   */
  void doResize(View dialogView, int height) {
    LinearLayout ll = (LinearLayout) dialogView.findViewById(R.id.list_space_LinearLayout);
    ViewGroup.LayoutParams param = ll.getLayoutParams();
    param.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
        getResources().getDisplayMetrics());
    ll.setLayoutParams(param);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {

    this.container = container;
    View dialogView = inflater.inflate(R.layout.list_dialog, container, false);
    TextView header = dialogView.findViewById(R.id.header);
    Button newSpaceBtn = dialogView.findViewById(R.id.create_new_space);
    ListView spaceList = (ListView) dialogView.findViewById(R.id.space_list);

    newSpaceBtn.setOnClickListener(newSpaceBtnClickLister);

    List<OneLinkHomeDataModel> homes = OneLinkDataManager.getInstance().getHomes();
    currentHome = OneLinkDataManager.getInstance().getCurrentHome();

    switch (type) {
      case 0: {
        // With no homes the list is hidden and only the New Home button is left; with more than
        // five homes the list's container is fixed at 385 dp instead of growing.
        if (homes == null || homes.size() == 0) {
          spaceList.setVisibility(View.GONE);
        } else if (homes.size() > 5) {
          doResize(dialogView, 385);
        }

        header.setText(getResources().getString(R.string.ONBOARDING_CREATE_YOUR_SPACE_NAME_YOUR_HOME));
        newSpaceBtn.setText(getResources().getString(R.string.NEW_HOME));
        newSpaceBtn.setVisibility(View.VISIBLE);
        break;
      }
      case 1: {
        // Without a current home the room picker becomes a notice with an OK button, which the
        // click listener treats as close.
        if (currentHome == null) {
          header.setText(getResources().getString(R.string.HOME_NOT_SELECTED));
          newSpaceBtn.setText(getResources().getString(R.string.OK));
          spaceList.setVisibility(View.GONE);
          newSpaceBtn.setVisibility(View.VISIBLE);
        } else {
          if (currentHome.rooms.size() == 0) {
            spaceList.setVisibility(View.GONE);
          } else if (currentHome.rooms.size() > 5) {
            doResize(dialogView, 385);
          }

          header.setText(getResources().getString(R.string.ONBOARDING_CREATE_YOUR_SPACE_NAME_YOUR_ROOM));
          newSpaceBtn.setText(getResources().getString(R.string.NEW_ROOM));
          newSpaceBtn.setVisibility(View.VISIBLE);
        }

        break;
      }
      case 2: {
        // The location list always gets the fixed height because it lists every RoomType, and no
        // new entry can be created for it.
        doResize(dialogView, 385);
        header.setText(getResources().getString(R.string.ONBOARDING_CREATE_YOUR_SPACE_LOCATION_ALARM));
        newSpaceBtn.setVisibility(View.GONE);
        break;
      }
      default: {
      }
    }

    // homes and currentHome are passed as they are; the adapter chooses what it shows from type.
    spaceList.setAdapter(new ListSpaceAdapter(getActivity().getApplicationContext(), homes, currentHome, type));
    spaceList.setOnItemClickListener(this);

    return dialogView;
  }

  void captureNewHomeName() {

    LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
    View view = layoutInflater.inflate(R.layout.create_space_dialog, container);

    TextView title = (TextView) view.findViewById(R.id.title);
    TextView message = (TextView) view.findViewById(R.id.message);
    final EditText input = (EditText) view.findViewById(R.id.input_name);

    // Input that is blank after trimming and a name already in use each show a toast and cancel
    // the entry dialog, which leaves the picker open.
    DialogInterface.OnClickListener positiveButtonOnClickListener = (dialog, id) -> {

      String inputText = input.getText().toString().trim();

      if (inputText.isEmpty()) {
        ToastManager.showAlways(getResources().getString(R.string.HOME_NAME_CANT_BE_EMPTY));
        dialog.cancel();
      } else if (Utils.doesHomeNameAlreadyExist(inputText)) {
        ToastManager.showAlways(getResources().getString(R.string.HOME_NAME_IS_ALREADY_IN_USE));
        dialog.cancel();
      } else {
        // addHome reports back through a callback; on error only the entry dialog closes, and on
        // success the picker is given the new name and closes too.
        OneLinkDataManager.getInstance().addHome(inputText, true, (response, error) -> {
          if (error != null) {
            dialog.dismiss();
          } else {
            callback.reloadData(inputText);
            dialog.dismiss();
            dismiss();
          }
        });
      }
    };

    DialogInterface.OnClickListener negativeButtonOnClickListener =
        (dialog, id) -> dialog.cancel();

    //
    //Resource texts
    //

    title.setText(getResources().getString(R.string.HomeSett3HomeName));
    message.setText(getResources().getString(R.string.ONBOARDING_CREATE_YOUR_SPACE_HOME_ALARM_SUBLABEL));
    input.setHint(getResources().getString(R.string.HomeSett3HomeName));

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    alertDialogBuilder.setView(view);
    // Not cancelable by the back key or an outside touch, so only OK or Cancel closes it.
    alertDialogBuilder.setCancelable(false);
    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.OK),
        positiveButtonOnClickListener);
    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.CANCEL),
        negativeButtonOnClickListener);

    //
    //create and show
    //

    AlertDialog alert = alertDialogBuilder.create();
    Window w = alert.getWindow();

    if (w != null) {
      // Asks for the soft keyboard as soon as the entry dialog shows, so the name can be typed at
      // once.
      w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    alert.show();
  }

  void captureNewRoomName() {

    LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
    View view = layoutInflater.inflate(R.layout.create_space_dialog, container);

    TextView title = (TextView) view.findViewById(R.id.title);
    TextView message = (TextView) view.findViewById(R.id.message);
    final EditText input = (EditText) view.findViewById(R.id.input_name);

    DialogInterface.OnClickListener positiveButtonOnClickListener = (dialog, id) -> {

      String inputText = input.getText().toString().trim();

      // Room names get no toast and no duplicate check; empty input just cancels the entry dialog.
      if (Objects.equals(inputText, "")) {
        dialog.cancel();
      } else {
        OneLinkHomeDataModel home = OneLinkDataManager.getInstance().getCurrentHome();
        // If there is no longer a current home, nothing is added and the picker stays open.
        if (home != null) {
          home.addRoomWith(inputText, null);
          callback.reloadData(inputText);
          dialog.dismiss();
          dismiss();
        }
      }
    };

    DialogInterface.OnClickListener negativeButtonOnClickListener =
        (dialog, id) -> dialog.cancel();

    //
    //Resource texts
    //

    title.setText(getResources().getString(R.string.ENTER_ROOM_NAME));
    message.setText(getResources().getString(R.string.ONBOARDING_CREATE_YOUR_SPACE_NAME_YOUR_ROOM));
    input.setHint(getResources().getString(R.string.ENTER_ROOM_NAME));

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    alertDialogBuilder.setView(view);
    alertDialogBuilder.setCancelable(false);
    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.OK),
        positiveButtonOnClickListener);
    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.CANCEL),
        negativeButtonOnClickListener);

    //
    //create and show
    //

    AlertDialog alert = alertDialogBuilder.create();
    Window w = alert.getWindow();

    if (w != null) {
      w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    alert.show();
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    // Each case reads the ViewHolder that ListSpaceAdapter.getView set as the row's tag.
    switch (type) {
      case 0: {
        ListSpaceAdapter.ViewHolder holder = (ListSpaceAdapter.ViewHolder) view.getTag();
        // The home is selected before the callback runs, so it is already current when reloadData
        // is called.
        OneLinkDataManager.getInstance().setSelectedHome(holder.uniqueIdentifier);
        callback.reloadData(holder.name.getText().toString().trim());
        this.dismiss();
        break;
      }
      case 1: {
        ListSpaceAdapter.ViewHolder roomHolder = (ListSpaceAdapter.ViewHolder) view.getTag();
        callback.reloadData(roomHolder.name.getText().toString().trim());
        this.dismiss();
        break;
      }
      case 2: {
        ListSpaceAdapter.ViewHolder holder = (ListSpaceAdapter.ViewHolder) view.getTag();
        // Locations go through the RoomType overload of reloadData; homes and rooms pass the
        // trimmed label text.
        callback.reloadData(holder.roomType);
        this.dismiss();
        break;
      }
      default:
    }

  }


}
