/*
 * A billiards-like scene on BoxScreen. initPhysicsWorld racks 15 balls in a triangle above a white
 * ball, with zero gravity and more solver iterations. addHandle schedules a single upward kick of
 * the white ball after 3 seconds.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseGame;

//活动的檯球
public class ScreenBall extends BoxScreen {
    public ScreenBall(BaseGame game) {
        super(game);
    }

    Body ball;//for kick

    Body addBall(BodyDef bodyDef, FixtureDef fixtureDef, float x, float y) {
        bodyDef.position.set(x,y);
        Body b = world.createBody(bodyDef);
        b.createFixture(fixtureDef);
        return b;
    }

    @Override
    void addHandle() {
        stage.getRoot().addAction(Actions.delay(3, new Action() {
            @Override
            public boolean act(float delta) {
                kick();//after 3 seconds, kick the white ball
                return true;
            }
        }));
    }

    @Override
    void initPhysicsWorld() {
        // For radius-2 balls that touch, rows sit 2√3 ≈ 3.46 apart.
        float h = (float)(Math.sqrt(3)*2);
        float r = 2, w = r, x = 0, y = 35;
        BodyDef bodyDef = new BodyDef();
        bodyDef.angle = 0;
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.bullet = true;
        bodyDef.angularDamping = 0.35f;
        bodyDef.linearDamping = 0.35f;
        CircleShape shape = new CircleShape();
        shape.setPosition(scratchVector.set(0,0));

        shape.setRadius(r);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 0.1f;
        fixtureDef.friction = 0.3f;
        fixtureDef.restitution = 0.95f;
        // Row i has i+1 balls, starting at x=-2i and stepping 4. Row 2, for example, sits at -4, 0
        // and 4; five rows give 15 balls, starting at y=35.
        for(int i=0;i<5;i++) {//line
            x = -i*w;
            for(int j=0;j<=i;++j) {
                addBall(bodyDef, fixtureDef, x,y);
                x += 2*w;
            }
            y += h;
        }
        //white ball
        ball = addBall(bodyDef, fixtureDef,0,4);
        world.setGravity(scratchVector.set(0,0));

        // Disposed only after every fixture has been created from it.
        shape.dispose();

        pos_iter = 16;
        v_iter = 32;
    }

    void kick() {
        Body b = ball;
        Vector2 pos = b.getWorldCenter();

        // Scaling by mass makes the velocity change the same (2e10 upward) whatever the density.
        b.applyLinearImpulse(0, b.getMass() * 20000000000f, pos.x, pos.y, true);
    }
}
