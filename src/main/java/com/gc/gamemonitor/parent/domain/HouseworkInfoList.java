/*
 * Holds one page of housework entries along with the previous and next page links and the count.
 * Each entry records its group type, name, creator, child name, join date and earned time.
 */
package com.gc.gamemonitor.parent.domain;

import java.util.ArrayList;

public class HouseworkInfoList {

    public String previous;
    public String next;
    public int count;
    public ArrayList<HouseworkInfoBean> results;

    public class HouseworkInfoBean {

        public long id;
        public String group_type;
        public String name;
        public long creator;
        public String child_name;
        public String date_joined;
        public int earn_time;

    }
}
