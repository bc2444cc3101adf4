/*
 * Browse callback that asks for up to 999 entries of a container. It wraps each returned DIDL item
 * as a ContentItem, logs the item's title and first resource value, and then shows a toast with
 * the item count on the activity's UI thread. Child containers in the reply are neither counted
 * nor wrapped, and status updates and failures are ignored.
 */
package org.teleal.cling.support.contentdirectory.ui;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;
import org.teleal.cling.support.model.item.Item;
import org.lanvalia.mediaserver.ContentItem;

public class DLNAContentBrowseActionCallback extends Browse {
    Activity activity;
    Service service;

    public DLNAContentBrowseActionCallback(Service service, String containerId, BrowseFlag flag, Activity activity) {
        // Browses as the flag asks (direct children or the metadata), at most 999 entries, sorted by
        // title.
        super(service, containerId, flag, "*", 0, Long.parseLong("999"),
                new SortCriterion(true, "dc:title"));
        this.service = service;
        this.activity = activity;
    }

    @Override
    public void received(ActionInvocation actionInvocation, DIDLContent didl) {
        Log.e("dlnasearch", "DlnaBrowseAction: received");
        // Declared final so the Runnable below can read it when it reports the count.
        final List<Item> didlItems = didl.getItems();
        List<ContentItem> contents = new ArrayList<ContentItem>();
        // Iterates items only, so a reply with nothing but containers logs and shows a count of 0.
        for (Item it : didlItems) {
            ContentItem ci = new ContentItem(it, service);
            contents.add(ci);
            // getFirstResource may return null for an item without resources, which is logged as
            // null here.
            Log.e("dlnasearch", "Item:" + it.getTitle() + " , "
                    + (it.getFirstResource() != null ? it.getFirstResource().getValue() : null));
        }

        Log.e("dlnasearch", "DlnaBrowseAction:" + contents.size());
        // A Toast must be shown from the UI thread, so it is posted through the activity instead
        // of being shown directly here.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(activity, "DLNA received :" + didlItems.size(), Toast.LENGTH_LONG).show();
            }
        });


    }

    @Override
    public void updateStatus(Status status) {
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {

    }

}
