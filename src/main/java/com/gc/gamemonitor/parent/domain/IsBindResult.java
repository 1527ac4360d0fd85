/*
 * Holds a bind check's code, role, then and msg fields.
 */
package com.gc.gamemonitor.parent.domain;

public class IsBindResult {

    public int code;
    public String role;
    public String then;
    public String msg;

}
