/*
 * Spawns tower-mode enemies for `AbstractEnemyEmitter`. Each spawn builds an `EnemyBehavior` for
 * the current level, places it at the order item's birth point, and mirrors the skeleton when it
 * spawns right of x 400. It then sets the behavior root chosen by character id. The two `setup`
 * overloads differ only in the flag passed on: false, or whether the level is endless.
 */
package com.misalix.stickboy.newworld.tower;

import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.stickboy.newworld.AbstractEnemyEmitter;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;

import java.util.List;

public class EnemyEmitterT extends AbstractEnemyEmitter {
    @Override
    protected ComponentActor createEnemy(EnemyOrderItem item, DataSource data, int seq) {
        EnemyBehavior eb = new EnemyBehavior(data).setup(glv());
        ComponentActor ca = eb.getActor();
        ca.setPosition(item.getBornX(), item.getBornY(data));
        // Enemies born right of 400 are flipped through the render subsystem's skeleton, which
        // assumes that component is a `SkeletonComponent`.
        if (ca.getX() > 400) {
            ((SkeletonComponent) ca.getComponent(Subsystem.RENDER)).getSkeleton().setFlipX(true);
        }

        String charId = data.getCharacterData().id();
        if (charId.equals("eTowerAssault")) {
            eb.setRoot(eb.buildAssault(eb));
        } else if (charId.equals("eTowerParachute")) {
            eb.setRoot(eb.buildParachute(eb));
        } else if (charId.equals("eTowerBomber")) {
            eb.setRoot(eb.buildBomber(eb));
        } else if (charId.equals("eTowerTank")) {
            eb.setRoot(eb.buildTank(eb));
        } else if (charId.equals("eTowerAircraft")) {
            eb.setRoot(eb.buildAircraft2(eb));
        } else if (charId.equals("eTowerGiant")) {
            eb.setRoot(eb.buildGiant(eb));
        } else {
            // Any character id not listed stops the spawn with an exception rather than returning
            // an enemy without a root.
            throw new IllegalArgumentException("bad char id=" + charId);
        }
        return ca;
    }

    public void setup(int lv) {
        setup(lv, false);
    }

    public void setup(int level, List<EnemyOrderItem> pendingOrder) {
        setup(level, Levels.isEndlessLv(level), pendingOrder);
    }

}
