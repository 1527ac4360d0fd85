/*
 * Holds the is_deal and agreed flags after marking a message read.
 */
package com.gc.gamemonitor.parent.domain;

public class SetMsgReadedResult {

    public boolean is_deal;
    public boolean agreed;
}
