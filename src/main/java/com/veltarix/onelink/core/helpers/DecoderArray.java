/*
 * Holds an untyped item list in a package-visible field; no methods.
 */
package com.veltarix.onelink.core.helpers;

import java.util.List;

public class DecoderArray {
    List<Object> items;
}
