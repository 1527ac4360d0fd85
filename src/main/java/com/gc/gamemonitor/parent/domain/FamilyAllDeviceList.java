/*
 * Holds one page of family data in which each Result pairs a list of users with a list of their
 * devices. The outer class and all three inner classes implement Serializable, so a whole page can
 * be passed as one Serializable object. Inner classes are non-static, so each instance refers to
 * its enclosing list.
 */
package com.gc.gamemonitor.parent.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FamilyAllDeviceList implements Serializable {

    public String previous;
    public String next;
    public int count;
    public ArrayList<Result> results;

    public class Result implements Serializable {
        /**
         * user is a list, so a Result may carry several users or none next to its devices.
         */
        public ArrayList<UserInfo> user;
        public ArrayList<DeviceInfo> device_list;
    }

    public class UserInfo implements Serializable {
        public long id;
        public String username;
        public String role;
        public String avatar_url;
        public int time;
        /**
         * These two counters and the display flag below start at zero or false and are not part of
         * the reply fields.
         */
        public int totalDeviceCount = 0;
        public int blockDeviceCount = 0;

        public boolean isControlItemDisplay = false;
    }

    public class DeviceInfo implements Serializable {
        public long id;
        public String productname;
        public long user;
        public boolean is_pass;
        /**
         * The JSON key "public" is a Java keyword, so Gson stores it in _public instead.
         */
        @SerializedName("public")
        public boolean _public;
        public boolean online;
        public String device_name;
        public String ip;

        /**
         * Display state for this device's control row; it starts false for every new device.
         */
        public boolean isControlItemDisplay = false;
    }
}
