/*
 * Checks that DataPocket's runtime int and string values override those read from the MyBundleData
 * config, that getIntKeys gives the int keys set at runtime, and that setting null brings back the
 * config value.
 */
package com.misalix.trigger;

import static org.junit.Assert.assertEquals;

import java.util.Set;

import org.junit.Test;

public class DataPocketTest {
    @Test
    public void runtimeValuesShadowConfigUntilClearedWithNull() {
        DataPocket pocket = new DataPocket(new MyBundleData("skin=red", "hp=10"));
        pocket.setInt("hp", 3).setInt("coin", 2).setString("skin", "blue");
        assertEquals(3, pocket.getInt("hp"));
        assertEquals("blue", pocket.getString("skin"));
        assertEquals(Set.of("hp", "coin"), pocket.getIntKeys());

        pocket.setInt("hp", null).setString("skin", null);
        assertEquals(10, pocket.getInt("hp"));
        assertEquals("red", pocket.getString("skin"));
    }
}
