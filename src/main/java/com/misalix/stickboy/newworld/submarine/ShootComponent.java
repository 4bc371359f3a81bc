/*
 * Base part type whose subclasses create and return a projectile actor.
 */
package com.misalix.stickboy.newworld.submarine;

import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;

public abstract class ShootComponent extends PartComponent {
    public abstract ComponentActor shoot();
}
