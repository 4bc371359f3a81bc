package com.misalix.common.actor;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A plain layer container.
 */
public class LayerGroup extends Group {
}
