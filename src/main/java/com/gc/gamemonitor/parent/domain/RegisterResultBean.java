/*
 * Holds the registered username and a nested parent profile with phone and admin flag.
 */
package com.gc.gamemonitor.parent.domain;

public class RegisterResultBean {

    public String username;
    public Parentprofile parentprofile;

    public class Parentprofile {
        public String phone;
        public boolean is_admin;
    }
}
