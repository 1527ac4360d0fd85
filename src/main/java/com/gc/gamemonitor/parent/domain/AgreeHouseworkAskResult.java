/*
 * Holds the code and msg status fields returned when a housework request is agreed.
 */
package com.gc.gamemonitor.parent.domain;

public class AgreeHouseworkAskResult {

    public int code;
    public String msg;
}
