/*
 * Creates each enemy from an order item: it builds an EnemyBehavior from the item's data, places
 * the actor at the item's born position, and installs a behavior chosen by the one-letter "type"
 * value. Weapon-using types pick a skin at random from the fixed list. setup derives the endless
 * flag from the level.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.math.MathUtils;
import com.misalix.components.ComponentActor;
import com.misalix.stickboy.newworld.AbstractEnemyEmitter;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;

import java.util.List;

public class EnemyEmitterK extends AbstractEnemyEmitter{

    final static String[] skins = new String[]{
        "bang", "fuzi", "guan", "kandao", "sdao",
    };

    /**
     * MathUtils.random with ints includes both bounds, so any of the five skins can be returned.
     */
    static String randomSkin(){
        return skins[ MathUtils.random(0, skins.length-1) ];
    }

    @Override
    protected ComponentActor createEnemy(EnemyOrderItem it, DataSource data, int count) {

        EnemyBehavior eb = new EnemyBehavior(data).setup(glv());
        ComponentActor ca = eb.getActor();
        ca.setPosition(it.getBornX(), it.getBornY());

        // The type must be exactly one character. A missing type reads as the empty default and
        // throws here.
        final String type = data.getString("type", "");
        if(type.length() != 1){
            throw new IllegalArgumentException("bad enemy type = " + type);
        }

        // r rushes into the screen; lowercase a, s and g fight; S, G and A battle with a random
        // skin; T and B fight and then push a weapon behavior; j sways from a random side. Any
        // other letter throws.
        switch(type.charAt(0)){
        case 'r': { // rush
            eb.setBC(eb.makeRushInScreen());
        } break;
        case 'a': {
            eb.setBC(eb.makeFight()); // 撑场面
        } break;
        case 's': {
            eb.setBC(eb.makeFight()); // 撑场面
        } break;
        case 'g': {
            eb.setBC(eb.makeFight()); // 撑场面
        } break;
        case 'S': {
            eb.setBC(eb.makeBattle( randomSkin() ));
        } break;
        case 'G': {
            eb.setBC(eb.makeBattle(  randomSkin() ));
        } break;
        case 'A': { // 拿武器
            eb.setBC(eb.makeBattle(randomSkin()));
        } break;
        case 'T': { // special N
            eb.setBC(eb.makeFight()); // 撑场面
            eb.pushBC(eb.makeWeapon1(randomSkin()));
        } break;
        case 'B': { // special
            eb.setBC(eb.makeFight()); // 撑场面
            eb.pushBC(eb.makeWeapon1(randomSkin()));
        } break;
        case 'j': { // special J
            // 摇摆的出现
            boolean dir = MathUtils.randomBoolean();
            eb.setBC(eb.makeJ(dir));
        } break;
        default:
            throw new IllegalArgumentException("invalid enemy type");
        }
        return ca;
    }

    public void setup(int level){
        super.setup(level, Levels.isEndlessLv(level));
    }

    public void setup(int level, List<EnemyOrderItem> list){
        super.setup(level, Levels.isEndlessLv(level), list);
    }
}
