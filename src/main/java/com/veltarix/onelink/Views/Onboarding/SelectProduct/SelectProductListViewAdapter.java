/*
 * Binds a list of accessory types to list rows, and each row shows a product name, a main image
 * and an optional small image. Each type is turned into its product through the onboarding
 * controller. Rows are recycled through a ViewHolder kept in each row's tag. The holder also
 * records the row's type, so a click handler can tell which type was tapped.
 */
package com.veltarix.onelink.Views.Onboarding.SelectProduct;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltarix.onelink.Managers.AccessoryOnboardingController;
import com.veltarix.onelink.Products.OneLinkProduct;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.models.OneLinkAccessoryType;

import java.util.List;

/**
 * Adapter to show the select product list view
 */
public class SelectProductListViewAdapter extends BaseAdapter {
    private AccessoryOnboardingController onboardingController = AccessoryOnboardingController.getInstance();

    private Context context;
    private List<OneLinkAccessoryType> types;

    public SelectProductListViewAdapter(Context context, List<OneLinkAccessoryType> types) {
        this.context = context;
        this.types = types;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list view shows no rows.
        return types == null ? 0 : types.size();
    }

    @Override
    public Object getItem(int location) {
        return types == null ? null : types.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since rows carry no other identity here.
        return position;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated, and its child views are looked up once and cached in a ViewHolder
        // stored as the row tag; a recycled row reuses that holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                convertView = inflater.inflate(R.layout.select_product_table_view_cell, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.product_type_name);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.product_image);
                viewHolder.smallImage = (ImageView) convertView.findViewById(R.id.product_small_image);
                convertView.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The controller maps the row's type to a product, and the product supplies the name text
        // and the image resource ids.
        OneLinkAccessoryType type = types.get(position);
        OneLinkProduct product = onboardingController.getProduct(type);

        if (viewHolder != null) {
            viewHolder.name.setText(product.productName);
            // A negative selectProductImageName falls back to productImageName; for example, -1
            // with a productImageName of 42 shows resource 42.
            int imageName = product.selectProductImageName;
            if (imageName < 0) {
                imageName = product.productImageName;
            }
            viewHolder.image.setImageResource(imageName);
            // The small image is only shown when set, and hidden otherwise so a recycled row
            // does not keep an earlier product's image.
            if (product.productSmallImageName != -1) {
                viewHolder.smallImage.setVisibility(View.VISIBLE);
                viewHolder.smallImage.setImageResource(product.productSmallImageName);
            } else {
                viewHolder.smallImage.setVisibility(View.GONE);
            }
            // The type is rewritten on each bind, so the fragment's onItemClick reads the type now
            // shown in the row, not an earlier one.
            viewHolder.type = type;
        }

        return convertView;
    }

    static class ViewHolder {
        TextView name;
        ImageView image;
        ImageView smallImage;
        OneLinkAccessoryType type;
    }
}
