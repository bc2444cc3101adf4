/*
 * Frame view whose content is inflated from a layout resource looked up by name at runtime in the
 * app's package. Its four lifecycle hook methods do nothing here.
 */
package com.veltarix.onelink.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class OneLinkAlarmModalView extends FrameLayout {

	public OneLinkAlarmModalView(Context context) {
		super(context);
	}

	public OneLinkAlarmModalView( Context context, String named )
	{
		super(context);

		LayoutInflater vi = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

		Resources res = getResources();
		// getIdentifier returns 0 for an unknown name, and inflating id 0 throws
		// Resources.NotFoundException.
		int layoutId = res.getIdentifier(named, "layout", context.getPackageName());
		View view = vi.inflate(layoutId, null, false);
		this.addView(view);
    }

	public void handleViewDidLoad() {
	}

	public void handleViewDidAppear() {
	}

	public void handleViewWillAppear() {
	}

	public void handleViewWillDisappear() {
	}

}
