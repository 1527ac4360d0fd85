/*
 * Holds a router product's id, name, image, price, description and two shop URLs.
 */
package com.gc.gamemonitor.parent.domain;

public class RouterShopUrlBean {

    public long id;
    public String jdUrl;
    public String alUrl;
    public String productName;
    public String productImg;
    public double productPrice;
    public String productDesc;
}
