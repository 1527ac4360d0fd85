/*
 * Holds a VIP product's id, product id, name, price and description.
 */
package com.gc.gamemonitor.parent.domain;

public class VipProductInfoBean {

    public long id;
    public String productId;
    public String productName;
    public double productPrice;
    public String productDesc;
}
