package com.veltarix.onelink.Views.AccessoryDetails;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.ViewModels.AccessoryLogViewModel;

import java.util.Collections;
import java.util.List;

/**
 * List adapter for accessory log entries, newest first, with one fresh cell built per row.
 */
public class AccessoryDetailHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<AccessoryLogViewModel> viewModels;

    public AccessoryDetailHistoryAdapter( Context context, List<AccessoryLogViewModel> viewModels ) {
        this.context = context;
        this.viewModels = viewModels;
        if ( this.viewModels != null ){
            // This sorts the caller's list in place; the caller's own list gets reordered too.
            Collections.sort(this.viewModels, this::sort);
        }
    }

    @Override
    public int getCount() {
        return viewModels != null ? viewModels.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return viewModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        AccessoryDetailHistoryCell cell = null;

        // Out-of-range or missing data returns null, which the list view does not accept.
        if (this.viewModels != null && index >= 0 && index < this.viewModels.size()) {
            // Views are never reused; a new cell is inflated for every row.
            cell = new AccessoryDetailHistoryCell(this.context);
            cell.initWith(this.viewModels, index, OneLinkDataManager.getInstance().currentAccessory() != null && OneLinkDataManager.getInstance().currentAccessory().isAWSIoTEnabled());
        }

        return cell;
    }

    /**
     * Descending by numeric logDate (seconds). Rows whose date is text or missing sort after the
     * numeric ones and keep their order among themselves.
     */
    private int sort(AccessoryLogViewModel o1, AccessoryLogViewModel o2) {
        return Double.compare(sortDate(o2), sortDate(o1));
    }

    private static double sortDate(AccessoryLogViewModel viewModel) {
        try {
            return Double.parseDouble(viewModel.logDate);
        } catch (NumberFormatException | NullPointerException e) {
            return Double.NEGATIVE_INFINITY;
        }
    }

    public void setData(List<AccessoryLogViewModel> viewModels){
        // The list is replaced and redrawn only if it brings entries the current list lacks, or is
        // null. A shrunk list, or one holding only existing entries, is ignored.
        if (this.viewModels == null || viewModels == null || !this.viewModels.containsAll( viewModels)) {
            this.viewModels = viewModels;
            if (this.viewModels != null) {
                Collections.sort(this.viewModels, this::sort);
            }
            notifyDataSetChanged();
        }
    }
}
