/*
 * Describes the hardwired product variant for onboarding. The constructor fills the inherited
 * product fields: name, type, prefix, screen list, install steps, checklists and images. Each
 * override builds the model for one onboarding screen. The mount and plugin builders start from
 * the base class model, gather main and detail strings into maps, then turn every map into one
 * instruction cell, so the number of maps sets the number of rows. The mount builder branches on
 * the inherited useExistingAccessoryMount flag, so that flag must be set before it is called.
 */
package com.veltarix.onelink.Products;

import android.app.Activity;
import android.content.Intent;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Helpers.Utils.CellIdentifierConstants;
import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.AccessoryOnboardingController.AccessoryOnboardingViewSequenceType;
import com.veltarix.onelink.Managers.structs.AccessoryTableModel;
import com.veltarix.onelink.Products.structs.AccessoryGenericCellData;
import com.veltarix.onelink.Products.structs.AccessoryInstructionItem.AccessoryInstructionType;
import com.veltarix.onelink.Products.structs.AccessorySetupModel;
import com.veltarix.onelink.Products.structs.AccessoryWhatYouNeedType;
import com.veltarix.onelink.R;
import com.veltarix.onelink.ViewControllers.AmazonAccountFragmentActivity;
import com.veltarix.onelink.ViewControllers.OLHActionSheetViewController.OLHActionItem;
import com.veltarix.onelink.core.models.OneLinkAccessoryType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Every string lookup in this class goes through the inherited res, which must be usable as soon
 * as super() returns.
 */
public class PrimeHardwire extends OneLinkProduct {
    public PrimeHardwire() {
        super();
        spokenLocationSupported = true;
        productName = res.getString(R.string.SelectPr7Prime);
        productType = OneLinkAccessoryType.prime;
        productPrefix = "onelink";
        // The list is a copy of Arrays.asList, whose result is fixed-size, so later code can add
        // or remove entries. Its eleven entries include the Wi-Fi access point, network and
        // password steps that the battery variant's list lacks.
        sequenceItems = new ArrayList<>(Arrays.asList(
                AccessoryOnboardingViewSequenceType.createYourSpace,
                AccessoryOnboardingViewSequenceType.needInstallHelp,
                AccessoryOnboardingViewSequenceType.whatYoullNeed,
                AccessoryOnboardingViewSequenceType.chooseLocation,
                AccessoryOnboardingViewSequenceType.mountBracket,
                AccessoryOnboardingViewSequenceType.pluginInstructionsView,
                AccessoryOnboardingViewSequenceType.activateAccessory,
                AccessoryOnboardingViewSequenceType.wifiAccessPointsList,
                AccessoryOnboardingViewSequenceType.wifiNetworkSelect,
                AccessoryOnboardingViewSequenceType.networkPassword,
                AccessoryOnboardingViewSequenceType.onboardingComplete));

        // Six install steps, from the precaution cell to screwing in the bracket; the battery
        // variant uses the same six.
        installItems = new ArrayList<>(Arrays.asList(AccessoryInstructionType.precautionCell, AccessoryInstructionType.holdBracketInPlace, AccessoryInstructionType.markBracket, AccessoryInstructionType.drillHoles, AccessoryInstructionType.hammerAnchors, AccessoryInstructionType.screwMountingBracket));
        whatYouNeedHeroImage = R.drawable.onboarding_whatyouneed_prime;
        // Three checklist items are shown next to whatYouNeedHeroImage.
        whatYouNeedList = new ArrayList<>(Arrays.asList(AccessoryWhatYouNeedType.pencil, AccessoryWhatYouNeedType.philipsScrewdriver, AccessoryWhatYouNeedType.wifi));
        notificationInstructionList = new ArrayList<>(Arrays.asList(AccessoryWhatYouNeedType.notificationSmoke, AccessoryWhatYouNeedType.notificationCO, AccessoryWhatYouNeedType.notificationLowBattery));
        selectProductImageName = R.drawable.select_product_prime_hardwire;
    }

    @Override
    public AccessoryTableModel generateAccessoryInstallLocationModel() {
        // Unlike the other builders, this one does not start from the base method, so only the
        // fields set below are filled.
        AccessoryTableModel model = new AccessoryTableModel();
        ArrayList<AccessoryGenericCellData> installLocations = new ArrayList<>();

        // A single cell holds the ceiling mount text, using the what-you-need cell type rather
        // than an instruction cell.
        AccessoryGenericCellData cellItem = new AccessoryGenericCellData();
        cellItem.text = res.getString(R.string.PRIME_CEILING_MOUNT_INSTRUCTIONS);
        cellItem.cellIdentifier = CellIdentifierConstants.whatYouNeedTableViewCell;
        installLocations.add(cellItem);

        model.cellItems = installLocations;
        model.title = res.getString(R.string.ONBOARDING_CHOOSE_LOCATION_TITLE);
        model.subTitle = "";
        model.heroImage = R.drawable.prime_install_location;

        return  model;
    }

    @Override
    public AccessoryTableModel generateAccessoryMountInstructionModel() {
        //initialize using super()
        AccessoryTableModel model = super.generateAccessoryMountInstructionModel();
        ArrayList<AccessoryGenericCellData> installLocations = new ArrayList<>();
        // Each map holds two keys, mainText and subText, which the loop below copies into one
        // cell's text and subText.
        ArrayList<Map<String, String>> instructions = new ArrayList<Map<String,String>>();
        // The existing-mount branch yields three steps from resource names built at run time. The
        // new-bracket branch yields two steps from fixed resource ids.
        if (useExistingAccessoryMount) {
            model.title = res.getString(R.string.EXISTING_MOUNTING_BRACKET);
            //mount instruction
            for (int i = 1; 3 >= i; i++) {
                // The loop runs i = 1, 2, 3, so it looks up ..._INSTRUCTION_1 to _3 and the
                // matching DETAIL names. finalI is an unchanging copy because the anonymous class
                // below can capture only effectively final locals.
                int finalI = i;
                // Double-brace initialisation: an anonymous HashMap subclass whose instance
                // initialiser puts both keys. getIdentifier returns 0 for a name missing from the
                // app package, and getString(0) then throws Resources.NotFoundException, so every
                // numbered name in the range must exist.
                instructions.add(new HashMap<String, String>() {{
                    put("mainText",
                            res.getString(res.getIdentifier("ONBOARDING_CLOVER_EXISTING_MOUNT_INSTRUCTION_" + finalI,
                                    "string", Application.getInstance().getApplicationContext().getPackageName())));

                    put("subText",
                            res.getString(res.getIdentifier("ONBOARDING_CLOVER_EXISTING_MOUNT_INSTRUCTION_DETAIL_" + finalI,
                                    "string", Application.getInstance().getApplicationContext().getPackageName())));
                }});
            }
        } else {
            model.title = res.getString(R.string.MOUNTING_BRACKET);
            instructions.add(new HashMap<String, String>() {{
                put("mainText",
                        res.getString(R.string.ONBOARDING_PRIME_MOUNT_INSTRUCTION_1));

                put("subText",
                        res.getString(R.string.ONBOARDING_PRIME_MOUNT_INSTRUCTION_DETAIL_1));
            }});
            instructions.add(new HashMap<String, String>() {{
                put("mainText",
                        res.getString(R.string.ONBOARDING_PRIME_MOUNT_INSTRUCTION_2));

                put("subText",
                        res.getString(R.string.ONBOARDING_PRIME_MOUNT_INSTRUCTION_DETAIL_2));
            }});
        }
        // One instruction cell per map, in list order, so the existing-mount path gives three rows
        // and the new-bracket path gives two.
        for (Map<String, String> instruction: instructions) {
            AccessoryGenericCellData cellItem = new AccessoryGenericCellData();
            cellItem.text = instruction.get("mainText");
            cellItem.subText = instruction.get("subText");
            cellItem.cellIdentifier = CellIdentifierConstants.instructionCell;
            installLocations.add(cellItem);
        }

        model.subTitle = "";
        model.cellItems = installLocations;
        // Both branches share this hero image; only the title and the rows differ.
        model.heroImage = R.drawable.prime_install_01_;

        return  model;
    }

    @Override
    public AccessoryTableModel generateAccessoryPluginInstructionModel() {
        //initialize using super()
        AccessoryTableModel model = super.generateAccessoryPluginInstructionModel();
        ArrayList<AccessoryGenericCellData> installLocations = new ArrayList<>();
        ArrayList<Map<String, String>> instructions = new ArrayList<Map<String,String>>();

        // The title replaces whatever the base model carried.
        model.title = res.getString(R.string.MOUNTING_BRACKET);

        //reset model title
        model.title = res.getString(R.string.MOUNTING_BRACKET);
        //plugin instruction
        for (int i = 1; 4 >= i; i++) {
            // i runs from 1 to 4, so the four plugin steps come from ..._PLUGIN_INSTRUCTION_1 to
            // _4 and their DETAIL names. The same missing-name rule as in the mount builder
            // applies.
            int finalI = i;
            instructions.add(new HashMap<String, String>() {{
                put("mainText",
                        res.getString(res.getIdentifier("ONBOARDING_CLOVER_PLUGIN_INSTRUCTION_" + finalI,
                                "string", Application.getInstance().getApplicationContext().getPackageName())));

                put("subText",
                        res.getString(res.getIdentifier("ONBOARDING_CLOVER_PLUGIN_INSTRUCTION_DETAIL_" + finalI,
                                "string", Application.getInstance().getApplicationContext().getPackageName())));
            }});
        }
        // Four maps become four instruction cells, each carrying both its text and its subText.
        for (Map<String, String> instruction: instructions) {
            AccessoryGenericCellData cellItem = new AccessoryGenericCellData();
            cellItem.text = instruction.get("mainText");
            cellItem.subText = instruction.get("subText");
            cellItem.cellIdentifier = CellIdentifierConstants.instructionCell;
            installLocations.add(cellItem);
        }

        model.subTitle = "";
        model.cellItems = installLocations;
        model.heroImage = R.drawable.prime_install_02_;

        return  model;
    }

    @Override
    public AccessorySetupModel generateAccessorySetupModel() {
        //initialize using super()
        AccessorySetupModel model = super.generateAccessorySetupModel();
        // Only the setup image changes; every other field keeps what the base model set.
        model.setupImage = R.drawable.onboarding_help_prime;

        return model;
    }

    @Override
    public AccessoryTableModel generatePairingModel() {
        //initialize using super()
        AccessoryTableModel model = super.generatePairingModel();
        // Only the hero image changes on the pairing model from the base class.
        model.heroImage = R.drawable.onboarding_pairing_prime;

        return model;
    }

    @Override
    public ArrayList<OLHActionItem> generateOptionalConfigurations() {
        // The lambda runs when the action is picked, so topActivity is read then, not when this
        // list is built. The new screen starts on top of that activity.
        OLHActionItem alexa = new OLHActionItem(res.getString(R.string.SETUP_ALEXA),()-> {
            Activity topActivity = LifeCycleManager.getInstance().topActivity;
            Intent intent = new Intent(topActivity, AmazonAccountFragmentActivity.class);
            // The receiving activity can read this flag under the isOnboarding key to tell
            // onboarding use from other entry points.
            intent.putExtra("isOnboarding", true);
            topActivity.startActivity(intent);
        });

        // A new list is built on each call and holds just this one action.
        ArrayList<OLHActionItem> configurations = new ArrayList<OLHActionItem>();
        configurations.add(alexa);

        return configurations;
    }
}
