/*
 * Holds a toggled time slot's id and its new on state.
 */
package com.gc.gamemonitor.parent.domain;

public class ToggleTimeslotResult {

    public long id;
    public boolean on;
}
