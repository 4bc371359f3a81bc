/*
 * Builds behavior-tree nodes that move a StickHuman opponent toward the group's player with Box2D
 * forces and swing its legs or arms at that player. make1 chains them in a SequenceRepeat. First
 * moveClose runs until the owner's hit body is near the player's. Then a RandomSelector chooses
 * between the leg and arm swings, each paired with RandomDelay(2, 3) in a ParallelSelector1. Last
 * comes an idle RandomDelay of 1 to 3. The moving and swinging nodes look up the player from the
 * group on every tick rather than keeping it.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.RandomDelay;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.ParallelSelector1;
import net.misalix.behavior.tree.core.composites.RandomSelector;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;

public class AIFactory {
    /**
     * A pause whose length RandomDelay draws between minTime and maxTime.
     */
    static BehaviorComponent idle( float minTime, float maxTime ) {return new RandomDelay( minTime, maxTime );}
    
    public static BehaviorComponent make1( FooGroup group, StickHuman owner ) {
        BehaviorComponent move = moveClose( group, owner );
        BehaviorComponent rotate = rotateLeg( group, owner );
        BehaviorComponent rotate2 = rotateArm( group, owner );
        BehaviorComponent act = new RandomSelector( rotate, rotate2 );
        BehaviorComponent delay = idle( 1, 3 );
        return new SequenceRepeat( move, act, delay );
    }
    
    static BehaviorComponent moveClose( FooGroup group, StickHuman owner ) {
        World world = group.world;
        float gravity = world.getGravity().y;
        final Body head = owner.getBody( "head" );
        // Each tick pushes the owner's hit body and its head with the same force toward the
        // player's hit body. It reports Success once the squared distance is at most 6, which is
        // about 2.45 units, and Running until then.
        BehaviorComponent b = new BehaviorComponent() {
            @Override public ReturnCode behave( float delt ) {
                Body body = owner.hitBody;
                StickPlayer player = group.getPlayer();
                Body p = player.hitBody;
                Vector2 hitPlayerPos = p.getPosition();
                Vector2 hitBodyPos = body.getPosition();
                float dx = hitPlayerPos.x - hitBodyPos.x;
                // The 0.3 shifts the target slightly above the player's hit body and also counts
                // in the closeness test.
                float dy = hitPlayerPos.y - hitBodyPos.y + 0.3f;
                boolean close = dx * dx + dy * dy <= 6f;
                // Example: with an owner mass of 5 and dx of 20, x clamps to 12, so Fx is 2 × 5 ×
                // 12 = 120. A dx of 2 gives only 20, so the pull weakens near the player.
                float x = MathUtils.clamp( dx, -12, 12 );
                // Subtracting a third of gravity's y adds lift against gravity: with a gravity y
                // of -10 and a dy of 1, y is about 4.33.
                float y = dy - gravity / 3;
                float force = 2f * owner.getMass();
                float Fx = force * x, Fy = force * y;
                body.applyForceToCenter( Fx, Fy, true );
                head.applyForceToCenter( Fx, Fy, true );
                return close ? ReturnCode.Success : ReturnCode.Running;
            }
        };
        return b;
    }
    
    static BehaviorComponent rotateArm( FooGroup group, StickHuman owner ) {
        World world = group.world;
        float gravity = world.getGravity().y;
        // The inner node never returns Success on its own. It is paired with RandomDelay(2, 3) in
        // the ParallelSelector1 below.
        BehaviorComponent b = new BehaviorComponent() {
            @Override public ReturnCode behave( float delt ) {
                Body body = owner.getCenterBody();
                StickPlayer player = group.getPlayer();
                Body p = player.getCenterBody();
                Vector2 playerPos = p.getPosition();
                Vector2 centercBodyPos = body.getPosition();
                float x = centercBodyPos.x;
                // Spins the center body toward the player, with a positive impulse when the player
                // is to the right. The sign also sets the swing direction below.
                float torque = x < playerPos.x ? 30 : -30;
                body.applyAngularImpulse( torque, true );
                
                Array<Body> legs;
                // If the player is more than 2 units to the right, the left chain is used. If more
                // than 2 to the left, the right chain is used. Within that band the side is chosen
                // at random.
                if( x + 2 < playerPos.x )
                    legs = owner.getHandsL();
                else if( x - 2 > playerPos.x )
                    legs = owner.getHandsR();
                else if( MathUtils.randomBoolean() )
                    legs = owner.getHandsL();
                else
                    legs = owner.getHandsR();
                // The first body of the chain is the pivot. The loop starts at 1, so the pivot
                // itself gets no impulse.
                Body leg = legs.first();
                Vector2 ankle = leg.getPosition();
                for( int i = 1; i < legs.size; i++ ) {
                    Body foot = legs.get( i );
                    Vector2 pos = foot.getPosition();
                    // getPosition returns the body's own reused vector, so pos is edited in place.
                    // ankle is left unchanged because the pivot is never visited in the loop.
                    pos.sub( ankle );
                    float r = pos.len();
                    Utils.cross( 1.0f, pos );
                    // The target velocity has magnitude |torque| × r, the distance from the pivot.
                    // Its direction comes from the Utils.cross result and flips with the sign of
                    // torque.
                    pos.nor().scl( torque * r );
                    float vx = pos.x, vy = pos.y;
                    Vector2 v = foot.getLinearVelocity();
                    vx -= v.x;
                    vy -= v.y;
                    float mass = foot.getMass();
                    float m = 4;
                    // The impulse is (target − current velocity) × mass × 4. Example: torque 30
                    // and r 0.5 give a target speed of 15, and a resting foot of mass 0.2 gets an
                    // impulse of 15 × 0.8 = 12.
                    vx *= mass * m;
                    vy *= mass * m;
                    v = foot.getWorldCenter();
                    // Applying the impulse at the world center moves the foot without adding spin.
                    foot.applyLinearImpulse( vx, vy, v.x, v.y, true );
                }

                return ReturnCode.Running;
            }
        };
        BehaviorComponent delay = new RandomDelay( 2, 3 );
        ParallelSelector1 b1 = new ParallelSelector1( delay, b );
        return b1;
    }
    
    static BehaviorComponent rotateLeg( FooGroup group, StickHuman owner ) {
        World world = group.world;
        float gravity = world.getGravity().y;
        // Works the same as rotateArm but on the leg chains with a spin of 700.
        BehaviorComponent b = new BehaviorComponent() {
            @Override public ReturnCode behave( float delt ) {
                Body body = owner.getCenterBody();
                StickPlayer player = group.getPlayer();
                Body p = player.getCenterBody();
                Vector2 playerPos = p.getPosition();
                Vector2 centercBodyPos = body.getPosition();
                float x = centercBodyPos.x;
                float torque = x < playerPos.x ? 700 : -700;
                body.applyAngularImpulse( torque, true );
                
                Array<Body> legs;
                if( x + 2 < playerPos.x )
                    legs = owner.getLegsL();
                else if( x - 2 > playerPos.x )
                    legs = owner.getLegsR();
                else if( MathUtils.randomBoolean() )
                    legs = owner.getLegsL();
                else
                    legs = owner.getLegsR();
                Body leg = legs.first();
                Vector2 ankle = leg.getPosition();
                for( int i = 1; i < legs.size; i++ ) {
                    Body foot = legs.get( i );
                    Vector2 pos = foot.getPosition();
                    pos.sub( ankle );
                    float r = pos.len();
                    Utils.cross( 1.0f, pos );
                    pos.nor().scl( torque * r );
                    float vx = pos.x, vy = pos.y;
                    Vector2 v = foot.getLinearVelocity();
                    vx -= v.x;
                    vy -= v.y;
                    float mass = foot.getMass();
                    float m = 4;
                    // Example: torque 700 and r 0.5 give a target speed of 350. A resting foot of
                    // mass 0.2 then gets an impulse of 350 × 0.8 = 280.
                    vx *= mass * m;
                    vy *= mass * m;
                    v = foot.getWorldCenter();
                    foot.applyLinearImpulse( vx, vy, v.x, v.y, true );
                }

                return ReturnCode.Running;
            }
        };
        BehaviorComponent delay = new RandomDelay( 2, 3 );
        ParallelSelector1 b1 = new ParallelSelector1( delay, b );
        return b1;
    }
    
    static class BaseBehavior implements BehaviorComponent {
        
        FooGroup group;
        StickHuman self;
        StickPlayer player;
        /**
         * Unlike the anonymous nodes, the player is read once here and kept, so later changes to
         * the group's player are not seen.
         */
        BaseBehavior( FooGroup group, StickHuman self ) {
            this.group = group;
            this.self = self;
            player = group.getPlayer();
        }

        @Override public ReturnCode behave( float delt ) {
            
            return null;
        }
    }
}
