/*
 * Base panel for a fixed 800×480 layout. It offers static factories for labels, full-screen masks
 * and sprites, a reflective button factory that wires each button to one shared clicker, and
 * helpers that place actors in rows or columns. Button clicks arrive in on_click with the button's
 * glv. hit returns this group whenever no child is hit, so touches that reach the panel go no
 * further.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.Const;

import java.lang.reflect.Constructor;

public class UI extends Group {

    /**
     * Transform stays off until an effect turns it on, and the origin is the layout centre, so any
     * scaling pivots there.
     */
    public UI(int glv) {
        this.glv = glv;
        this.setTransform(false);
        this.setOrigin(800f/2, 480f/2);
    }

    /**
     * Override to handle clicks from buttons made by makeButton1; the base does nothing.
     */
    protected void on_click(MyBaseButton button, int glv) {

    }

    /**
     * Single clicker shared by all buttons from makeButton1; it forwards to on_click.
     */
    private MyBaseButton.Clicker clicker = new MyBaseButton.Clicker() {
        @Override
        public void click(MyBaseButton button, int glv) {
            UI.this.on_click(button, glv);
        }
    };

    public MyBaseButton.Clicker getClicker() {
        return clicker;
    }

    /**
     * Places the actor at (x, y) in this group and returns it for chaining.
     */
    public Actor add(Actor actor, float x, float y) {
        actor.setPosition(x, y);
        addActor(actor);
        return actor;
    }

    public static FontActor makeLabel(BitmapFont font, CharSequence text) {
        return new FontActor(font, text);
    }

    public static FontActor makeLabel(BitmapFont font, CharSequence text, float s/* scale */) {
        FontActor label = makeLabel(font, text);
        label.setScale(s);
        return label;
    }

    public static FontActor makeLabel(String name, CharSequence text) {
        BitmapFont font = PlatformDC.get().tryGetBMF(name);
        return makeLabel(font, text);
    }

    public static FontActor makeLabel(String name, CharSequence text, float s/* scale */) {
        FontActor label = makeLabel(name, text);
        label.setScale(s);
        return label;
    }

    /**
     * Uses the 1×1 sub-region at offset (1, 1) of the named region, which the mask stretches over
     * the whole layout.
     */
    public static ScalableAnchorActor makeMask(TextureAtlas atlas, String name) {
        TextureAtlas.AtlasRegion region = atlas.findRegion(name);
        return makeMask(new TextureRegion(region, 1, 1, 1, 1));
    }

    public static ScalableAnchorActor makeMask(TextureRegion region) {
        ScalableAnchorActor mask = new ScalableAnchorActor(region){
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Undoes the parent's scale so the mask keeps its full size while the panel
                // scales; at parent scale 0.1 the mask draws at 10. It draws nothing without a
                // parent.
                Group parent = getParent();
                if (parent != null) {
                    setScale(1 / parent.getScaleX(), 1 / parent.getScaleY());
                    super.draw(batch, parentAlpha);
                }
            }

            // Reports a hit at any point, so the mask takes every touch that reaches it.
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                // 拦截除了UI按钮之外的所有区域
                return this;
            }
        };
        // Covers the 800×480 layout, tinted with the shared mask colour.
        mask.setSize(800, 480);
        mask.setOrigin(800/2, 480/2);
        mask.setColor(Const.mask_color);
        return mask;
    }

    static ScalableAnchorActor makeSprite(String name, String region, float sx, float sy, float degree) {
        return null;
    }

    static ScalableAnchorActor makeSprite(TextureAtlas atlas, String name, float sx, float sy, float degree) {
        TextureAtlas.AtlasRegion region = atlas.findRegion(name);
        return makeSprite(region, sx, sy, degree);
    }

    /**
     * Applies scale and a rotation in degrees to a new sprite.
     */
    public static ScalableAnchorActor makeSprite(TextureRegion region, float sx, float sy, float degrees) {
        ScalableAnchorActor sprite1 = new ScalableAnchorActor(region);
        sprite1.setScale(sx, sy);
        sprite1.setRotation(degrees);
        return sprite1;
    }

    public static ScalableAnchorActor makeSprite(String atlas, String name) {
        TextureAtlas ui_atlas = Utils.load_get(atlas);
        return makeSprite(ui_atlas, name);
    }

    public static ScalableAnchorActor makeSprite(TextureAtlas atlas, String name) {
        return new ScalableAnchorActor(atlas.findRegion(name));
    }

    static ScalableAnchorActor makeSpriteS(String atlas, String name, float scale) {
        return makeSpriteSS(atlas, name, scale, scale);
    }

    static ScalableAnchorActor makeSpriteS(TextureAtlas atlas, String name, float scale) {
        return makeSpriteSS(atlas, name, scale, scale);
    }

    public static ScalableAnchorActor makeSpriteS(TextureRegion region, float scale) {
        return makeSprite(region, scale, scale, 0);
    }

    static ScalableAnchorActor makeSpriteSR(String atlas, String name, float scale, float degree) {
        return makeSprite(atlas, name, scale, scale, degree);
    }

    static ScalableAnchorActor makeSpriteSR(TextureAtlas atlas, String name, float scale, float degree) {
        return makeSprite(atlas, name, scale, scale, degree);
    }
    static ScalableAnchorActor makeSpriteSS(String atlas, String name, float sx, float sy) {
        return makeSprite(atlas, name, sx, sy, 0f);
    }

    static ScalableAnchorActor makeSpriteSS(TextureAtlas atlas, String name, float sx, float sy) {
        return makeSprite(atlas, name, sx, sy, 0f);
    }

    /**
     * Sets an explicit size instead of a scale.
     */
    public static ScalableAnchorActor makeSpriteSZ(TextureAtlas atlas, String name, float w, float h) {
        ScalableAnchorActor sprite = makeSprite(atlas, name);
        sprite.setSize(w, h);
        return sprite;
    }

    public static ScalableAnchorActor makeSpriteSZ(TextureRegion region, float w, float h) {
        ScalableAnchorActor sprite = new ScalableAnchorActor(region);
        sprite.setSize(w, h);
        return sprite;
    }

    static ScalableAnchorActor makeSpriteR(String atlas, String name, float degree) {
        return makeSprite(atlas, name, 1, 1, degree);
    }

    static ScalableAnchorActor makeSpriteR(TextureAtlas atlas, String name, float degree) {
        return makeSprite(atlas, name, 1, 1, degree);
    }

    public static ScalableAnchorActor makeSpriteR(TextureRegion region, float degree) {
        return makeSprite(region, 1, 1, degree);
    }

    public <BTN extends MyBaseButton> BTN makeButton1(Class<BTN> clazz, TextureAtlas atlas, String command, int glv) {
        TextureAtlas.AtlasRegion region = atlas.findRegion(command);
        return makeButton1(clazz, region, glv);
    }

    /**
     * Needs a public constructor that takes a TextureRegion. The shared clicker and glv1 are
     * attached, and the result of setClicker is cast back to BTN. Any reflection failure is
     * printed and null is returned.
     */
    public <BTN extends MyBaseButton> BTN makeButton1(Class<BTN> clazz, TextureRegion region, int glv1) {
        BTN button = null;
        try {
            Constructor<BTN> ctor = clazz.getConstructor(TextureRegion.class);
            button = (BTN) ctor.newInstance(region).setClicker(clicker, glv1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return button;
    }

    /**
     * y steps by dy for every argument, nulls included, so a null leaves a gap in the column.
     */
    public void addCol(float x, float y, float dy, Actor... actors) {
        for (Actor actor : actors) {
            if (actor != null) {
                actor.setPosition(x, y);
                addActor(actor);
            }
            y += dy;
        }
    }

    /**
     * Centres the column on cy: with 3 actors, dy 60 and cy 240, they go at 180, 240 and 300.
     */
    public void addColCenter(float x, float cy, float dy, Actor... actors) {
        int n = actors.length;
        if (n > 0) {
            float y = cy - ((n-1) * dy)/2;
            addCol(x, y, dy, actors);
        }
    }

    /**
     * Works like addCol along x, and null entries still take a slot.
     */
    public void addRow(float x, float dx, float y, Actor... actors) {
        for (Actor actor : actors) {
            if (actor != null) {
                actor.setPosition(x, y);
                addActor(actor);
            }
            x += dx;
        }
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Falls back to this group even for points outside its bounds, so touches never pass to
        // actors behind the panel.
        Actor act = super.hit(x, y, touchable);
        if (act != null) {
            return act;
        }
        // 截取所有点击
        return this;
    }

    /**
     * Centres the row on cx: 4 actors 100 apart around 400 go at 250, 350, 450 and 550.
     */
    public void addRowCenter(float cx, float dx, float y, Actor... actors) {
        int n = actors.length;
        if (n > 0) {
            float x = cx - ((n-1) * dx)/2;
            addRow(x, dx, y, actors);
        }
    }

    public int glv() {
        return glv;
    }

    /**
     * Value given to the constructor and returned by glv().
     */
    int glv;
}
