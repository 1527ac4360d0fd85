/*
 * Holds a family member list with code and msg. Each UserInfo can link a View by its id through
 * one static map shared by every UserList instance.
 */
package com.gc.gamemonitor.parent.domain;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class UserList {

    /**
     * The map is static and keyed by user id, so users with equal ids in different lists share one
     * view entry, and stored views stay referenced until replaced.
     */
    public static HashMap<Long, View> relatedViewMap = new HashMap<Long, View>();

    public int code;
    public ArrayList<UserInfo> family;
    public String msg;

    public class UserInfo {
        public long id;
        public String name;
        public int identity;
        public String role;
        public boolean isAdded;

        public View getRelatedView() {
            // Returns null when no view has been stored for this id.
            return relatedViewMap.get(id);
        }

        public void setRelatedView(View view) {
            // A later call for the same id replaces the earlier view.
            relatedViewMap.put(id, view);
        }
    }
}
