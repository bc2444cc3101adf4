// Stand-in for the Cling UPnP library: the audio channels of the RenderingControl service.
package org.teleal.cling.support.model;

/**
 * Cling defines many more channels than these three.
 */
public enum Channel {
    Master,
    LF,
    RF
}
