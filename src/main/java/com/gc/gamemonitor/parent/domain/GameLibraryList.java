/*
 * Holds one page of the game library along with the previous and next page links and the count.
 * Each GameInfoBean has an id, name, type and logo path.
 */
package com.gc.gamemonitor.parent.domain;

import java.util.ArrayList;

public class GameLibraryList {

    public String previous;
    public String next;
    public int count;
    public ArrayList<GameInfoBean> results;

    public class GameInfoBean {
        public long id;
        public String name;
        public String game_type;
        public String logo_path;
    }
}
