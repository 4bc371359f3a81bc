/*
 * Short codes for bodies. The TYPE_ values give an attachment's kind, and the BODY_ values give a
 * part of the figure. The two sets share the numbers 1 to 4, so a code has meaning only within its
 * own set.
 */
package com.misalix.stickboy.newworld.boxing;

public class BodyID {
    
    public static final short TYPE_GOUND = 1;
    public static final short TYPE_PLAYER = 2;
    public static final short TYPE_ENEMY = 3;
    public static final short TYPE_TRAP = 4;
    public static final short TYPE_WEAPON = 5;
    
    public static final short BODY_HEAD = 1;
    public static final short BODY_HAND = 2;
    public static final short BODY_FOOT = 3;
    public static final short BODY_OTHER = 4;
    
    /**
     * True only for BODY_HAND and BODY_FOOT, so every other code gives false.
     */
    public static boolean isEndpoint( short type ) { 
        return type == BODY_HAND || type == BODY_FOOT; 
    }
    
}
