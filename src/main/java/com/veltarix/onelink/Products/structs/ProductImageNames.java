/*
 * Holds a single Integer, chooseProduct, whose initializer value is replaced by the constructor
 * argument.
 */
package com.veltarix.onelink.Products.structs;

public class ProductImageNames {
    public Integer chooseProduct = 0;

    public ProductImageNames(Integer _chooseProduct) {
        this.chooseProduct = _chooseProduct;
    }
}
