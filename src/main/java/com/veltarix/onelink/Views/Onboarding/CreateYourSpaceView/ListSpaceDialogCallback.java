/*
 * Receives the picker's choice: a home or room name, or a room location.
 */
package com.veltarix.onelink.Views.Onboarding.CreateYourSpaceView;

import com.veltarix.onelink.core.models.RoomType;

public interface ListSpaceDialogCallback {
  void reloadData(String roomName);
  void reloadData(RoomType spokenRoomLocation);
}
