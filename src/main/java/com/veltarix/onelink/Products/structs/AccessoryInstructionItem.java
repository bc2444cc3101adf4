/*
 * Describes one row of an instruction list. The constructor maps an instruction type to a
 * localized step text, plus a decoded bitmap for the first two steps. Alternatively it flags the
 * row as a precaution or note cell, leaving the text empty.
 */
package com.veltarix.onelink.Products.structs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.R;

public class AccessoryInstructionItem {

    String text = "";
    Bitmap image;
    /**
     * Not assigned by the constructor, so it stays 0 unless a caller sets it.
     */
    public int instructionNumber;
    /**
     * At most one of the two flags is set, since each constructor case sets no more than one.
     */
    boolean isPrecautionCell = false;
    boolean isNoteCell = false;

    public AccessoryInstructionItem(AccessoryInstructionType instructionType) {
        Resources res = Application.getInstance().getApplicationContext().getResources();
        switch (instructionType) {
            case precautionCell:
                this.isPrecautionCell = true;
                break;
            case holdBracketInPlace:
                this.text = res.getString(R.string.MountBat1Holdbrnplace);
                // decodeResource loads the help image bundled as a drawable.
                this.image = BitmapFactory.decodeResource(res, R.drawable.mark_with_pencil_help_image);
                break;
            case markBracket:
                this.text = res.getString(R.string.MountBat2Markscpencil);
                // Each decodeResource call produces a new Bitmap, so holdBracketInPlace and
                // markBracket items each hold their own copy of the same image.
                this.image = BitmapFactory.decodeResource(res, R.drawable.mark_with_pencil_help_image);
                break;
            case drillHoles:
                // From drillHoles onward, steps carry text only and image stays null.
                this.text = res.getString(R.string.MountBat3Drillholesbit);
                break;
            case hammerAnchors:
                this.text = res.getString(R.string.MountBat4Hammerlholes);
                break;
            case screwMountingBracket:
                this.text = res.getString(R.string.MountBat5Screwtscrews);
                break;
            case noteCell:
                this.isNoteCell = true;
                break;
            // Only custom reaches here, leaving empty text, a null image and both flags false.
            default:
                break;
        }
    }

    /**
     * custom is the one constant the constructor has no case for.
     */
    public enum AccessoryInstructionType {
        precautionCell,
        holdBracketInPlace,
        markBracket,
        drillHoles,
        hammerAnchors,
        screwMountingBracket,
        noteCell,
        custom
    }
}
