/*
 * Holds a package-visible list of string-keyed maps; no methods.
 */
package com.veltarix.onelink.core.helpers;

import java.util.List;
import java.util.Map;

public class DecoderDictionary {
    List<Map<String, Object>> items;
}
