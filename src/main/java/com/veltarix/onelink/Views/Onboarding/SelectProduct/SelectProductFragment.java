/*
 * Shows the accessory types handed to newInstance in a list and, when a row is tapped, gives that
 * row's type to the onboarding controller and asks it to move on. init stores the list before any
 * view exists, so onCreateView can bind it to a SelectProductListViewAdapter. onItemClick reads
 * the tapped type back from the ViewHolder that the adapter put in each row's tag.
 */
package com.veltarix.onelink.Views.Onboarding.SelectProduct;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltarix.onelink.Managers.AccessoryOnboardingController;
import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.Onboarding.AccessoryOnboardingFragment;
import com.veltarix.onelink.core.models.OneLinkAccessoryType;
import com.veltarix.onelink.utils.OLHFont;

import java.util.List;

/**
 * Accessory onboarding fragment that lets the user select their product
 */
public class SelectProductFragment extends AccessoryOnboardingFragment implements AdapterView.OnItemClickListener {
    private AccessoryOnboardingController onboardingController = AccessoryOnboardingController.getInstance();

    List<OneLinkAccessoryType> productsList;
    ListView typesList;

    /**
     * The list is set directly on the new instance rather than passed through arguments, so init
     * must run before onCreateView builds the adapter from productsList.
     */
    public static SelectProductFragment newInstance(List<OneLinkAccessoryType> productsList) {
        SelectProductFragment fragment = new SelectProductFragment();
        fragment.init(productsList);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.select_product_view, container, false);

        TextView chooseTitle = (TextView)parentView.findViewById(R.id.chooseTitle);
        chooseTitle.setTypeface(OLHFont.MONTSERRAT_LIGHT.asTypeface(getActivity().getApplicationContext()));

        typesList = (ListView)parentView.findViewById(R.id.select_product_types_list);
        // A null productsList gives an empty list view, because the adapter's getCount returns 0
        // for a null list.
        typesList.setAdapter(new SelectProductListViewAdapter(getActivity().getApplicationContext(), productsList));
        typesList.setOnItemClickListener(this);

        return parentView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is the ViewHolder set in the adapter's getView, which carries the row's
        // accessory type.
        SelectProductListViewAdapter.ViewHolder viewHolder = (SelectProductListViewAdapter.ViewHolder) view.getTag();

        // A row without a holder is ignored, so only a bound row can choose a product.
        if (viewHolder != null) {
            onboardingController.setProduct(viewHolder.type);
            onboardingController.moveToNextView(null);
        }
    }

    void init(List<OneLinkAccessoryType> productsList) {
        this.productsList = productsList;
    }
}
