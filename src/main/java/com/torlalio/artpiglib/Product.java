package com.torlalio.artpiglib;

/**
 * A product whose price the engine asked for, and the name of the engine variable that receives
 * the price.
 */
public class Product {
    private String product;
    private String value;

    public Product(String product, String value) {
        this.product = product;
        this.value = value;
    }

    public String getProduct() {
        return product;
    }

    public String getValue() {
        return value;
    }
}
