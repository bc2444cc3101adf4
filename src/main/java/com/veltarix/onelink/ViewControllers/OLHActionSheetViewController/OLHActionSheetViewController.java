/*
 * Shows a bottom-sheet dialog with a title, a list of actions and one default action button. The
 * static factory stores the context, title, item list and default item. setupDialog then inflates
 * the layout and sizes the sheet, and onCreateView binds the title, button and list from that
 * inflated layout. Tapping a list row runs that row's action and dismisses the sheet, while the
 * default button only runs its callback. A state callback dismisses the sheet once it is hidden
 * and pushes it back to expanded whenever it is dragged.
 */
package com.veltarix.onelink.ViewControllers.OLHActionSheetViewController;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veltarix.onelink.R;

import java.util.List;

public class OLHActionSheetViewController extends BottomSheetDialogFragment implements AdapterView.OnItemClickListener{
    /**
     * Taken from the sheet container's layout params in setupDialog. The state callback casts it
     * to BottomSheetBehavior to force the expanded state.
     */
    CoordinatorLayout.Behavior behavior;
    ListView listView;
    Button defaultActionButton;
    TextView titleLabel;
    private View inflatedView;
    private Context context;
    /**
     * Set by the factory or setActions and handed to the list adapter in onCreateView.
     */
    private List<OLHActionItem> actions;
    /**
     * Must be non-null by onCreateView, which reads its title and callback without a check.
     */
    private OLHActionItem defaultAction;
    private String actionSheetTitle;
    /**
     * Set by the factory and shown in onCreateView. actionSheetTitle is only set through
     * setActionSheetTitle.
     */
    private String titleLabelText;

    /**
     * Values are held in plain fields, not in the fragment's argument Bundle. The context is used
     * later to read the navigation bar height.
     */
    public static OLHActionSheetViewController newInstance(Context contextForInstance, String titleStringForInstance, List<OLHActionItem> listItemsForInstance, OLHActionItem defaultItemForInstance){
        OLHActionSheetViewController newActionSheetViewControllerInstance = new OLHActionSheetViewController();
        newActionSheetViewControllerInstance.context = contextForInstance;
        newActionSheetViewControllerInstance.titleLabelText = titleStringForInstance;
        newActionSheetViewControllerInstance.actions = listItemsForInstance;
        newActionSheetViewControllerInstance.defaultAction = defaultItemForInstance;
        return newActionSheetViewControllerInstance;
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Closing the fragment here keeps it from outliving a sheet that was swiped away.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
            // Any drag is answered by forcing STATE_EXPANDED, so the sheet stays at full height
            // instead of following the finger.
            if(newState == BottomSheetBehavior.STATE_DRAGGING && behavior != null){
                ((BottomSheetBehavior)behavior).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet recreated by the system has lost its items and actions (only the factory sets
        // them), so it builds no dialog and closes.
        if (defaultAction == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        // Inflated with a null root because setContentView places it inside the dialog's sheet
        // container, whose layout params are read next.
        inflatedView = View.inflate(getContext(), R.layout.olh_action_sheet_view, null);
        dialog.setContentView(inflatedView);

        // The parent exists only after setContentView. Its CoordinatorLayout params carry the
        // sheet's behavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) inflatedView.getParent()).getLayoutParams();
        behavior = params.getBehavior();
        if(behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        View parent = (View) inflatedView.getParent();
        parent.setFitsSystemWindows(true);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(parent);
        inflatedView.measure(0, 0);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Integer arithmetic: a 1920 px screen with a 95 px navigation bar gives 1920 - 47 = 1873.
        int screenHeight = displaymetrics.heightPixels - getAndroidSystemNavigationBarHeight()/2;
        // Peek height equals the full sheet height, so the sheet opens fully shown rather than
        // partly.
        bottomSheetBehavior.setPeekHeight(screenHeight);
        if (params .getBehavior() instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) params .getBehavior()).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        // The container is given the same height. The params are reassigned so the new height is
        // applied.
        params.height = screenHeight;
        parent.setLayoutParams(params);
    }

    /**
     * Only replaces the stored list and builds no adapter, so it affects only a later
     * onCreateView.
     */
    void setActions(List<OLHActionItem> actions){
        this.actions = actions;
    }

    /**
     * Requires onCreateView to have bound defaultActionButton first; otherwise setText is called
     * on null.
     */
    void setDefaultAction(OLHActionItem defaultAction){
        this.defaultAction = defaultAction;
        if(this.defaultAction != null){
            this.defaultActionButton.setText(this.defaultAction.title);
        }
    }

    /**
     * Same precondition for titleLabel. setLetterSpacing, measured in ems, exists only from API 21
     * (Lollipop), hence the version check.
     */
    void setActionSheetTitle(String title){
        actionSheetTitle = title;
        titleLabel.setText(actionSheetTitle);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            titleLabel.setLetterSpacing(-0.4f);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Relies on setupDialog having already run, since inflatedView is set there; a recreated
        // sheet has none and shows nothing.
        if (inflatedView == null) {
            return null;
        }
        // Views are looked up in the layout the dialog already holds, not in one made here.
        listView = (ListView)inflatedView.findViewById(R.id.listView);
        defaultActionButton = (Button)inflatedView.findViewById(R.id.defaultActionButton);
        titleLabel = (TextView)inflatedView.findViewById(R.id.titleLabel);

        titleLabel.setText(this.titleLabelText);
        defaultActionButton.setText(defaultAction.title);
        // The button runs its callback but leaves the sheet open, unlike a list row.
        defaultActionButton.setOnClickListener(v -> defaultAction.action.callback());


        listView.setAdapter(new OLHActionSheetListViewAdapter(getContext(), this.actions));
        listView.setOnItemClickListener(this);

        // The dialog's content was set in setupDialog, so no fragment view is returned.
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row's tag holds the adapter's ViewHolder, which carries the item. The position
        // argument is not used.
        OLHActionSheetListViewAdapter.ViewHolder viewHolder = (OLHActionSheetListViewAdapter.ViewHolder)view.getTag();
        viewHolder.action.performAction();
        // Each row choice closes the sheet after its action returns.
        this.dismiss();
    }

    Integer getAndroidSystemNavigationBarHeight(){
        // Uses the context stored by the factory, so a sheet built without newInstance has none
        // here.
        Resources resources = context.getResources();
        // Looks up the platform's navigation_bar_height dimension by name. getIdentifier returns 0
        // when it is absent, which gives a height of 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
