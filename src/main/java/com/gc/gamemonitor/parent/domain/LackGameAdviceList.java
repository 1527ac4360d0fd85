/*
 * Holds one page of missing-game advice entries along with the previous and next page links and
 * the count. Each entry names the game, company, URL, image, reply and creation time.
 */
package com.gc.gamemonitor.parent.domain;

import java.util.ArrayList;

public class LackGameAdviceList {

    public String previous;
    public String next;
    public int count;
    public ArrayList<AdviceInfo> results;

    public class AdviceInfo {
        public String company;
        public String reply;
        public String url;
        public String game_name;
        public long id;
        public String game_image;
        public String created_time;
    }
}
