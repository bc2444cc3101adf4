/*
 * Shows a banner image, a title, an optional subtitle, a list of rows and up to two buttons during
 * accessory onboarding. It is built either from an AccessoryTableModel, which fills the views
 * itself, or with a GenericImageTableCallback that is told when the views exist so the caller can
 * fill them. On the choose-install-location step for prime-family products, the two buttons edit
 * the shared onboarding sequence held by the controller singleton, adding or removing the
 * existing-mount step before moving on.
 */
package com.veltarix.onelink.Views.Onboarding.GenericImageTable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.veltarix.onelink.Managers.AccessoryOnboardingController;
import com.veltarix.onelink.Managers.structs.AccessoryOnboardingViewSequenceItem;
import com.veltarix.onelink.Managers.structs.AccessoryTableModel;
import com.veltarix.onelink.Products.OneLinkProduct;
import com.veltarix.onelink.Products.structs.AccessoryGenericCellData;
import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.Onboarding.AccessoryOnboardingFragment;
import com.veltarix.onelink.utils.OLHButton;
import com.veltarix.onelink.utils.OLHTextView;

import java.util.ArrayList;
import java.util.Objects;

public class GenericImageTableFragment extends AccessoryOnboardingFragment {
    /**
     * The public view fields stay null until onCreateView inflates the layout, so callers on the
     * callback path should use them only from fragmentOnCreated onward.
     */
    public ListView tableView;
    public ImageView bannerImage;
    public OLHTextView titleLabel;
    public OLHTextView subtitleLabel;
    public OLHButton topButton;
    public OLHButton bottomButton;

    /**
     * The shared controller singleton holds the onboarding sequence and the current step that the
     * buttons below read and change.
     */
    private AccessoryOnboardingController onboardingController = AccessoryOnboardingController.getInstance();


    private AccessoryTableModel model = null;
    private GenericImageTableCallback callback = null;
    public boolean shouldShowDoneButton = false;
    /**
     * Runs when the top button is tapped on the callback path; while it is null, a tap does
     * nothing.
     */
    public SecondaryButtonAction secondaryButtonAction;
    String secondaryButtonText;
    View parentView;
    boolean useUpperText = false;
    boolean placeSecondaryTextAtBottomOfPage = false;
    AccessoryOnboardingController.AccessoryOnboardingViewMapping viewType = AccessoryOnboardingController.AccessoryOnboardingViewMapping.None;

    ArrayList<AccessoryGenericCellData> tableItems = new ArrayList<>();



    void setUseUpperText(boolean enabled){
        useUpperText = enabled;
        showTopView();
    }

    /**
     * Before the view exists only the field is stored; once topButton is set, the text is applied
     * and the button is made visible.
     */
    void setSecondaryButtonText(String text){
        secondaryButtonText = text;
        if (topButton != null){
            topButton.setText(secondaryButtonText);
            topButton.setVisibility(View.VISIBLE);
        }

    }

    void showTopView(){
    }

    void placeTipLabel(){
    }

    /**
     * Model path: onCreateView fills every view from the model.
     */
    public static GenericImageTableFragment newInstance (AccessoryTableModel model) {
        GenericImageTableFragment fragment = new GenericImageTableFragment();
        fragment.init(model);
        
        return fragment;
    }

    /**
     * Callback path: with no model, onCreateView hands control to the callback.
     */
    public static GenericImageTableFragment newInstance(GenericImageTableCallback callback){
        GenericImageTableFragment fragment = new GenericImageTableFragment();
        fragment.callback = callback;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.generic_image_table_view, container, false);

        // Initialize views
        tableView = parentView.findViewById(R.id.table_view);
        bannerImage = parentView.findViewById(R.id.what_you_need_banner);
        titleLabel = parentView.findViewById(R.id.title_label);
        subtitleLabel = parentView.findViewById(R.id.subtitle_label);
        topButton = parentView.findViewById(R.id.top_button);
        bottomButton = parentView.findViewById(R.id.bottom_button);

        // Test if model was passed
        if (model != null) {
            onCreateViewWithModel();
        } else {
            if (callback != null){
                callback.fragmentOnCreated();
                topButton.setOnClickListener((view) -> {
                    if (secondaryButtonAction != null) {
                        secondaryButtonAction.execute();
                    }
                });
            }
        }
        
        return parentView;
    }

    void onCreateViewWithModel(){
        // The adapter gets the model's own cell list, so the rows show exactly that list.
        tableView.setAdapter(new GenericImageTableListViewAdapter(getActivity().getApplicationContext(), tableItems));
        titleLabel.setText(model.title);
        // A null or empty subtitle hides the label with GONE, so it takes no space in the layout.
        if (model.subTitle != null && !Objects.equals(model.subTitle, "")){
            subtitleLabel.setText(model.subTitle);
        } else {
            subtitleLabel.setVisibility(View.GONE);
        }

        bannerImage.setImageResource(model.heroImage);
        OneLinkProduct product = onboardingController.getCurrentProduct();

        // Only the choose-install-location step gets button handling here, and only for
        // prime-family products; other steps and products add none.
        switch (this.onboardingController.currentSequenceItem.viewMapping){
            case ChooseInstallLocationView:
                if (product.productType.isPrimeFamily()) {
                    tableView.setDividerHeight(0);
                    bottomButton.setVisibility(View.VISIBLE);
                    bottomButton.setText(getResources().getString(R.string.REPLACE_EXISTING_ALARM));
                    bottomButton.setOnClickListener((view) -> {
                        // The loop finds the position of the current step and whether an
                        // existing-mount step is already queued. If the current mapping is never
                        // matched before the loop ends, index stays 0.
                        boolean containsExistingMountInstructionView = false;
                        int index = 0;
                        for (AccessoryOnboardingViewSequenceItem value : onboardingController.onboardingSequence) {
                            if (value.viewMapping == onboardingController.currentSequenceItem.viewMapping) {
                                index = onboardingController.onboardingSequence.indexOf(value);
                            }

                            if (value.viewMapping == AccessoryOnboardingController.AccessoryOnboardingViewMapping.ExistingMountInstructionView) {
                                containsExistingMountInstructionView = true;
                                break;
                            }
                        }

                        if (!containsExistingMountInstructionView) {
                            // The existing-bracket-mount item goes two places after the current
                            // step. Example: a current step at index 3 gives an insert at index 5.
                            // Skipping the insert when one already exists keeps repeated taps from
                            // adding the step twice.
                            onboardingController.onboardingSequence.add(index + 2, new AccessoryOnboardingViewSequenceItem(AccessoryOnboardingController.AccessoryOnboardingViewSequenceType.existingBracketMount));
                        }

                        onboardingController.moveToView(AccessoryOnboardingController.AccessoryOnboardingViewMapping.ExistingMountInstructionView);
                    });
                    setSecondaryButtonText(getResources().getString(R.string.CONTINUE));
                    // Continue undoes the bottom button's choice by removing the first queued
                    // existing-mount step, then goes to the normal mount instructions.
                    topButton.setOnClickListener((view) -> {
                        for (AccessoryOnboardingViewSequenceItem value : onboardingController.onboardingSequence) {
                            if (value.viewMapping == AccessoryOnboardingController.AccessoryOnboardingViewMapping.ExistingMountInstructionView) {
                                onboardingController.onboardingSequence.remove(onboardingController.onboardingSequence.indexOf(value));
                                // Stopping right after the removal avoids iterating further over a
                                // list that has just changed, which would throw
                                // ConcurrentModificationException.
                                break;
                            }
                        }

                        onboardingController.moveToView(AccessoryOnboardingController.AccessoryOnboardingViewMapping.MountInstructionsView);
                    });
                }
                break;
                default:
                    break;
        }


    }

    /**
     * Must be called before onCreateView. tableItems refers to the model's own cell list, and a
     * null model throws here.
     */
    public void init(AccessoryTableModel model){

        this.model = model;
        this.tableItems = model.cellItems;
    }


}
