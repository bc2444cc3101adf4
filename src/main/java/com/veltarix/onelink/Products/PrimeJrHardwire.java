/*
 * Describes the hardwired Prime Jr product to the onboarding flow. The constructor fills the
 * inherited descriptor fields: name, type, prefix, images, onboarding screens, install steps,
 * required items and notification types. The overridden generators build the screen models from
 * these fields. The mount-instruction model branches on the inherited useExistingAccessoryMount
 * flag and picks one of two sets of localized strings, looked up by numbered resource name. The
 * setup and pairing models come from the superclass, and only their images are replaced.
 */
package com.veltarix.onelink.Products;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Helpers.Utils.CellIdentifierConstants;
import com.veltarix.onelink.Managers.AccessoryOnboardingController;
import com.veltarix.onelink.Managers.structs.AccessoryTableModel;
import com.veltarix.onelink.Products.structs.AccessoryGenericCellData;
import com.veltarix.onelink.Products.structs.AccessoryInstructionItem;
import com.veltarix.onelink.Products.structs.AccessorySetupModel;
import com.veltarix.onelink.Products.structs.AccessoryWhatYouNeedType;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.models.OneLinkAccessoryType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PrimeJrHardwire extends OneLinkProduct {

    public PrimeJrHardwire() {
        spokenLocationSupported = true;
        productName = res.getString(R.string.SelectPr8PrimeJrAC);
        productType = OneLinkAccessoryType.primeJrHardwire;
        productPrefix = "pjrac";
        productImageName = R.drawable.onboarding_prime_jr_hardwire;

        // Wrapping Arrays.asList in a new ArrayList gives a resizable list; Arrays.asList alone is
        // fixed-size and throws on add or remove.
        sequenceItems = new ArrayList<>(Arrays.asList(
                AccessoryOnboardingController.AccessoryOnboardingViewSequenceType.createYourSpace,
                AccessoryOnboardingController.AccessoryOnboardingViewSequenceType.needInstallHelp,
                AccessoryOnboardingController.AccessoryOnboardingViewSequenceType.whatYoullNeed,
                AccessoryOnboardingController.AccessoryOnboardingViewSequenceType.chooseLocation,
                AccessoryOnboardingController.AccessoryOnboardingViewSequenceType.mountBracket,
                AccessoryOnboardingController.AccessoryOnboardingViewSequenceType.activateAccessory
        ));

        // The install steps start with a precaution cell, then follow the bracket work in order:
        // hold, mark, drill, anchor and screw.
        installItems = new ArrayList<>(Arrays.asList(
                AccessoryInstructionItem.AccessoryInstructionType.precautionCell,
                AccessoryInstructionItem.AccessoryInstructionType.holdBracketInPlace,
                AccessoryInstructionItem.AccessoryInstructionType.markBracket,
                AccessoryInstructionItem.AccessoryInstructionType.drillHoles,
                AccessoryInstructionItem.AccessoryInstructionType.hammerAnchors,
                AccessoryInstructionItem.AccessoryInstructionType.screwMountingBracket
        ));

        whatYouNeedHeroImage = R.drawable.onboarding_whatyouneed_prime;
        // The tools and connectivity the user needs are kept separate from the alert types below,
        // which go into notificationInstructionList.
        whatYouNeedList = new ArrayList<>(Arrays.asList(
                AccessoryWhatYouNeedType.pencil,
                AccessoryWhatYouNeedType.philipsScrewdriver,
                AccessoryWhatYouNeedType.wifi
        ));
        notificationInstructionList = new ArrayList<>(Arrays.asList(
                AccessoryWhatYouNeedType.notificationSmoke,
                AccessoryWhatYouNeedType.notificationCO,
                AccessoryWhatYouNeedType.notificationLowBattery
        ));
    }

    /**
     * Builds the choose-location screen from scratch rather than from the superclass. It holds a
     * single cell with the ceiling-mount instruction text, plus a title, a hero image and a
     * secondary button for replacing an existing alarm.
     */
    @Override
    public AccessoryTableModel generateAccessoryInstallLocationModel(){
        AccessoryTableModel model = new AccessoryTableModel();
        ArrayList<AccessoryGenericCellData> installLocations = new ArrayList<>();

        AccessoryGenericCellData cellItem;

        cellItem = new AccessoryGenericCellData();
        cellItem.text = res.getString(R.string.PRIME_CEILING_MOUNT_INSTRUCTIONS);
        cellItem.cellIdentifier = CellIdentifierConstants.whatYouNeedTableViewCell;
        installLocations.add(cellItem);

        model.cellItems = installLocations;
        model.title = res.getString(R.string.ONBOARDING_CHOOSE_LOCATION_TITLE);
        // The subtitle is set explicitly to an empty string rather than being left unset.
        model.subTitle = "";
        model.heroImage = R.drawable.prime_install_location;
        model.secondaryButtonText = res.getString(R.string.REPLACE_EXISTING_ALARM);
        // The lambda runs only when the button is tapped, so the controller singleton is fetched
        // at that moment, not while the model is built. It then moves the flow to the
        // existing-mount instruction view.
        model.secondaryButtonAction = () -> AccessoryOnboardingController.getInstance().moveToView(AccessoryOnboardingController.AccessoryOnboardingViewMapping.ExistingMountInstructionView);

        return model;
    }

    @Override
    public AccessoryTableModel generateAccessoryMountInstructionModel() {
        // Starting from the superclass model keeps any fields this method does not set; title,
        // heroImage, subTitle and cellItems are all overwritten below.
        AccessoryTableModel model = super.generateAccessoryMountInstructionModel();

        ArrayList<AccessoryGenericCellData> installLocations = new ArrayList<>();
        ArrayList<Map<String, String>> instructions = new ArrayList<>();

        // An existing mount uses three numbered instructions (i = 1..3); a new bracket uses five
        // (i = 1..5).
        if (useExistingAccessoryMount) {
            model.title = res.getString(R.string.EXISTING_MOUNTING_BRACKET);
            // For example, i = 2 resolves ONBOARDING_CLOVER_EXISTING_MOUNT_INSTRUCTION_2 and its
            // _DETAIL_2 partner by name in the app package. getIdentifier returns 0 for a missing
            // name, and getString(0) then throws, so every numbered string must exist.
            for (int i = 1; 3 >= i; i++) {
                // The loop variable is copied because the anonymous HashMap initializer can only
                // capture effectively final locals.
                final int finalI = i;
                // Double-brace initialization creates an anonymous HashMap subclass whose instance
                // initializer fills the map; each pass also sets the same hero image on the model.
                instructions.add(new HashMap<String, String>() {{
                    put("mainText", res.getString(res.getIdentifier("ONBOARDING_CLOVER_EXISTING_MOUNT_INSTRUCTION_" + finalI, "string",  Application.getInstance().getApplicationContext().getPackageName())));
                    put("subText", res.getString(res.getIdentifier("ONBOARDING_CLOVER_EXISTING_MOUNT_INSTRUCTION_DETAIL_" + finalI, "string",  Application.getInstance().getApplicationContext().getPackageName())));
                    model.heroImage = R.drawable.prime_jr_mounting_bracket;
                }});

            }
        } else {
            model.title = res.getString(R.string.MOUNTING_BRACKET);
            // The same pattern as the branch above, run five times against the non-existing-mount
            // string names.
            for (int i = 1; 5 >= i; i++) {
                final int finalI = i;
                instructions.add(new HashMap<String, String>() {{
                    put("mainText", res.getString(res.getIdentifier("ONBOARDING_CLOVER_MOUNT_INSTRUCTION_" + finalI, "string",  Application.getInstance().getApplicationContext().getPackageName())));
                    put("subText", res.getString(res.getIdentifier("ONBOARDING_CLOVER_MOUNT_INSTRUCTION_DETAIL_" + finalI, "string",  Application.getInstance().getApplicationContext().getPackageName())));
                    model.heroImage = R.drawable.prime_jr_mounting_bracket;
                }});

            }
        }

        // Each collected map becomes one instruction cell, in loop order, with its mainText as the
        // cell text.
        for (Map<String, String> instruction : instructions) {
            AccessoryGenericCellData cellItem = new AccessoryGenericCellData();

            cellItem.text = instruction.get("mainText");
            cellItem.cellIdentifier = CellIdentifierConstants.locationInstallInstructionCell;

            installLocations.add(cellItem);
        }

        model.subTitle = "";
        model.cellItems = installLocations;

        return model;
    }

    @Override
    public AccessorySetupModel generateAccessorySetupModel() {
        // Reuses the superclass setup model and swaps in the Prime Jr help image.
        AccessorySetupModel model = super.generateAccessorySetupModel();
        model.setupImage = R.drawable.onboarding_help_prime_jr;
        return model;
    }

    @Override
    public AccessoryTableModel generatePairingModel() {
        // Reuses the superclass pairing model and swaps in the Prime pairing hero image.
        AccessoryTableModel model = super.generatePairingModel();
        model.heroImage = R.drawable.onboarding_pairing_prime;
        return model;
        
    }

}
