/*
 * A scene2d Group whose act first advances its children, then calls checkCollision and then
 * cleanup with the same delta.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.scenes.scene2d.Group;

public class Manager extends Group {

    @Override
    public void act(float delta) {
        super.act(delta);
        checkCollision();
        cleanup(delta);
    }

    void checkCollision() {

    }

    void cleanup(float dt) {

    }
}
