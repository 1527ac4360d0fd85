/*
 * Holds the code, msg and the list of apps currently running. Each RunningAppInfo carries the game
 * id, name, logo path and type.
 */
package com.gc.gamemonitor.parent.domain;

import java.util.ArrayList;

public class RunningAppList {

    public int code;
    public String msg;
    public ArrayList<RunningAppInfo> play_list;

    public class RunningAppInfo {
        public long game_id;
        public String game;
        public String logo_path;
        public String game_type;
    }
}
