/*
 * Holds the hurt-overlay timing for one body part of a StickHuman. elapsed starts past fadeEnd, so
 * the overlay is idle until reHurt sets it to 0 with full alpha. act advances time and sets alpha
 * during the last 0.1 s. While elapsed is below fadeEnd, draw paints that body's hurt regions with
 * this color.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.misalix.rube.Drawer;

//when hurt, fade out
public class HurtBody {
    float fadeEnd, fadeStart;
    StickHuman human;
    int bodyIndex;
    float elapsed ;
    Color color = new Color(Color.WHITE);

    public HurtBody(StickHuman human, int bodyIndex) {
        this.fadeEnd = 4f;
        // The alpha change happens only in the final 0.1 s of the 4 s.
        this.fadeStart = fadeEnd - 0.1f;
        this.elapsed = this.fadeEnd + 1;
        this.human = human;
        this.bodyIndex = bodyIndex;
    }

    public void act(float dt) {
        if (elapsed > fadeEnd){
            return;
        }
        elapsed += dt;
        if(elapsed > fadeStart) {
            // alpha = (elapsed-3.9)/0.1; for example, elapsed 3.95 gives 0.5, and it reaches 1 at
            // 4.0.
            color.a  = Math.min((elapsed - fadeStart)/(fadeEnd - fadeStart), 1);
        }
    }
    //draw hurt vertex
    public void draw(Batch batch) {
        if (elapsed>=fadeEnd) {
            return;
        }
        batch.setColor(color);
        int i = bodyIndex;
        StickHuman h = this.human;
        Body body = h.bodies.get(i);
        Array<Drawer.ImageVertex> vList = h.vertices.get(i);
        Array<TextureRegion> hurts = h.hurtRegions.get(i);
        if (vList!=null) {
            for(int at=0;at<vList.size; ++at) {
                Drawer.ImageVertex v = vList.get(at);
                // hurtRegions is indexed in parallel with vertices; null regions are skipped.
                TextureRegion region = hurts.get(at);
                if (region!=null) {
                    h.drawerHurt.draw(batch, body, v, region);//one by one
                }
            }
        }
    }

    void noHurt() {
        elapsed = fadeEnd + 1;
    }

    void reHurt() {
        elapsed = 0;
        color.a = 1 ;
    }
}
