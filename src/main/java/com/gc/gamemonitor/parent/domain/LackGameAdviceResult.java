/*
 * Holds the game name, URL, company and image sent back for missing-game advice.
 */
package com.gc.gamemonitor.parent.domain;

public class LackGameAdviceResult {

    public String game_name;
    public String url;
    public String company;
    public String game_image;
}
