/*
 * Holds the code and msg status fields returned when a time bank request is agreed.
 */
package com.gc.gamemonitor.parent.domain;

public class AgreeTimeBankAskResult {

    public int code;
    public String msg;
}
