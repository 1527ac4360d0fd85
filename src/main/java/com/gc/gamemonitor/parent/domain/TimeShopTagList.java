/*
 * Holds one page of time shop tags along with the previous and next page links and the count. Each
 * tag has an id, name and avatar.
 */
package com.gc.gamemonitor.parent.domain;

import java.util.ArrayList;

public class TimeShopTagList {
    public String previous;
    public String next;
    public int count;
    public ArrayList<TimeShopTagInfo> results;
    public class TimeShopTagInfo {
        public long id;
        public String name;
        public String avatar;
    }
}
