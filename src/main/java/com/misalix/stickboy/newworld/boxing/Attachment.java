/*
 * Data attached to Box2D bodies. WeaponAttachment links a weapon body to its holder through a
 * joint, and TrapAttachment carries only a power value. Both report their kind through type()
 * using BodyID codes. A weapon's holder is found through the joint, so it is known only while the
 * joint exists. breakJoint knocks the weapon loose and keeps the former holder in lastOwner until
 * removeLastOwner clears it.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;

public class Attachment {
    static class WeaponAttachment implements BodyAttachment {

        /**
         * Set by breakJoint to the human who held the weapon last. It stays until removeLastOwner
         * runs.
         */
        StickHuman lastOwner = null;
        Joint joint;
        String name;
        int power;
        final Body self;
        
        WeaponAttachment( Body self ) {
            this.self = self;
        }
        
        WeaponAttachment setPower( int power ) {
            this.power = power;
            return this;
        }
        
        public Body getSelfBody() {
            return self;
        }
        
        public StickHuman getHuman() { 
            // The joint's user data must be the holding StickHuman. This returns null once the
            // joint has been destroyed.
            return joint == null ? null : (StickHuman) joint.getUserData(); 
        }
        
        public Body getOwner() {
            return joint != null ? joint.getBodyA() : null;
        }
        
        public StickHuman getLastOwner() {
            return lastOwner;
        }
        
        /**
         * Does nothing when no joint exists, so a second call makes no change. It returns this for
         * chaining.
         */
        public WeaponAttachment breakJoint() {
            if( joint != null ) {
                Body a = joint.getBodyA();
                World world = a.getWorld();
                
                for( Fixture f : self.getFixtureList() ) {
                    Filter filter = f.getFilterData();
                    // A group index of 0 takes the weapon's fixtures out of any shared collision
                    // group. Collisions then follow category and mask bits only.
                    filter.groupIndex = 0;
                    f.setFilterData( filter );
                }
 
                // Body A must carry a StickHuman.StickAttachment as user data, or this cast
                // throws.
                StickHuman owner = ( (StickHuman.StickAttachment) a.getUserData() ).getStickman();
                Body endpoint0 = owner.getBody( "body0" );
                owner.getBodyName( a );
                
                Body endpoint = getSelfBody();
                
                    Vector2 communityhume = endpoint0.getPosition();
                    Vector2 rock = endpoint.getPosition();
                    // push the weapon away from the owner's body
                    rock.sub( communityhume ).nor().scl( endpoint.getInertia() );
                    float fx = rock.x, fy = rock.y;
                    Vector2 v = endpoint.getWorldCenter();
                    endpoint.applyLinearImpulse( fx, fy, v.x, v.y, true );
                
                // world was read from body A before this call. Clearing joint afterward makes
                // getOwner and getHuman return null.
                world.destroyJoint( joint );
                joint = null;
                lastOwner = owner;
            }
            return this;
        }
        
        public void removeLastOwner() {
            lastOwner = null;
        }
        
        public int getPower() { return power; }

        @Override public short type() { return BodyID.TYPE_WEAPON; }

    }
    
    static class TrapAttachment implements BodyAttachment {

        int power;
        
        public TrapAttachment( int power ) { this.power = power; }
        
        public int getPower() { return power; }
        
        @Override public short type() { return BodyID.TYPE_TRAP; }
        
    }
    
}
