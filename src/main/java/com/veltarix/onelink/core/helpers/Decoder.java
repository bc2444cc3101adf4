package com.veltarix.onelink.core.helpers;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Wraps either a dictionary, an array, a value or an error, and depth counts the levels descended
 * from the root.
 */
public class Decoder {
    Error notAnArrayError = new Error("data is not array like");
    Error notADictionaryError = new Error("data is not dictionary like");
    List<Object> rawArray;
    private Map<String, Object> rawDictionary;
    private Object value;
    private Error error;
    int depth = 0;  // specifies the number of increments from initial object 

    public Decoder() {}

    public Decoder(Map<String, Object> dictionary){
        this(dictionary, 0);
    }

    public Decoder(Map<String, Object> dictionary, int i) {
        rawDictionary = dictionary;
        depth = i;
    }

    public Decoder(List<Object> array, int i) {
        rawArray = array;
        depth = i;
    }

    private Decoder(Error error){
        this(error, 0);
    }

    private Decoder(Error error, int i) {
        depth = i;
        this.error = error;
    }

    /**
     * The list argument is not stored; the decoder starts with an empty dictionary.
     */
    public Decoder(List<Map<String,Object>> list) {
        rawDictionary = new HashMap<>();
        depth = 0;
    }

    public Decoder(Object data, boolean dataIsValue, int depth) {
        this.depth = depth;

        // The value is stored only when dataIsValue is true.
        if (dataIsValue) {
            this.value = data;
        }
    }

    public DecoderArray arr() {
        if (rawArray != null) {

        }
        return null;
    }

    public DecoderDictionary dict() {
        if (rawDictionary != null) {

        }
        return null;
    }

    public Object val() { return this.value; }

    public Error err() { return this.error; }

    public List<Object> initialArr() {
        return rawArray;
    }

    public Map<String, Object> initialDict() {
        return rawDictionary;
    }


    private Error indexOutRangeError(int index) {
        return new Error(String.format(Locale.getDefault(),"index %d of range of array at depth %d", index, depth));
    }

    private Error keyNotPresentError(String key) {
        return new Error(String.format(Locale.getDefault(),"key '%s' not present in dictionary at depth %d", key, depth));
    }

    ///
    /// Returns a decoder wrapping an error if the receiver already holds an error, its wrapped data
    /// is not an array, or `index` is out of range; otherwise returns null.
    ///
    /// - Parameter index: Index into the wrapped array.
    ///
    public Decoder init(int index) {
        if (error != null) {
            return new Decoder(error);
        }
        else if (rawArray != null) {
            // Only an upper bound is checked, and the error decoder is one level deeper.
            if((index >= rawArray.size())){
                return new Decoder(indexOutRangeError(index), depth+1);
            } else {
                return null;
            }
        }
        else {
           return new Decoder(notAnArrayError);
        }
    }


    ///
    /// Returns the decoder for the first dotpath in `keys` that resolves, or a decoder wrapping
    /// a key-not-present error if none does.
    ///
    /// - Parameter keys: Sequence of expected dotpaths in the wrapped dictionary.
    ///
    public Decoder init(List<String> keys) {
        for (String key : keys) {
            Decoder fragment = decoderForDotpath(key);
            if (fragment != null) {
                return fragment;
            }
        }
        // The error message lists all the tried keys joined with commas.
        return new Decoder(this.keyNotPresentError(TextUtils.join(",",keys)), depth+1);
    }

    private Decoder decoderForDotpath(String dotpath){
        // The dotpath is split on literal dots, so "a.b" walks key a and then key b.
        String[] keys = dotpath.split("\\.");
        Decoder fragment = this;

        for (String key : keys) {
            // Once a step yields null, the remaining keys are skipped and null is returned.
            if (fragment != null) {
                fragment = fragment.decoderForKey(key);
            }
        }
        return fragment;
    }

    private Decoder decoderForKey(String key) {
       if (this.rawDictionary != null){
           this.rawDictionary.get(key);
       }
        return null;
    }

}
