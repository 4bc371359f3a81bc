/*
 * Part component, tagged "bl-list", that records which actors have already been hit and counts
 * kills. The set is created only on the first add or getBlacklist call. reset empties the set and
 * zeroes the count, so the same component can start over.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.components.PartComponent;

import java.util.HashSet;
import java.util.Set;

public class BulletBlackList extends PartComponent {
    public static final String TAG = "bl-list";

    Set<Actor> blacklist;
    int killed;

    public BulletBlackList() {
        setTag(TAG);
    }

    private Set<Actor> lazyBlacklist() {
        if (blacklist == null) {
            blacklist = new HashSet<Actor>();
        }
        return blacklist;
    }

    /**
     * Returns false when the actor was already present, which lets a caller tell a repeat hit from
     * a first one.
     */
    public boolean add(Actor e) {
        return lazyBlacklist().add(e);
    }

    public int addKill() {
        ++killed;
        return killed;
    }

    /**
     * Checks for null instead of allocating, so a query on a component that never added anything
     * creates no set.
     */
    public boolean contains(Actor actor) {
        return blacklist != null && blacklist.contains(actor);
    }

    public Set<Actor> getBlacklist() {
        if (blacklist == null) {
            blacklist = new HashSet<Actor>();
        }
        return blacklist;
    }

    public int killedEnemyNumber() {
        return killed;
    }

    @Override
    public void reset() {
        super.reset();
        if (blacklist != null) {
            blacklist.clear();
        }
        killed = 0;
    }
}
