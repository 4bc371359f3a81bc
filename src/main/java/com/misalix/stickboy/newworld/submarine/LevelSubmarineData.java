/*
 * Holds one row of submarine level data, read through lcsv column annotations, and a fixed static
 * table of Starter2.MathFunc sequences. Each field is tagged with a lettered column, and only the
 * buff list string and the enemy order string have getters. The static table is read through
 * getMathAt, whose index picks one of fifteen sequences. Nothing in this class links a row's
 * fields to a table index.
 */
package com.misalix.stickboy.newworld.submarine;

import com.misalix.trigger.Starter2;
import com.smilerlee.util.lcsv.Column;

/**
 * Deprecated only raises compile-time warnings, so the column mapping and the static table below
 * remain usable.
 */
@Deprecated
public class LevelSubmarineData {

    @Column(name = "B")
    int minimal_interval;

    @Column(name = "C")
    int time;

    @Column(name = "D")
    int targetScore;

    /**
     * stars and slots are int arrays read from the single columns E and G, so their lengths come
     * from the data, not from this class.
     */
    @Column(name = "E")
    int[] stars;

    @Column(name = "F")
    String buf_list;

    @Column(name = "G")
    int[] slots;

    /**
     * enemy_order is declared last yet tagged column A, so the field order here does not follow
     * the column order.
     */
    @Column(name = "A")
    String enemy_order;

    /**
     * There are fifteen rows, and each row's last entry is a PowerSpeed; any earlier entries are
     * ConstSpeed. Rows 3 and 6 hold only the PowerSpeed. Rows 7 to 10 are identical. Row 12
     * differs from 11 only in the PowerSpeed's last argument, 3 instead of 2.5f. Row 13 differs
     * from 12 only in the fifth ConstSpeed's second argument, 35 instead of 20. Row 14 equals 13.
     * Row 15 differs from 14 only in the PowerSpeed's third argument, 1.2f instead of 1.1f. Every
     * caller shares these static instances.
     */
    private static final Starter2.MathFunc mathFuncs[][] = new Starter2.MathFunc[][]{
            // paragraph 1
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(.6f, 45),
                    new Starter2.PowerSpeed(-1, 1, 1, 1.1f, 1, 2)
            },
            // paragraph 2
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(1.5f, 10),
                    new Starter2.ConstSpeed(2, 15),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 25),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2),
            },

            // paragraph 3
            new Starter2.MathFunc[]{
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 1),
            },
            // paragraph 4
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(1.5f, 15),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 25),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2),
            },
            // paragraph 5
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(2, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 25),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 3),
            },
            // paragraph 6
            new Starter2.MathFunc[]{
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f),
            },
            // paragraph 7
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(2, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 5),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f),
            },
            // paragraph 8
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(2, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 5),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f),
            },
            // paragraph 9
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(2, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 5),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f),
            },
            // paragraph 10
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(2, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 5),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f),
            },
            // paragraph 11
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f),
            },
            // paragraph 12
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 3),
            },
            // paragraph 13
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 35),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 3),
            },
            // paragraph 14
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 35),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 3),
            },
            // paragraph 15
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 35),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.PowerSpeed(-1, 1, 1.2f, 1, 1, 3),
            }
    };

    /**
     * Returns the stored row itself, not a copy. Index 0 is the row commented "paragraph 1" and 14
     * is the last. Any other index throws ArrayIndexOutOfBoundsException, and writing into the
     * returned array changes it for all later callers.
     */
    public static Starter2.MathFunc[] getMathAt(int index) {
        return mathFuncs[index];
    }

    /**
     * Returns the column F string as read, with no splitting or parsing here.
     */
    public String getAvailableBufList() {
        return buf_list;
    }

    /**
     * Returns the column A string as read, with no parsing into a sequence here.
     */
    public String getEnemyOrder() {
        return enemy_order;
    }
}
