/*
 * A render component that passes each draw call, with its batch and frame time, to the ImageDrawer
 * it wraps.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.misalix.components.RenderComponent;
import com.misalix.rube.ImageDrawer;

public class BoxManRenderer extends RenderComponent {
    
    ImageDrawer drawer;

    public BoxManRenderer( ImageDrawer drawer ) { this.drawer = drawer; }
    
    @Override public void draw( Batch batch, float delt ) {
        drawer.draw( batch, delt );
    }
    
}
