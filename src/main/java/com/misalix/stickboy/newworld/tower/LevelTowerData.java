/*
 * Holds one row of tower-level data, whose five fields are bound to lettered columns A to E
 * through the `Column` annotation. The getters in this class return only the enemy order and the
 * buff list. The class also owns a static table of `Starter2` speed-function sequences shared by
 * all instances, read by row index through `getMathAt`.
 */
package com.misalix.stickboy.newworld.tower;

import com.misalix.trigger.Starter2;
import com.smilerlee.util.lcsv.Column;

@Deprecated
public class LevelTowerData {
    /**
     * Column A, text returned as-is by `getEnemyOrder`.
     */
    @Column(name = "A")
    String enemy_order;

    @Column(name = "B")
    int minimal_interval;

    @Column(name = "C")
    int[] stars;

    /**
     * Column D, text returned as-is by `getAvailableBufList`.
     */
    @Column(name = "D")
    String buf_list;

    @Column(name = "E")
    int[] slots;

    /**
     * Holds fifteen rows, indexed 0 to 14. Each row is a sequence of `ConstSpeed` entries, often
     * alternating with entries whose first argument is 0, and it always ends with exactly one
     * `PowerSpeed` entry. Rows 2 and 5 contain only that `PowerSpeed`. Rows 6 to 9 are identical,
     * as are rows 12 and 13. Row 14 differs from them only in the third `PowerSpeed` argument.
     */
    private final static Starter2.MathFunc[][] mathFuncs = {
            {new Starter2.ConstSpeed(0.6f, 45), new Starter2.PowerSpeed(-1, 1, 1f, 1.1f, 1f, 2)},
            {new Starter2.ConstSpeed(1.5f, 10), new Starter2.ConstSpeed(2, 15), new Starter2.ConstSpeed(0, 7),
            new Starter2.ConstSpeed(2.5f, 25), new Starter2.ConstSpeed(0, 10), new Starter2.ConstSpeed(3, 30),
            new Starter2.PowerSpeed(-1, 1, 1.1f, 1f, 1f, 2)},
            {new Starter2.PowerSpeed(-1, 1, 1.1f, 1f, 1f, 1f)},
            {new Starter2.ConstSpeed(1.5f, 15), new Starter2.ConstSpeed(0, 7),
            new Starter2.ConstSpeed(2, 20), new Starter2.ConstSpeed(0, 7),
            new Starter2.ConstSpeed(2.5f, 25), new Starter2.ConstSpeed(3, 30),
            new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1f, 2)},
            {new Starter2.ConstSpeed(2, 20), new Starter2.ConstSpeed(0, 7),
            new Starter2.ConstSpeed(2.5f, 25), new Starter2.ConstSpeed(0, 7),
            new Starter2.ConstSpeed(3, 30), new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 3)},
            {new Starter2.PowerSpeed(-1, 1, 1.1f, 1f, 1, 2.5f)},
            {new Starter2.ConstSpeed(2, 20), new Starter2.ConstSpeed(0, 7),
            new Starter2.ConstSpeed(2.5f, 20), new Starter2.ConstSpeed(0, 8),
            new Starter2.ConstSpeed(3, 30), new Starter2.ConstSpeed(0, 10),
            new Starter2.ConstSpeed(3.5f, 20), new Starter2.ConstSpeed(0, 5),
            new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)},
            {new Starter2.ConstSpeed(2, 20), new Starter2.ConstSpeed(0, 7),
            new Starter2.ConstSpeed(2.5f, 20), new Starter2.ConstSpeed(0, 8),
            new Starter2.ConstSpeed(3, 30), new Starter2.ConstSpeed(0, 10),
            new Starter2.ConstSpeed(3.5f, 20), new Starter2.ConstSpeed(0, 5),
            new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)},
            {new Starter2.ConstSpeed(2, 20), new Starter2.ConstSpeed(0, 7),
            new Starter2.ConstSpeed(2.5f, 20), new Starter2.ConstSpeed(0, 8),
            new Starter2.ConstSpeed(3, 30), new Starter2.ConstSpeed(0, 10),
            new Starter2.ConstSpeed(3.5f, 20), new Starter2.ConstSpeed(0, 5),
            new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)},
            {new Starter2.ConstSpeed(2, 20), new Starter2.ConstSpeed(0, 7),
            new Starter2.ConstSpeed(2.5f, 20), new Starter2.ConstSpeed(0, 8),
            new Starter2.ConstSpeed(3, 30), new Starter2.ConstSpeed(0, 10),
            new Starter2.ConstSpeed(3.5f, 20), new Starter2.ConstSpeed(0, 5),
            new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)},
            {new Starter2.ConstSpeed(2.5f, 20), new Starter2.ConstSpeed(0, 8),
            new Starter2.ConstSpeed(3, 30), new Starter2.ConstSpeed(0, 10),
            new Starter2.ConstSpeed(3.5f, 20), new Starter2.ConstSpeed(0, 10),
            new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)},
            {new Starter2.ConstSpeed(2.5f, 20), new Starter2.ConstSpeed(0, 8),
            new Starter2.ConstSpeed(3, 30), new Starter2.ConstSpeed(0, 10),
            new Starter2.ConstSpeed(3.5f, 20), new Starter2.ConstSpeed(0, 10),
            new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 3)},
            {new Starter2.ConstSpeed(2.5f, 20), new Starter2.ConstSpeed(0, 8),
            new Starter2.ConstSpeed(3, 30), new Starter2.ConstSpeed(0, 10),
            new Starter2.ConstSpeed(3.5f, 35), new Starter2.ConstSpeed(0, 10),
            new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 3)},
            {new Starter2.ConstSpeed(2.5f, 20), new Starter2.ConstSpeed(0, 8),
            new Starter2.ConstSpeed(3, 30), new Starter2.ConstSpeed(0, 10),
            new Starter2.ConstSpeed(3.5f, 35), new Starter2.ConstSpeed(0, 10),
            new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 3)},
            {new Starter2.ConstSpeed(2.5f, 20), new Starter2.ConstSpeed(0, 8),
            new Starter2.ConstSpeed(3, 30), new Starter2.ConstSpeed(0, 10),
            new Starter2.ConstSpeed(3.5f, 35), new Starter2.ConstSpeed(0, 10),
            new Starter2.PowerSpeed(-1, 1, 1.2f, 1, 1, 3)},
    };

    /**
     * Returns the shared inner array itself, not a copy, so a caller that writes into it changes
     * it for every later caller. An index outside 0 to 14 throws `ArrayIndexOutOfBoundsException`.
     */
    public static Starter2.MathFunc[] getMathAt(int index) {
        return mathFuncs[index];
    }

    public String getAvailableBufList() {
        return buf_list;
    }

    public String getEnemyOrder() {
        return enemy_order;
    }
}
