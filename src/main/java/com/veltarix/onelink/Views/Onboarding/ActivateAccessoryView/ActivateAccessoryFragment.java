package com.veltarix.onelink.Views.Onboarding.ActivateAccessoryView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltarix.onelink.Managers.AccessoryOnboardingController;
import com.veltarix.onelink.Products.OneLinkProduct;
import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.Onboarding.AccessoryOnboardingFragment;
import com.veltarix.onelink.utils.OLHTextView;

/**
 * Shows the activate-accessory step for one product; all text and the image come from that
 * product's activateAccessoryModel().
 */
public class ActivateAccessoryFragment extends AccessoryOnboardingFragment {

    OneLinkProduct product;

    ImageView imageView;
    OLHTextView titleLabel;
    OLHTextView subTitleLabel;
    OLHTextView tipLabel;

    /**
     * Use this rather than the bare constructor; a bare fragment shows the onboarding's current
     * product.
     */
    public static ActivateAccessoryFragment newInstance(OneLinkProduct product) {
        ActivateAccessoryFragment fragment = new ActivateAccessoryFragment();
        fragment.init(product);
        return fragment;
    }

    public ActivateAccessoryFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activate_accessory_view, container, false);

        imageView = view.findViewById(R.id.imageView);
        titleLabel = view.findViewById(R.id.titleLabel);
        subTitleLabel = view.findViewById(R.id.subTitleLabel);
        tipLabel = view.findViewById(R.id.tipLabel);

        // A fragment rebuilt by the system has no product; it takes the onboarding's current one,
        // which is the product it was made for.
        if (product == null) {
            init(AccessoryOnboardingController.getInstance().getCurrentProduct());
        }

        //inject stuff
        titleLabel.setText(product.activateAccessoryModel().title);
        subTitleLabel.setText(product.activateAccessoryModel().subTitle);
        tipLabel.setText(product.activateAccessoryModel().tip);

        imageView.setImageResource(product.activateAccessoryModel().image);

        return view;
    }

    /**
     * Must run before onCreateView; the product is held only in a field, so a fragment rebuilt by
     * the system through the empty constructor has it null until onCreateView sets it.
     */
    public void init(OneLinkProduct product) {

        this.product = product;
    }
}
