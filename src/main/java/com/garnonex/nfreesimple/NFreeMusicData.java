/*
 * Holds one registered song's ids, title, singer, play time in seconds and per-service track ids.
 */
package com.garnonex.nfreesimple;

public class NFreeMusicData {
    public int songNumber;
    public int songID;
    public String title; // 이름
    public String singer; // 가수
    public int playTime;
    public String melonID;
    public String bugsID;
    public String genieID;
}
