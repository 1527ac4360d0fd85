package com.gc.gamemonitor.parent.domain;

/**
 * Holds a router welcome reply's code, message and nested data action.
 */
public class RouterWelcomeBean {

    public int code;
    public String message;

    public Data data;

    public class Data {
        public String action;
    }
}
