/*
 * Keeps an in-memory model of one home, built from a DBHome storage record, holding its name, room
 * models and accessory models. updateHomeData copies fields from storage, adds models for new
 * stored accessories, refreshes the room name of existing ones and drops models whose accessory is
 * gone. It then calls updateRooms to do the same for rooms. Lookups by identifier, rid and serial
 * number scan the accessory list. The save and load helpers store values in the Keychain under a
 * key made from the home's uniqueIdentifier plus a suffix.
 */
package com.veltarix.onelink.core.models;

import android.util.Base64;

import com.veltarix.onelink.Helpers.DB.DBAccessory;
import com.veltarix.onelink.Helpers.DB.DBHome;
import com.veltarix.onelink.Helpers.DB.DBRoom;
import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.core.helpers.Keychain;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OneLinkHomeDataModel {
    public String name;
    public List<OneLinkRoomDataModel> rooms;
    public List<OneLinkAccessoryDataModel> accessories;
    public DBHome dataStorageRef;
    /**
     * Stays "0" until updateHomeData copies the stored identifier. Keychain keys built before that
     * start with "0".
     */
    public String uniqueIdentifier = "0";
    boolean primaryHome = false;
    public boolean isAdministrator;
    /**
     * Set to localStorage by the constructor. addRoomWith and updateRooms act only at that value,
     * and each newly created accessory model is tagged with it.
     */
    public OneLinkDataModel.OneLinkDataType currentDataPriority;

    // Holds current accessory being managed.
    public OneLinkAccessoryDataModel currentAccessory;
    // Delegate protocol for home-related updates.
    public OneLinkHomeDataModelDelegate homeDataModelDelegate;

    /**
     * Leaves dataStorageRef null, so updateHomeData() does nothing until a DBHome has been
     * supplied.
     */
    OneLinkHomeDataModel(){
        currentDataPriority = OneLinkDataModel.OneLinkDataType.localStorage;
        rooms = new LinkedList<>();
        // updated from the cloud list's thread while the home screen reads it
        accessories = new java.util.concurrent.CopyOnWriteArrayList<>();
    }
    public OneLinkHomeDataModel(DBHome homeKitHome){
        this();
        updateHomeData(homeKitHome);
    }

    /**
     * Returns true at the first accessory whose overall issue state is not normal; an empty list
     * gives false.
     */
    boolean homeHasIssue(){
        for(OneLinkAccessoryDataModel accessory : accessories){
            if(accessory.viewModel.status.overallIssueState() != AccessoryIssueState.normal){
                return true;
            }
        }
        return false;
    }

    /**
     * Sets currentAccessory to null when no accessory matches, replacing any earlier selection.
     */
    public void setCurrentAccessory(String identifier) {
        currentAccessory = accessoryWithIdentifier(identifier);
    }

    public void updateHomeData(){
        updateHomeData(null);
    }
    /**
     * A null argument reuses the stored dataStorageRef. If none was ever set, the method returns
     * before touching accessories or rooms.
     */
    public void updateHomeData(DBHome home){
        // MARK: - Update home data.
        if(home != null){
            dataStorageRef = home;
        }else{
            if(dataStorageRef == null){ return; }
        }
        if(dataStorageRef != null){
            name = dataStorageRef.name;
            primaryHome = dataStorageRef.isPrimary;
            uniqueIdentifier = dataStorageRef.uniqueIdentifier;

            // Matching uses exact identifier equality. A new stored accessory is wrapped in a
            // model and the manager delegate is notified once per added model; an existing one
            // only has its room name refreshed on the first match.
            List<DBAccessory> accessoriesFromDB = dataStorageRef.getAccessories();
            for(DBAccessory accessory : accessoriesFromDB) {
                List<OneLinkAccessoryDataModel> filteredAccessories = new ArrayList<>();
                for (OneLinkAccessoryDataModel a : accessories){
                    if (a.mIdentifier.equals(accessory.uniqueIdentifier)){
                        filteredAccessories.add(a);
                    }
                }

                if(filteredAccessories.size() == 0 ){
                    OneLinkAccessoryDataModel dataAccessory = new OneLinkAccessoryDataModel(accessory);
                    dataAccessory.dataTypes.add(currentDataPriority);
                    accessories.add(dataAccessory);
                    if(OneLinkDataManager.getInstance().managerDelegate != null ){
                        OneLinkDataManager.getInstance().managerDelegate.dataManagerUpdate();
                    }
                }else{
                    OneLinkAccessoryDataModel modelAccessory = filteredAccessories.get(0);
                    modelAccessory.updateRoomName();
                }
            }

            // Remove accessories that are no longer present in storage.
            try{
                // The loop walks a copy, so every stale accessory is removed in one update.
                for (OneLinkAccessoryDataModel a: new ArrayList<>(accessories)) {
                    String identifier = a.mIdentifier;
                    boolean contains = false;
                    for (DBAccessory d: accessoriesFromDB){
                        if(d.uniqueIdentifier.equals(identifier)){
                            contains = true;
                            break;
                        }
                    }
                    // A model whose identifier is missing from storage is removed at the first
                    // index with that identifier. Because the outer loop visits every entry of the
                    // copy, duplicate models with that identifier are each removed.
                    if(!contains){
                        // Search through and delete.
                        int indexOfObjectToRemove = -1;
                        for(int i = 0; i < accessories.size(); i++){
                            if(accessories.get(i).mIdentifier.equals(identifier)){
                                indexOfObjectToRemove = i;
                                break;
                            }
                        }
                        if(indexOfObjectToRemove > -1){
                            accessories.remove(indexOfObjectToRemove);
                        }
                    }
                }

            }catch (java.util.ConcurrentModificationException cme){

                // The exception is only reported through genericMessage; the room update below
                // still runs.
                OnboardingManager.getInstance().genericMessage("Caught ConcurrentModificationException " + cme.getLocalizedMessage());
            }
        }

        // MARK: - Update room data.

        try{
            // dataStorageRef is non-null here, because the null case returned early above;
            // updateRooms relies on that.
            updateRooms();
        }
        catch (java.util.ConcurrentModificationException cme){
            OnboardingManager.getInstance().genericMessage("Caught ConcurrentModificationException " + cme.getLocalizedMessage());
        }
    }

    public void sortAccessoriesByNotificationType(){
        // don't need to sort
    }

    // MARK: - Add/remove/assign rooms.
    public void addRoomWith(String named, OneLinkAccessoryDataModel.OneLinkAccessoryDataCallback completion){
        // do not add two default rooms..
        if(currentDataPriority == OneLinkDataModel.OneLinkDataType.localStorage) {
            // A room named "Default Room" is never stored; the completion gets (null, null)
            // instead. The completion is not called when dataStorageRef is null, when the stored
            // room is already in the list, or when the priority is not localStorage.
            if (!named.equals("Default Room")) {
                if(dataStorageRef != null) {
                    DBRoom room = dataStorageRef.addRoom(named);
                    boolean contains = false;
                    for(OneLinkRoomDataModel r : rooms){
                        if (r.identifier.equals(room.uniqueIdentifier)){
                            contains = true;
                            break;
                        }
                    }
                    if(!contains) {
                        OneLinkRoomDataModel roomModel = new OneLinkRoomDataModel(room);
                        rooms.add(roomModel);
                        if (completion != null) {
                            completion.callback(roomModel, null);
                        }
                    }
                }
            } else {
                if(completion != null){
                    completion.callback(null, null);
                }
            }

        }
    }
    void removeRoomWith(String named){

    }
    void assignAccessory(OneLinkAccessoryDataModel accessory, OneLinkRoomDataModel room){

    }

    /**
     * Removes the accessory from storage first, then drops the model from the list using indexOf.
     * Nothing happens when dataStorageRef is null.
     */
    public void removeAccessory(OneLinkAccessoryDataModel accessory) {
        if(dataStorageRef != null){
            dataStorageRef.removeAccessory(accessory.dataStorageRef);
            int index = accessories.indexOf(accessory);
            if(index >= 0) {
                accessories.remove(index);
            }
        }
    }

    /**
     * Unlike the exact match used while syncing, this lookup ignores case. It returns the first
     * match or null.
     */
    public OneLinkAccessoryDataModel accessoryWithIdentifier(String identifier){
        // Search for the accessory with the given identifier.
        for(OneLinkAccessoryDataModel model : accessories){
            if(model.mIdentifier.equalsIgnoreCase(identifier)){
                return model;
            }
        }
        return null;
    }

    /**
     * Accessories with no stored rid are skipped. The rid is read from the Keychain twice per
     * accessory, and the comparison ignores case.
     */
    public OneLinkAccessoryDataModel accessoryWithRid(String rid) {
        for(OneLinkAccessoryDataModel model : accessories){
            if(model.loadStringValue(KeychainStringSuffixMapping.rid) != null
                    && model.loadStringValue(KeychainStringSuffixMapping.rid).equalsIgnoreCase(rid)){
                return model;
            }
        }
        return null;
    }

    /**
     * Compares the serial number stored in the Keychain, ignoring case. Accessories without one
     * are skipped.
     */
    public OneLinkAccessoryDataModel accessoryWithSerialNumber(String serialNumber) {
        for(OneLinkAccessoryDataModel model : accessories){
            String accessorySN = model.loadStringValue(KeychainStringSuffixMapping.serialNumber);
            if(accessorySN != null && accessorySN.equalsIgnoreCase(serialNumber)){
                return model;
            }
        }
        return null;
    }

    /**
     * Requires a non-null dataStorageRef and reads getRooms twice, once to add or refresh rooms
     * and once to remove them.
     */
    void updateRooms(){
        // Add new rooms from source.
        if(currentDataPriority == OneLinkDataModel.OneLinkDataType.localStorage) {
            for (DBRoom room : dataStorageRef.getRooms()) {
                List<OneLinkRoomDataModel> filteredRooms = new ArrayList<>();
                for(OneLinkRoomDataModel r: rooms){
                    if(r.identifier.equals(room.uniqueIdentifier)){
                        filteredRooms.add(r);
                    }
                }
                if (filteredRooms.size() > 0 && filteredRooms.get(0) != null) {
                    filteredRooms.get(0).updateValues();
                }else{
                    OneLinkRoomDataModel roomModel = new OneLinkRoomDataModel(room);
                    rooms.add(roomModel);
                }
            }

            // Remove left over, unowned rooms (walking a copy, as rooms are removed).
            for(OneLinkRoomDataModel room : new ArrayList<>(rooms)){
                List<DBRoom> filteredRooms = new ArrayList<>();
                for(DBRoom r: dataStorageRef.getRooms()){
                    if(r.uniqueIdentifier.equals(room.identifier)){
                        filteredRooms.add(r);
                    }
                }
                if (filteredRooms.size() == 0 ){
                    // Unlike accessory removal, this search has no break, so it keeps the last
                    // index whose identifier matches.
                    int indexToRemoveRoom = -1;
                    for(int i = 0; i < rooms.size(); i++){
                        if(rooms.get(i).identifier.equals(room.identifier)){
                            indexToRemoveRoom = i;
                        }
                    }
                    if(indexToRemoveRoom > -1){
                        rooms.remove(indexToRemoveRoom);
                    }
                }
            }
        }
    }

    public String displayHomeName(){
        return name;
    }

    /**
     * Builds the Keychain key by appending mapping.toString() to uniqueIdentifier, so "abc" with
     * suffix "X" gives "abcX". The value is stored Base64-encoded. An empty array saves nothing
     * but still reports success; a save failure reports an Error and returns, so the success
     * callback is not also called.
     */
    public void saveDataValue(KeychainStringSuffixMapping mapping, byte[] value, OneLinkAccessoryDataModel.OneLinkAccessoryDataCallback completionHandler){
        String fullUUIDString = uniqueIdentifier + (mapping.toString());

        if(value.length > 0) {
            try {
                Keychain.getInstance().save(fullUUIDString, Base64.encodeToString(value, Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
                if (completionHandler != null) {
                    completionHandler.callback(null, new Error(e));
                }
                return;
            }
        }
        if (completionHandler != null) {
            completionHandler.callback(null, null);
        }
    }

    /**
     * Any exception while loading or decoding is printed and the method returns null, so callers
     * must check for null.
     */
    public byte[] loadDataValue(KeychainStringSuffixMapping mapping){
        String fullUUIDString = uniqueIdentifier + (mapping.toString());
        byte[] bytes = null;
        try{
            bytes =  Base64.decode(Keychain.getInstance().loadString(fullUUIDString), Base64.DEFAULT);
        }catch (Exception e){
            e.printStackTrace();
        }

        return bytes;
    }

    /**
     * Returns the stored text as is, which is Base64 for values written by saveDataValue.
     */
    public String loadStringValue(KeychainStringSuffixMapping mapping){
        String fullUUIDString = uniqueIdentifier + (mapping.toString());
        return Keychain.getInstance().loadString(fullUUIDString);
    }

    public interface OneLinkHomeDataModelDelegate {
        void home(Object data, OneLinkAccessoryDataModel accessory);
    }

}
