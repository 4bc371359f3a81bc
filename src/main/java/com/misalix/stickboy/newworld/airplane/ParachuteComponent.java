/*
 * Part component holding two flags for a parachute enemy, shield and flying, both true at
 * construction. The shield can only be cleared, while the flying flag can be set either way.
 */
package com.misalix.stickboy.newworld.airplane;

import com.misalix.components.PartComponent;

public class ParachuteComponent extends PartComponent {
    boolean shield_;
    boolean flying_;

    public ParachuteComponent() {
        shield_ = true;
        flying_ = true;
    }

    public void destroy_shield() {
        shield_ = false;
    }

    public boolean has_shield() {
        return shield_;
    }

    public boolean is_flying() {
        return flying_;
    }

    public void set_flying(boolean flying) {
        this.flying_ = flying;
    }
}
