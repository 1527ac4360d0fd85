/*
 * Holds the code and msg status fields returned when a time shop request is agreed.
 */
package com.gc.gamemonitor.parent.domain;

public class AgreeTimeShopAskResult {

    public int code;
    public String msg;
}
