/*
 * Holds one page of devices, like DeviceInfoList but without the public and user fields, plus the
 * previous and next links and the count. Each DeviceInfoBean is a non-static inner class.
 */
package com.gc.gamemonitor.parent.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceInfoList2 {
    public String previous;
    public String next;
    public ArrayList<DeviceInfoBean> results;
    public int count;

    public class DeviceInfoBean implements Serializable {
        public boolean online;
        public long id;
        public String ip;
        public String productname;
        public String device_name;
        public boolean is_pass;

        /**
         * Display state for this device's control row; it starts false for every new bean.
         */
        public boolean isControlItemDisplay = false;
    }
}
