/*
 * Attaches a SpineData to an actor under the "spine-data" tag, with a static lookup that returns
 * that tagged part only when it is a SpinePart.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;

public class SpinePart extends PartComponent {
    SpineData spineData;

    public SpinePart(SpineData spineData) {
        this.spineData = spineData;
        setTag("spine-data");
    }

    public static SpinePart getSpinePart(ComponentActor actor) {
        PartComponent p = actor.getPartComponentByTag("spine-data");
        // Null when no part has the tag or a part of another type holds it.
        return p instanceof SpinePart ? (SpinePart) p : null;
    }

    public SpineData getSpineData() {
        return spineData;
    }
}
