/*
 * Holds one row of level robot settings, with each field bound to a lettered column through
 * @Column.
 */
package com.misalix.stickboy.newworld.robot;

import com.smilerlee.util.lcsv.Column;

@Deprecated
public class LevelRobotData
{
    @Column(name = "A")
    int minimal_interval;
    @Column(name = "B")
    int time;
    @Column(name = "C")
    int[] stars;
    @Column(name = "D")
    String buf_list;
    @Column(name = "E")
    int[] slots;

    public String getAvailableBufList()
    {
        return buf_list;
    }
}
