/*
 * Holds the code and msg status fields returned for banning a normal parent.
 */
package com.gc.gamemonitor.parent.domain;

public class BannedNormalParentResult {

    public int code;
    public String msg;
}
