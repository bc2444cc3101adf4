/*
 * Lists the JSON value kinds that OneLinkCharacteristicMapping.getAnyValue converts stored text
 * into.
 */
package com.veltarix.onelink.core.models;

/**
 * How a characteristic value is carried in JSON (the shadow document): as a boolean, a float, an
 * integer, plain text or upper-case hex text.
 */
public enum OneLinkCharacteristicJSONDataType {
    cBool,
    cFloat,
    cInt,
    cString,
    cHexString
}
