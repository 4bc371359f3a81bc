/*
 * A behaviour-tree leaf that, on every behave call, sets the given animation on track 0 of the
 * state. That replaces whatever is playing there, and the call always returns Success.
 */
package com.misalix.stickboy.newworld.utils;

import com.esotericsoftware.spine.AnimationState;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

public class AnimationBehavior implements BehaviorComponent {

    public AnimationBehavior(AnimationState state, String animationName, boolean loop) {
        this.state = state;
        this.name = animationName;
        this.loop = loop;
    }
    
    @Override
    public ReturnCode behave(float deltaTime) {
        state.setAnimation(0, name, loop);
        
        return ReturnCode.Success;
    }
    
    AnimationState state;
    String name;
    boolean loop;

}
