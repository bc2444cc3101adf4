/*
 * Describes the battery-powered junior variant for onboarding, filling the inherited product
 * fields and overriding the screen-model builders. Its screen list has six entries and stops at
 * activation. It sets productImageName where the hardwired variant sets selectProductImageName.
 * The install location screen offers a ceiling cell and a wall cell, plus a secondary button that
 * sends the onboarding controller to the existing mount instructions. The mount builder then picks
 * its steps from the inherited useExistingAccessoryMount flag.
 */
package com.veltarix.onelink.Products;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Helpers.Utils.CellIdentifierConstants;
import com.veltarix.onelink.Managers.AccessoryOnboardingController;
import com.veltarix.onelink.Managers.AccessoryOnboardingController.AccessoryOnboardingViewSequenceType;
import com.veltarix.onelink.Managers.structs.AccessoryTableModel;
import com.veltarix.onelink.Products.structs.AccessoryGenericCellData;
import com.veltarix.onelink.Products.structs.AccessoryInstructionItem.AccessoryInstructionType;
import com.veltarix.onelink.Products.structs.AccessorySetupModel;
import com.veltarix.onelink.Products.structs.AccessoryWhatYouNeedType;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.models.OneLinkAccessoryType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PrimeJrBattery extends OneLinkProduct {

    public PrimeJrBattery() {
        super();
        spokenLocationSupported = true;
        productName = res.getString(R.string.SelectPr9PrimeJrDC);
        productType = OneLinkAccessoryType.primeJrBattery;
        productPrefix = "pjrdc";
        productImageName = R.drawable.onboarding_prime_jr_battery;
        // Six entries ending at activateAccessory, with no Wi-Fi or completion entries, unlike the
        // hardwired variant.
        sequenceItems = new ArrayList<>(Arrays.asList(
                AccessoryOnboardingViewSequenceType.createYourSpace,
                AccessoryOnboardingViewSequenceType.needInstallHelp,
                AccessoryOnboardingViewSequenceType.whatYoullNeed,
                AccessoryOnboardingViewSequenceType.chooseLocation,
                AccessoryOnboardingViewSequenceType.mountBracket,
                AccessoryOnboardingViewSequenceType.activateAccessory));
        installItems = new ArrayList<>(Arrays.asList(AccessoryInstructionType.precautionCell, AccessoryInstructionType.holdBracketInPlace, AccessoryInstructionType.markBracket, AccessoryInstructionType.drillHoles, AccessoryInstructionType.hammerAnchors, AccessoryInstructionType.screwMountingBracket));
        whatYouNeedHeroImage = R.drawable.onboarding_whatyouneed_prime;
        whatYouNeedList = new ArrayList<>(Arrays.asList(AccessoryWhatYouNeedType.pencil, AccessoryWhatYouNeedType.philipsScrewdriver, AccessoryWhatYouNeedType.wifi));
        notificationInstructionList = new ArrayList<>(Arrays.asList(AccessoryWhatYouNeedType.notificationSmoke, AccessoryWhatYouNeedType.notificationCO, AccessoryWhatYouNeedType.notificationLowBattery));
    }

    @Override
    public AccessoryTableModel generateAccessoryInstallLocationModel() {
        AccessoryTableModel model = new AccessoryTableModel();
        ArrayList<AccessoryGenericCellData> installLocations = new ArrayList<>();
        // The ceiling cell comes first and the wall cell second. This order matters because the
        // detail strings below are matched to cells by index.
        ArrayList<String> instructions = new ArrayList<>(Arrays.asList(res.getString(R.string.ACCESSORY_INSTALL_LOCATION_CLOVER_CEILING),
                res.getString(R.string.ACCESSORY_INSTALL_LOCATION_CLOVER_WALL)));

        for (String item : instructions) {
            AccessoryGenericCellData cellItem = new AccessoryGenericCellData();
            cellItem.text = item;
            cellItem.cellIdentifier = CellIdentifierConstants.instructionCell;
            installLocations.add(cellItem);
        }

        // With i = 0 the ceiling cell gets the ceiling detail, and with i = 1 the wall cell gets
        // the wall detail. This list must not be longer than installLocations, or get(i) throws
        // IndexOutOfBoundsException.
        ArrayList<String> instructionDetails = new ArrayList<>(Arrays.asList(res.getString(R.string.PRIME_CEILING_MOUNT_INSTRUCTIONS), res.getString(R.string.PRIME_WALL_MOUNT_INSTRUCTIONS)));
        for (int i = 0; i < instructionDetails.size(); i++) {
            installLocations.get(i).subText = instructionDetails.get(i);
        }
        model.cellItems = installLocations;
        model.title = res.getString(R.string.ONBOARDING_CHOOSE_LOCATION_TITLE);
        model.subTitle = "";
        model.heroImage = R.drawable.prime_install_location;
        model.secondaryButtonText = res.getString(R.string.REPLACE_EXISTING_ALARM);
        // The lambda runs on tap, fetching the controller singleton at that moment, and moves it
        // to the ExistingMountInstructionView mapping.
        model.secondaryButtonAction = () -> AccessoryOnboardingController.getInstance().moveToView(AccessoryOnboardingController.AccessoryOnboardingViewMapping.ExistingMountInstructionView);
        return model;
    }

    @Override
    public AccessoryTableModel generateAccessoryMountInstructionModel() {
        //initialize using super()
        AccessoryTableModel model = super.generateAccessoryMountInstructionModel();
        ArrayList<AccessoryGenericCellData> installLocations = new ArrayList<>();
        ArrayList<Map<String, String>> instructions = new ArrayList<Map<String, String>>();
        // Reusing an existing mount gives three steps; a new bracket gives five.
        if (useExistingAccessoryMount) {
            model.title = res.getString(R.string.EXISTING_MOUNTING_BRACKET);
            //mount instruction
            for (int i = 1; 3 >= i; i++) {
                // i runs from 1 to 3 to build each resource name; finalI exists because the
                // anonymous initialiser can capture only effectively final locals.
                int finalI = i;
                instructions.add(new HashMap<String, String>() {{
                    put("mainText",
                            res.getString(res.getIdentifier("ONBOARDING_CLOVER_EXISTING_MOUNT_INSTRUCTION_" + finalI,
                                    "string", Application.getInstance().getApplicationContext().getPackageName())));

                    put("subText",
                            res.getString(res.getIdentifier("ONBOARDING_CLOVER_EXISTING_MOUNT_INSTRUCTION_DETAIL_" + finalI,
                                    "string", Application.getInstance().getApplicationContext().getPackageName())));
                    // The hero image is written inside each map initialiser, which can reach model
                    // because it is effectively final. Each pass writes the same drawable, so the
                    // model ends with that one value.
                    model.heroImage = R.drawable.prime_jr_mounting_bracket;
                }});
            }
        } else {
            model.title = res.getString(R.string.MOUNTING_BRACKET);
            //mount instruction
            for (int i = 1; 5 >= i; i++) {
                int finalI = i;
                instructions.add(new HashMap<String, String>() {{
                    put("mainText",
                            res.getString(res.getIdentifier("ONBOARDING_CLOVER_MOUNT_INSTRUCTION_" + finalI,
                                    "string", Application.getInstance().getApplicationContext().getPackageName())));

                    put("subText",
                            res.getString(res.getIdentifier("ONBOARDING_CLOVER_MOUNT_INSTRUCTION_DETAIL_" + finalI,
                                    "string", Application.getInstance().getApplicationContext().getPackageName())));
                    model.heroImage = R.drawable.prime_jr_mounting_bracket;
                }});
            }
        }
        // Only mainText becomes cell text, using the location install instruction cell type, so
        // there are three or five rows.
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
        //initialize using super()
        AccessorySetupModel model = super.generateAccessorySetupModel();
        // Only the setup image differs from the base model.
        model.setupImage = R.drawable.onboarding_help_prime_jr;

        return model;
    }

    @Override
    public AccessoryTableModel generatePairingModel() {
        //initialize using super()
        AccessoryTableModel model = super.generatePairingModel();
        // Reuses the hardwired variant's pairing image; the rest comes from the base model.
        model.heroImage = R.drawable.onboarding_pairing_prime;

        return model;
    }
}
