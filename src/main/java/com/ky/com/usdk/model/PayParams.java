/*
 * Holds the game's order data, which the adapter's pay receives alongside the SDK's own order
 * JSON. The price is a double in yuan, so a channel must convert it itself, for example into
 * cents.
 */
package com.ky.com.usdk.model;

/**
 * The game's side of an order: what is bought, its price in yuan, and the game's own extension.
 */
public class PayParams {

    private String productName;
    private double price;
    private String extension;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
