/*
 * Holds one product's onboarding configuration as lists of step types, instruction types, service
 * names and what-you-need types, and turns them into the view models the onboarding screens show.
 * The constructor fills in defaults and at once derives serviceItems, serviceItemFooters and
 * whatYouNeedConfig from them. Anything that changes the source lists afterwards must therefore
 * regenerate those fields, as updateModel does for the service items. Several generate methods
 * return default or empty models that product classes can override.
 * generateProductConfigurationOperations reads the collected onboarding answers and returns the
 * operations to run, though it performs the room announcement at once.
 */
package com.veltarix.onelink.Products;

import android.content.res.Resources;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Managers.AccessoryOnboardingController;
import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.Managers.structs.AccessoryOnboardingViewSequenceItem;
import com.veltarix.onelink.Managers.structs.AccessoryTableModel;
import com.veltarix.onelink.Products.operations.OnboardingBaseOperation;
import com.veltarix.onelink.Products.operations.SetAccessoryRoomOperation;
import com.veltarix.onelink.Products.operations.secureAPI.RoomAnnouncementOperation;
import com.veltarix.onelink.Products.structs.AccessoryGenericCellData;
import com.veltarix.onelink.Products.structs.AccessoryInstructionItem;
import com.veltarix.onelink.Products.structs.AccessoryServiceItem;
import com.veltarix.onelink.Products.structs.AccessorySetupModel;
import com.veltarix.onelink.Products.structs.AccessoryWhatYouNeedConfig;
import com.veltarix.onelink.Products.structs.AccessoryWhatYouNeedItemsPerRow;
import com.veltarix.onelink.Products.structs.AccessoryWhatYouNeedType;
import com.veltarix.onelink.Products.structs.ActivateAccessoryModel;
import com.veltarix.onelink.R;
import com.veltarix.onelink.ViewControllers.OLHActionSheetViewController.OLHActionItem;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkAccessoryType;
import com.veltarix.onelink.core.models.OneLinkCharacteristicMapping;
import com.veltarix.onelink.core.models.RoomType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Describes the characteristics shared by all OneLink products in product-agnostic terms.
 *
 */

public class OneLinkProduct {

    /**
     * Accessory being onboarded; null when the object is built through the no-argument
     * constructor.
     */
    public OneLinkAccessoryDataModel accessory;
    /**
     * Resources from the application context, captured once in the constructor and used by every
     * generate method that looks up strings.
     */
    public Resources res;
    public boolean useExistingAccessoryMount;
    /**
     * Gates the immediate room announcement in generateProductConfigurationOperations; false
     * unless a product sets it.
     */
    public boolean spokenLocationSupported;
    // Characteristic data to be written to the accessory.
    List<OneLinkCharacteristicMapping> characteristicsToWrite;
    public int productImageName;        // Generic photo name provided in assets
    /**
     * Both optional image ids start at -1 in the constructor, while productImageName keeps Java's
     * default of 0.
     */
    public int productSmallImageName;   // (Optional) Small photo name provided in assets
    public int selectProductImageName;  // (Optional) Select Product photo name provided in assets
    public OneLinkAccessoryType productType;
    boolean accessoryIsWACandBLE;
    /*properties - Optional*/
    public String productName;
    public String productPrefix;
    /**
     * Ordered step types; generateOnboardingSequence builds one screen item per entry, duplicates
     * included.
     */
    List<AccessoryOnboardingController.AccessoryOnboardingViewSequenceType> sequenceItems;
    /**
     * Install instruction types, in display order; generateInstallInstructions leaves the first
     * one unnumbered.
     */
    List<AccessoryInstructionItem.AccessoryInstructionType> installItems;
    List<AccessoryServiceItem> serviceItems;
    List<Spannable> serviceItemFooters;
    /**
     * Service names from which each AccessoryServiceItem is built. The list is empty by default,
     * so the service items derived in the constructor start empty.
     */
    List<String> serviceItemList;
    List<AccessoryWhatYouNeedType> whatYouNeedList;
    List<AccessoryWhatYouNeedType> notificationInstructionList;
    /**
     * Must be non-null when generateWhatYouNeedConfig runs, because intValue unboxes it; the
     * constructor sets 0 before that call.
     */
    Integer whatYouNeedRowCount;
    /**
     * When non-null, generateWhatYouNeedModel adds the included-in-box cell and four more cells.
     * The constructor default "" counts as non-null.
     */
    String whatYouNeedSubTitle;
    AccessoryWhatYouNeedConfig whatYouNeedConfig;
    int notificationHeroImage;
    /**
     * Not set by the constructor, so it stays null unless a product assigns it.
     */
    String notificationSubTitle;
    int whatYouNeedHeroImage;

    /**
     * Package-private; the accessory constructor chains to it. Order matters here:
     * whatYouNeedRowCount is assigned before generateWhatYouNeedConfig reads it, and
     * serviceItemList is assigned before generateServiceItems iterates it. Subclass constructor
     * bodies run after this one, so the derived fields reflect the empty defaults until they are
     * regenerated.
     */
    OneLinkProduct() {
        res=(Application.getInstance().getApplicationContext()).getResources();
        useExistingAccessoryMount = false;
        spokenLocationSupported = false;
        characteristicsToWrite = new ArrayList<>();
        productSmallImageName = -1;
        selectProductImageName = -1;
        productPrefix = "";
        accessoryIsWACandBLE = false;
        sequenceItems = new ArrayList<>();
        installItems = new ArrayList<>();
        serviceItemList = new ArrayList<>();
        whatYouNeedList = new ArrayList<>();
        notificationInstructionList = new ArrayList<>();
        whatYouNeedRowCount = 0;
        whatYouNeedSubTitle = "";

        // Computed from above constants
        whatYouNeedConfig = generateWhatYouNeedConfig();
        spokenLocationSupported = false;
        productName = "";

        productType = OneLinkAccessoryType.unknown;
        // Built from the still-empty serviceItemList, so this is an empty list at this point.
        serviceItems=generateServiceItems();
        // The called method already assigns serviceItemFooters itself; this assignment stores the
        // same list again.
        serviceItemFooters=generateServiceItemFooters(null);

    }

    /**
     * Each call builds a new ActivateAccessoryModel from this product's current state.
     */
    public ActivateAccessoryModel activateAccessoryModel() {
        return new ActivateAccessoryModel(this);
    }

    /**
     * Runs the default constructor first, so the accessory is stored only after the derived models
     * were built without it.
     */
    public OneLinkProduct(OneLinkAccessoryDataModel  accessory) {
        this();
        this.accessory=accessory;

    }

    /*Viewmodel generation*/
    public List<AccessoryOnboardingViewSequenceItem> generateOnboardingSequence() {
        // Builds one sequence item per step type, in sequenceItems order; an empty sequence yields
        // an empty list.
        List<AccessoryOnboardingViewSequenceItem> onboardingSequence=new ArrayList<>();
        for(AccessoryOnboardingController.AccessoryOnboardingViewSequenceType item :sequenceItems){
            onboardingSequence.add(new AccessoryOnboardingViewSequenceItem(item));
        }
        return onboardingSequence;
    }


    /**
     * Generate models for the service items section. These items may need to
     * change after they are created during the onboarding process because
     * their properties depend on manual user input in the onboarding views.
     *
     * @return AccessoryServiceItem models.
     */
    public List<AccessoryServiceItem> generateServiceItems()
    {
        // Same as the two-argument form with no accessory and no room name.
        return generateServiceItems(null,null);
    }

    public List<AccessoryServiceItem> generateServiceItems(OneLinkAccessoryDataModel accessory, String roomName)
    {
        List<AccessoryServiceItem> serviceItems=new ArrayList<>();
        // Each service name becomes one item, in list order; for example, two names give two items
        // that share the same accessory and roomName.
        for (String item :serviceItemList)
        {
            serviceItems.add(new AccessoryServiceItem(item, accessory , roomName));
        }
        return serviceItems;
    }

    /**
     * Generic formatted footer text for the service items section.
     *
     * @return The footer texts for the service items section
     */
    List<Spannable> generateServiceItemFooters()
    {
        return generateServiceItemFooters(null);
    }
    List<Spannable> generateServiceItemFooters(OneLinkAccessoryDataModel accessory)
    {
        // Ignores accessory. Each call replaces the serviceItemFooters field with a new list of
        // exactly two footers and returns that list.
        serviceItemFooters=new ArrayList<>();
        serviceItemFooters.add(generateServiceFooterText(res.getString(R.string.ChooseSe6Exampldbythe), res.getString(R.string.ChooseSe7kitcheealarm)

        ));
        serviceItemFooters.add(generateServiceFooterText(res.getString(R.string.ChooseSe8Exampldbythe), res.getString(R.string.ChooseSe9kitcheOalarm)));
        return serviceItemFooters;
    }
    /**
     * Builds a footer text for a service item.
     *
     * @param mainText the text of the footer
     * @param subText currently unused
     * @return A spannable string containing mainText.
     */
    Spannable generateServiceFooterText(String mainText, String subText) {
        // Wraps mainText with no spans added, so the footer is plain text.
        Spannable attributed = new SpannableString(mainText);
        return attributed;
    }



    /*-----------What you need section----------*/
    /**
     * Generates a model for the items in the What You Need section
     *
     * @return AccessoryTableModel for the What You Need view.
     */

    public AccessoryTableModel generateWhatYouNeedModel() {
        AccessoryTableModel model=new AccessoryTableModel();
        ArrayList<AccessoryGenericCellData> whatYouNeedItems = new ArrayList<>();
        // A fixed set of three items, independent of whatYouNeedList, so the ladder,
        // philipsScrewdriver and wifi cells always come first.
        ArrayList<AccessoryWhatYouNeedType> items= new ArrayList<>(Arrays.asList(
                AccessoryWhatYouNeedType.ladder,
                AccessoryWhatYouNeedType.philipsScrewdriver,
                AccessoryWhatYouNeedType.wifi));

        for (AccessoryWhatYouNeedType item :items)
        {
            whatYouNeedItems.add(new AccessoryGenericCellData(item));
        }

        // The default empty subtitle still passes this check. It adds a box cell holding just the
        // bold label, plus four more cells, eight in all; only a null subtitle keeps the count at
        // three.
        if (whatYouNeedSubTitle != null)
        {
            AccessoryGenericCellData inTheBoxItem = new AccessoryGenericCellData(AccessoryWhatYouNeedType.custom);

            // fromHtml renders the b tags as bold. The subtitle is concatenated into the HTML
            // unescaped, so any markup in it is parsed as well.
            inTheBoxItem.text = Html.fromHtml("<b>Included in box:</b> "
                    + whatYouNeedSubTitle);
            whatYouNeedItems.add(inTheBoxItem);
            AccessoryGenericCellData needCell1=new AccessoryGenericCellData(AccessoryWhatYouNeedType.custom);
            String need1=res.getString(R.string.ONBOARDING_WHAT_YOU_NEED_PRIME_1);
            needCell1.text=Html.fromHtml(need1);
            whatYouNeedItems.add(needCell1);
            AccessoryGenericCellData needCell2=new AccessoryGenericCellData(AccessoryWhatYouNeedType.custom);
            String need2=res.getString(R.string.ONBOARDING_WHAT_YOU_NEED_PRIME_2);

            needCell2.text=Html.fromHtml(need2);
            whatYouNeedItems.add(needCell2);
            AccessoryGenericCellData needCell3=new AccessoryGenericCellData(AccessoryWhatYouNeedType.custom);
            String need3=res.getString(R.string.ONBOARDING_WHAT_YOU_NEED_PRIME_3);
            needCell3.text=Html.fromHtml(need3);
            whatYouNeedItems.add(needCell3);
            AccessoryGenericCellData needCell4=new AccessoryGenericCellData(AccessoryWhatYouNeedType.custom);
            String need4=res.getString(R.string.ONBOARDING_WHAT_YOU_NEED_PRIME_4);
            needCell4.text=Html.fromHtml(need4);
            whatYouNeedItems.add(needCell4);
        }

        // whatYouNeedHeroImage is not set by the constructor, so it is 0 unless a product assigns
        // it.
        model.heroImage=whatYouNeedHeroImage;
        model.cellItems=whatYouNeedItems;
        return model;
    }

    /**
     * Wraps each installItems entry into an instruction model, keeping list order.
     */
    List<AccessoryInstructionItem> generateInstallInstructions() {

        List<AccessoryInstructionItem> instructionItems=new ArrayList<>();
        int count = 0;
        for (AccessoryInstructionItem.AccessoryInstructionType item :installItems)
        {
            AccessoryInstructionItem instruction = new AccessoryInstructionItem(item);
            // The first item keeps its default number, and later ones are numbered from 1; for
            // example, three types give unset, 1, 2.
            if (count > 0) {
                instruction.instructionNumber = count;
            }
            count++;

            instructionItems.add(instruction);
        }
        return instructionItems;
    }
    /**
     * Configures the class to support multiple "What you'll need rows".
     *
     * @return WhatYouNeedConfig model.
     */
    AccessoryWhatYouNeedConfig generateWhatYouNeedConfig()
    {

        // Builds a config from the row count and also stores it in the field, so the return value
        // and the field are the same object. A null whatYouNeedRowCount would throw on unboxing.
        whatYouNeedConfig = new AccessoryWhatYouNeedConfig(new AccessoryWhatYouNeedItemsPerRow(whatYouNeedRowCount.intValue()));
        return whatYouNeedConfig;
    }

    //subclass overrides

    public void updateModel(OneLinkAccessoryDataModel accessory){ /* to be overriden*/
        // Rebuilds the service items against the given accessory, still with no room name, and
        // replaces the footers; footer generation does not use the accessory.
        serviceItems=generateServiceItems(accessory,null);
        serviceItemFooters=generateServiceItemFooters(accessory);
    }
    /**
     * The base install-location, mount and plugin models carry only the default title and an empty
     * cell list.
     */
    public AccessoryTableModel generateAccessoryInstallLocationModel()
    {return new AccessoryTableModel();}     // Stub
    public AccessoryTableModel generateAccessoryMountInstructionModel()
    {return new AccessoryTableModel();}     // Stub

    public AccessoryTableModel generateAccessoryPluginInstructionModel()
    {return new AccessoryTableModel();}     // Stub

    /**
     * The base pairing model is likewise a default model.
     */
    public AccessoryTableModel generatePairingModel()
    {return new AccessoryTableModel();}

    /**
     * Builds the notification triggers screen from the notification fields, which products set.
     */
    AccessoryTableModel generateAccessoryNotificationInstructions() {
        AccessoryTableModel model=new AccessoryTableModel();
        // Replaces the default what-you-need title set by the AccessoryTableModel constructor.
        model.title=res.getString(R.string.NOTIFICATION_TRIGGERS);
        model.subTitle=notificationSubTitle;
        model.heroImage=notificationHeroImage;
        ArrayList<AccessoryGenericCellData> installLocations=new ArrayList<>();
        // Adds one cell per entry of notificationInstructionList, in order; the list is empty by
        // default, giving no rows.
        for (AccessoryWhatYouNeedType item:notificationInstructionList)
        {
            installLocations.add(new AccessoryGenericCellData(item));
        }
        model.cellItems=installLocations;
        return model;
    }
    /* Computed Properties - Optional */
    public List<OnboardingBaseOperation> generateProductConfigurationOperations(Map<String, Object> onboardingData){

        // Holds at most one operation, the room assignment; the room announcement below runs
        // directly and is never added. onboardingData must be non-null, because every lookup below
        // calls get on it.
        List<OnboardingBaseOperation> operations=new ArrayList<>();

        // Room Name configuration
        String roomName=(String) onboardingData.get(AccessoryOnboardingController.OnboardingDataKeys.roomName.toString());
        // A missing or null roomName only logs a message and skips the room operation. A
        // non-String value would already have failed the cast above with ClassCastException.
        if (roomName != null)
        {
            // The operation is created but not started. Its callback ignores the Error, so the
            // result of the room assignment is not observed here.
            operations.add(new SetAccessoryRoomOperation(accessory, roomName,
                    new SetAccessoryRoomOperation.SetAccessoryRoomOperationCallback() {
                        @Override
                        public void callback(Error error) {

                        }
                    }
                    ));
        }
        else
        {
            OnboardingManager.getInstance().genericMessage("Error: roomName is null in generateProductConfigurationOperations");
        }

        // Home name configuration
        String homeName=(String) onboardingData.get(AccessoryOnboardingController.OnboardingDataKeys.homeName.toString());
        // homeName is only logged and produces no operation.
        if (homeName != null)
        {
            OnboardingManager.getInstance().genericMessage("generateProductConfigurationOperations: home name configuration option: " + homeName);
            // TODO: Figure out how we setup home names for accessories.
        }




        /* Room announcement configuration through spoken read */

        RoomType roomType=(RoomType)onboardingData.get(AccessoryOnboardingController.OnboardingDataKeys.spokenRoomLocation.toString());
        // Perform the localized room announcement right away.
        if (spokenLocationSupported && roomType != null && accessory != null) {
            // Requires spokenLocationSupported, which is false by default, plus a room type and an
            // accessory. The callback discards any error.
            RoomAnnouncementOperation roomAnnouncement = new RoomAnnouncementOperation(accessory, roomType, new RoomAnnouncementOperation.RoomAnnouncementOperationCallback() {
                @Override
                public void callback(Error error) {

                }
            });

            // main() runs the announcement now, while the list is being built, rather than leaving
            // it to whoever runs the returned operations.
            roomAnnouncement.main();
        }

        // Returns an empty list when roomName is absent.
        return operations;
    }

    /**
     * Base products supply an empty setup model.
     */
    public AccessorySetupModel generateAccessorySetupModel(){
        return new AccessorySetupModel();

    }
    /**
     * No optional configuration actions by default.
     */
    public ArrayList<OLHActionItem> generateOptionalConfigurations() {
        return new ArrayList<>() ;
    }


}
