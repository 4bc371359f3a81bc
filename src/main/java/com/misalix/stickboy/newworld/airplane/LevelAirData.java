/*
 * Marked deprecated. Row type for a lettered CSV level table: each field is bound to one column, A
 * through E, by @Column. A static per-level table of speed curves is kept alongside it. Only the
 * buff list column has a getter here. The curve table is read through getMathAt, which is static
 * and independent of any row instance.
 */
package com.misalix.stickboy.newworld.airplane;

import com.misalix.trigger.Starter2.ConstSpeed;
import com.misalix.trigger.Starter2.MathFunc;
import com.misalix.trigger.Starter2.PowerSpeed;
import com.smilerlee.util.lcsv.Column;

@Deprecated
public class LevelAirData {
    /**
     * Column A, kept as the raw string, unparsed by this class.
     */
    @Column(name = "A")
    String enemy_order;
    @Column(name = "B")
    int minimal_interval;
    /**
     * Column C, read as an int array.
     */
    @Column(name = "C")
    int stars[];
    @Column(name = "D")
    String buf_list;

    /**
     * Column E, also an int array, declared apart from the other four columns.
     */
    @Column(name = "E")
    int slots[];

    /**
     * Returns the raw column D string without splitting or checking it, so it may be null when the
     * column was not bound.
     */
    public String getAvailableBufList() {
        return buf_list;
    }

    /**
     * One row per level index, 16 rows in all, so the valid indices are 0 to 15. Every row ends
     * with a PowerSpeed. Rows 2 and 5 contain nothing else, and the other rows lead with a run of
     * ConstSpeed entries. Rows 6 to 10 are identical, and so are rows 13 and 14. Row 15 differs
     * from row 14 only in the third PowerSpeed argument, 1.2 instead of 1.1. The MathFunc objects
     * are shared static instances, so any state they hold is shared by every caller.
     */
    private static final MathFunc mathFuncs[][] = {
            {new ConstSpeed(0.6f, 45), new PowerSpeed(-1, 1, 1, 1.1f, 1, 2)},
            {new ConstSpeed(1.5f, 10), new ConstSpeed(2, 15), new ConstSpeed(0, 7),
                    new ConstSpeed(2.5f, 25), new ConstSpeed(0, 10), new ConstSpeed(3, 30),
                    new PowerSpeed(-1, 1, 1.1f, 1, 1, 2)},
            {new PowerSpeed(-1, 1, 1.1f, 1, 1, 1)},
            {new ConstSpeed(1.5f, 15), new ConstSpeed(0, 7), new ConstSpeed(2, 20),
                    new ConstSpeed(0, 7), new ConstSpeed(2.5f, 25), new ConstSpeed(3, 30),
                    new PowerSpeed(-1, 1, 1.1f, 1, 1, 2)},
            {new ConstSpeed(2, 20), new ConstSpeed(0, 7), new ConstSpeed(2.5f, 25),
                    new ConstSpeed(0, 7), new ConstSpeed(3, 30),
                    new PowerSpeed(-1, 1, 1.1f, 1, 1, 3)},
            {new PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)},
            {new ConstSpeed(2, 20), new ConstSpeed(0, 7),
                    new ConstSpeed(2.5f, 20), new ConstSpeed(0, 8), new ConstSpeed(3, 30),
                    new ConstSpeed(0, 10), new ConstSpeed(3.5f, 20), new ConstSpeed(0, 5),
                    new PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)},
            {new ConstSpeed(2, 20), new ConstSpeed(0, 7),
                    new ConstSpeed(2.5f, 20), new ConstSpeed(0, 8), new ConstSpeed(3, 30),
                    new ConstSpeed(0, 10), new ConstSpeed(3.5f, 20), new ConstSpeed(0, 5),
                    new PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)},
            {new ConstSpeed(2, 20), new ConstSpeed(0, 7),
                    new ConstSpeed(2.5f, 20), new ConstSpeed(0, 8), new ConstSpeed(3, 30),
                    new ConstSpeed(0, 10), new ConstSpeed(3.5f, 20), new ConstSpeed(0, 5),
                    new PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)},
            {new ConstSpeed(2, 20), new ConstSpeed(0, 7),
                    new ConstSpeed(2.5f, 20), new ConstSpeed(0, 8), new ConstSpeed(3, 30),
                    new ConstSpeed(0, 10), new ConstSpeed(3.5f, 20), new ConstSpeed(0, 5),
                    new PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)},
            {new ConstSpeed(2, 20), new ConstSpeed(0, 7),
                    new ConstSpeed(2.5f, 20), new ConstSpeed(0, 8), new ConstSpeed(3, 30),
                    new ConstSpeed(0, 10), new ConstSpeed(3.5f, 20), new ConstSpeed(0, 5),
                    new PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)},
            {new ConstSpeed(2.5f, 20), new ConstSpeed(0, 8), new ConstSpeed(3, 30),
                    new ConstSpeed(0, 10), new ConstSpeed(3.5f, 20), new ConstSpeed(0, 10),
                    new PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)},
            {new ConstSpeed(2.5f, 20), new ConstSpeed(0, 8), new ConstSpeed(3, 30),
                    new ConstSpeed(0, 10), new ConstSpeed(3.5f, 20), new ConstSpeed(0, 10),
                    new PowerSpeed(-1, 1, 1.1f, 1, 1, 3)},
            {new ConstSpeed(2.5f, 20), new ConstSpeed(0, 8), new ConstSpeed(3, 30),
                    new ConstSpeed(0, 10), new ConstSpeed(3.5f, 35), new ConstSpeed(0, 10),
                    new PowerSpeed(-1, 1, 1.1f, 1, 1, 3)},
            {new ConstSpeed(2.5f, 20), new ConstSpeed(0, 8), new ConstSpeed(3, 30),
                    new ConstSpeed(0, 10), new ConstSpeed(3.5f, 35), new ConstSpeed(0, 10),
                    new PowerSpeed(-1, 1, 1.1f, 1, 1, 3)},
            {new ConstSpeed(2.5f, 20), new ConstSpeed(0, 8), new ConstSpeed(3, 30),
                    new ConstSpeed(0, 10), new ConstSpeed(3.5f, 35), new ConstSpeed(0, 10),
                    new PowerSpeed(-1, 1, 1.2f, 1, 1, 3)}
    };

    /**
     * Does no bounds check: an index outside 0 to 15 throws ArrayIndexOutOfBoundsException. The
     * returned array is the static row itself, not a copy, so writing into it changes the table
     * for all later callers.
     */
    public static MathFunc[] getMathAt(int level) {
        return mathFuncs[level];
    }
}
