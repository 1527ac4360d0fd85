/*
 * Holds the code, router id and msg of a router info lookup.
 */
package com.gc.gamemonitor.parent.domain;

public class GetRouterInfoResult {

    public int code;
    public long id;
    public String msg;
}
