/*
 * Creates submarine-level enemies for the shared emitter. Each enemy gets an EnemyBehavior, a
 * spawn position and a skeleton mirrored when it spawns on the right half. It also gets a behavior
 * tree chosen by its character id.
 */
package com.misalix.stickboy.newworld.submarine;

import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.stickboy.newworld.AbstractEnemyEmitter;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyOrderItem;

import java.util.List;

public class EnemyEmitterS extends AbstractEnemyEmitter {

    EnemyEmitterS() {
    }

    @Override
    protected ComponentActor createEnemy(EnemyOrderItem source, DataSource data, int glv) {

        EnemyBehavior enemyBehavior = new EnemyBehavior(data);

        // Uses glv() rather than the glv argument.
        enemyBehavior.setup(glv());
        ComponentActor self = enemyBehavior.getActor();
        // The position must be set before build0 or build1, because those read x to choose the
        // direction.
        self.setPosition(source.getBornX(), source.getBornY(data));

        if(self.getX() > 800-400) {
            SkeletonComponent render = (SkeletonComponent) self.getComponent(Subsystem.RENDER);
            render.getSkeleton().setFlipX(true);
        }

        // This one character id only moves; every other enemy moves and shoots.
        if(data.getCharacterData().id().equals("eSubDaojuqianting")) {
            enemyBehavior.setRoot(enemyBehavior.build0());
        }else {
            enemyBehavior.setRoot(enemyBehavior.build1());
        }

        return self;
    }

    void setup(int maxNum) {
        setup(maxNum, true);
    }

    void setup(int maxNum, List<EnemyOrderItem> enemyOrderItems) {
        setup(maxNum, true, enemyOrderItems);
    }
}
