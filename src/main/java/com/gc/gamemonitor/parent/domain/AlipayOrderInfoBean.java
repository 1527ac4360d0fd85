/*
 * Holds the msg, obj and success flag of an Alipay order info reply.
 */
package com.gc.gamemonitor.parent.domain;

public class AlipayOrderInfoBean {

    public String msg;
    public String obj;
    public boolean success;
}
