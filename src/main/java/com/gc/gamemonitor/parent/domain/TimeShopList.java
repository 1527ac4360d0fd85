/*
 * Holds one page of time shop items along with the previous and next page links and the count.
 * Each TimeShopInfo is Serializable and carries the cost, creator, tag id, tag name and icon.
 */
package com.gc.gamemonitor.parent.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class TimeShopList {

    public String previous;
    public String next;
    public ArrayList<TimeShopInfo> results;
    public int count;

    public class TimeShopInfo implements Serializable {
        public long id;
        public String name;
        public int cost;
        public long creator;
        public long tag;
        public String tagName;
        public String tagIcon;

        /**
         * Display state for this item's control row; it starts false.
         */
        public boolean isControlItemDisplay = false;
    }
}
