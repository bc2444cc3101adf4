package com.veltarix.onelink.Managers.enums;

/**
 * Specifies the various types of requests that can be made to the UserTable in the API
 *
 */

public enum UserTableRequest {
    /**
     * Each constant names one kind of user table request.
     */
    get,
    update,
    addId,
    removeId,
    addLegacyId,
    removeLegacyId,
    addSub,
    removeSub

}
