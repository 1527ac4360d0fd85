/*
 * Holds one page of devices along with the previous and next page links and the total count. Each
 * DeviceInfoBean holds the device's state and owner, and Gson's SerializedName annotation maps its
 * reserved-word key. Because DeviceInfoBean is a non-static inner class, each instance is tied to
 * an enclosing DeviceInfoList.
 */
package com.gc.gamemonitor.parent.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceInfoList {

    public String previous;
    public String next;
    public ArrayList<DeviceInfoBean> results;
    public int count;

    public class DeviceInfoBean implements Serializable {
        /**
         * The JSON key "public" is a Java keyword, so Gson stores it in _public instead.
         */
        @SerializedName("public")
        public boolean _public;
        public boolean online;
        public long id;
        public String ip;
        public String productname;
        public String device_name;
        public long user;
        public boolean is_pass;

        /**
         * Display state for this device's control row; it starts false for every new bean.
         */
        public boolean isControlItemDisplay = false;
    }
}
