/*
 * An empty model with only a no-argument constructor, holding no state.
 */
package com.veltarix.onelink.core.models;

/**
 * Placeholder model an accessory keeps for data that has no local or cloud source yet. It holds
 * nothing today.
 */
public class OneLinkAccessoryStubModel {

    public OneLinkAccessoryStubModel() {
    }
}
