/*
 * Holds one row of kung-fu level data and a fixed table of speed functions for each level. Each of
 * the five instance fields carries a column letter, A to E, through the lcsv Column annotation, so
 * a table loader fills them rather than a constructor; only the enemy order and buff list have
 * getters here. The speed table is static and looked up by level number through getMathAt, so it
 * does not depend on any loaded row.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.misalix.trigger.Starter2;
import com.smilerlee.util.lcsv.Column;

/**
 * The deprecation marker only makes the compiler warn where this type is used; loading the fields
 * and looking up speed rows behave as usual.
 */
@Deprecated
public class LevelKongFuData {
    /**
     * Column A is kept as raw text and handed back unparsed by getEnemyOrder, so any splitting
     * into enemies happens in the caller.
     */
    @Column(name = "A")
    String enemy_order;
    @Column(name = "B")
    int minimal_interval;
    /**
     * Columns C and E are read as int arrays, while columns A and D stay as plain strings.
     */
    @Column(name = "C")
    int[] stars;
    @Column(name = "D")
    String buf_list;
    @Column(name = "E")
    int[] slots;

    // 每关一组速度函数
    private static final Starter2.MathFunc[][] mathFuncs = {
            {
                    new Starter2.ConstSpeed(0.6f, 45),
                    new Starter2.PowerSpeed(-1, 1, 1, 1.1f, 1, 2)
            },
            {
                    new Starter2.ConstSpeed(1.5f, 10),
                    new Starter2.ConstSpeed(2, 15),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 25),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2)
            },
            {
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 1)
            },
            {
                    new Starter2.ConstSpeed(1.5f, 15),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 25),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2)
            },
            {
                    new Starter2.ConstSpeed(2, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 25),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 3)
            },
            {
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)
            },
            {
                    new Starter2.ConstSpeed(2, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 5),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)
            },
            {
                    new Starter2.ConstSpeed(2, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 5),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)
            },
            {
                    new Starter2.ConstSpeed(2, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 5),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)
            },
            {
                    new Starter2.ConstSpeed(2, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 5),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)
            },
            {
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)
            },
            {
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 3)
            },
            {
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 35),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 3)
            },
            {
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 35),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 3)
            },
            {
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 35),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.PowerSpeed(-1, 1, 1.2f, 1, 1, 3)
            }
    };

    /**
     * Returns one row of the static table, which has 15 rows for indices 0 to 14. Each row is a
     * run of ConstSpeed steps closed by one PowerSpeed, from 1 function (indices 2 and 5) up to 9
     * (indices 6 to 9, which are identical). Rows 12 and 13 match, and row 14 differs from them
     * only in the third PowerSpeed argument. A level outside 0..14 throws
     * ArrayIndexOutOfBoundsException rather than clamping. The returned array is the shared static
     * row itself, so writing into it changes that level's speeds for every later caller.
     */
    public static Starter2.MathFunc[] getMathAt(int level) {
        return mathFuncs[level];
    }

    /**
     * Returns the column D text as stored; it stays null when the loader never set it, since the
     * field has no default.
     */
    public String getAvailableBufList() {
        return buf_list;
    }

    /**
     * Returns the column A text as stored; like the buff list, it is null if the loader never
     * filled the field.
     */
    public String getEnemyOrder() {
        return enemy_order;
    }
}
