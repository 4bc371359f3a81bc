/*
 * Counts every collected enemy. For a positive coin value it sends a coin update and, if a screen
 * exists, plays a coin animation at the enemy's scaled hit height.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.misalix.components.ComponentActor;
import com.misalix.stickboy.newworld.StickScreen;

public class Collector {

    int cc;

    void collect(ComponentActor actor, EnemyBehavior enemy_info){
        ++cc;
        int v = enemy_info.getCoinValue();
        if(v > 0){
            // 显示效果
            StickScreen.add_send_CoinUpdate(v);
            // 撞击点
            StickScreen screen = StickScreen.tryGet();
            if(screen != null){
                float x = actor.getX(), y = actor.getY() +
                    enemy_info.getCharacterData().hit_height * actor.getScaleY();
                screen.collect_coin_animation(x, y, v);
            }
        }
    }

}
