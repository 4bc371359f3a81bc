/*
 * Builds air enemies for the base emitter. Each created enemy gets an EnemyBehavior set up from
 * glv() and is placed at its order item's birth point. It then gets a root behaviour chosen by its
 * character id. The two setup overloads derive the endless flag from the level number before
 * delegating to the base class.
 */
package com.misalix.stickboy.newworld.airplane;

import com.misalix.components.ComponentActor;
import com.misalix.stickboy.newworld.AbstractEnemyEmitter;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;

import java.util.List;

public class EnemyEmitterA extends AbstractEnemyEmitter {

    @Override
    protected ComponentActor createEnemy(EnemyOrderItem eorder, DataSource availableData, int power) {
        EnemyBehavior enemyBehavior = new EnemyBehavior(availableData).setup(glv());
        ComponentActor actor = enemyBehavior.getActor();
        actor.setPosition(eorder.getBornX(), eorder.getBornY());


        // Ids that match none of the four below get no setRoot call here, and the power argument
        // is not used at all.
        String eId = availableData.getCharacterData().id();
        if (eId.equals("eAirAssault")) {
            enemyBehavior.setRoot(enemyBehavior.makeFall());
        } else if (eId.equals("eAirTank")) {
            enemyBehavior.setRoot(enemyBehavior.makeTank2());
        } else if (eId.equals("eAirBomber")) {
            enemyBehavior.setRoot(enemyBehavior.makeBomber());
        } else if (eId.equals("eAirParachute")) {
            // A nonzero "shoot" entry turns on shooting for the parachute enemy. A missing entry
            // counts as 0, meaning no shooting.
            boolean shoot = availableData.getInt("shoot", 0) != 0;
            enemyBehavior.setRoot(enemyBehavior.make_parachute(shoot));
        }
        return actor;
    }

    /**
     * Package-private overload that lets the base class pick the enemy list itself. The public one
     * below supplies an explicit list.
     */
    void setup(int level) {
        setup(level, Levels.isEndlessLv(level));
    }

    public void setup(int level, List<EnemyOrderItem> list) {
        super.setup(level, Levels.isEndlessLv(level), list);
    }
}
