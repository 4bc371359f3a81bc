/*
 * Parses a small UTF-8 CSV held in memory into Row objects and checks binding by column letter,
 * quoting, empty and missing cells, enums, int arrays and a field with no column.
 */
package com.smilerlee.util.lcsv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class ObjectCSVParserTest {
    /** Shaped like the game's BulletConfig and EnemyOrderItem rows: column A unused, letters out of order. */
    static class Row {
        enum BulletType { Image, Spine }

        @Column(name = "D") int time;
        @Column(name = "B") String name;
        @Column(name = "C") String effect;
        @Column(name = "E") BulletType type;
        @Column(name = "F") int bundleIndex;
        @Column(name = "G") int[] stars;
        String notBound = "kept";
    }

    @Test
    public void readsOneObjectPerRowByColumnLetter() throws Exception {
        // The header line is skipped. Row 1 ends in CRLF and quotes a comma list. Row 2 has commas
        // and doubled quotes inside quotes and stops after column E. Row 3 holds a non-ASCII name.
        String csv = "A,B,C,D,E,F,G\n"
                + "0,pTower,,1000,Spine,-1,\"10,20,30\"\r\n"
                + "1,\"slots=body,head\",\"say \"\"hi\"\"\",,Image\n"
                + "2,塔,,5,,3,7\n";
        List<Row> rows = new ObjectCSVParser<>(Row.class)
                .parse(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)));

        assertEquals(3, rows.size());
        Row player = rows.get(0);
        assertEquals("pTower", player.name);
        assertNull(player.effect);
        assertEquals(1000, player.time);
        assertEquals(Row.BulletType.Spine, player.type);
        assertEquals(-1, player.bundleIndex);
        assertArrayEquals(new int[] {10, 20, 30}, player.stars);
        assertEquals("kept", player.notBound);

        Row second = rows.get(1);
        assertEquals("slots=body,head", second.name);
        assertEquals("say \"hi\"", second.effect);
        // An empty column D and the absent column F leave the ints at 0, and the absent column G
        // gives a null array.
        assertEquals(0, second.time);
        assertEquals(0, second.bundleIndex);
        assertNull(second.stars);
        assertEquals("塔", rows.get(2).name);
        assertNull(rows.get(2).type);
    }
}
