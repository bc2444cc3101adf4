/*
 * Wraps the button found inside a given settings section and forwards its clicks to buttonPressed.
 */
package com.veltarix.onelink.Views.TableViewItems.Generics;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.veltarix.onelink.R;

public class ButtonCell extends LinearLayout
{
    public Button button;
    public ButtonPressedCallback buttonPressed;

    public interface ButtonPressedCallback
    {
        void callback();
    }

    public ButtonCell(Context context, LinearLayout view) {
        this(context);
        button = view.findViewById(R.id.accessory_settings_button);
        button.setOnClickListener((View v) -> {
            // The callback is read at click time, so it may be assigned after construction; a null
            // callback makes the click do nothing.
            if (this.buttonPressed != null) {
                this.buttonPressed.callback();
            }
        });
    }

    public ButtonCell(Context context) {
        super(context);
    }
}
