/*
 * Three buff behaviours for stick fighters. BoxStimulant and BoxShield are proxies: start() reads
 * per-character offsets and scale from the fighter's world-data properties. It then creates an
 * effect actor that follows the fighter's centre body at 4 pixels per physics unit, and end()
 * removes it. BufHP, when started, heals by a percentage of max HP and plays an effect that
 * follows hitBody. end() tolerates a start() that returned early.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.platform.PlatformDC;
import com.misalix.rube.Properties;
import com.misalix.rube.WorldData;
import com.misalix.stickboy.SkeletonActor;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.SpineCharacter;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;

public class Bufs {

    /**
     * The human and effect fields are set in start() and read back in end().
     */
    public static class BoxStimulant implements Buf.StimulantProxy {

        StickHuman human;
        SkeletonActor effect;

        @Override
        public void end(Buf buf, BufList bufList) {

            // Sends message code 133 through the active screen's hub, and only if a screen exists.
            StickScreen screen = StickScreen.tryGet();
            if (screen != null) {
                screen.getHub().sendMessage(null, 133);
            }
            // Stays null when start() returned early, because there was no actor.
            if (effect != null) {
                effect.clearActions();
                effect.remove();
            }

        }

        @Override
        public void start(Buf buf, final BufList bufList) {
            human = (StickHuman) bufList.getActor();
            // Without an actor, neither the base start nor the effect runs.
            if (human == null) {
                return;
            }

            Buf.Stimulant bufStimulant = (Buf.Stimulant) buf;
            bufStimulant.callStart(bufList);

            Properties p = human.worldData.getProperties();
            final int xxOffx, xxOffy;
            xxOffx = Properties.getInt(p, "xxOffx", 0);
            // Defaults are an offset of (0, -55) and a scale of 100. The 0.7 factor makes the
            // default scale 0.7, and xxScale 150 gives 1.05.
            xxOffy = Properties.getInt(p, "xxOffy", -55);
            int paraScale = Properties.getInt(p, "xxScale", 100);

            float mScale = paraScale / 100f * 0.7f;

            FooScreen screen = (FooScreen) Utils.getBaseGame().getBaseScreen();
            // For example, a body at (10, 20) with the default offsets is drawn at (40, 145).
            final float phy2pix = 4.0f;

            final Body body = human.getCenterBody();
            PlatformDC dc = PlatformDC.get();
            SpineData bufSpineData = dc.csv().getSpineData("BufStimulant");
            SkeletonData data = SpineCharacter.getSkeletonDataBySpineData(bufSpineData);
            // This act() override re-pins the effect to the body's current position on every
            // frame.
            effect = new SkeletonActor(data) {

                @Override
                public void act(float delta) {
                    super.act(delta);
                    Vector2 pos;
                    pos = body.getPosition();

                    setPosition(pos.x * phy2pix + xxOffx, pos.y * phy2pix + xxOffy);
                }

            };
            Vector2 pos = body.getPosition();
            // Places the effect before its first act() call, so the first drawn frame is already
            // in position.
            effect.setPosition(pos.x * phy2pix + xxOffx, pos.y * phy2pix + xxOffy);
            effect.setScale(mScale);
            // Loops the animation named in the CSV on track 0.
            effect.getAnimationState().setAnimation(0, bufSpineData.s("animation"), true);

            final Stage stage = human.getStage();
            // With no stage, the effect is created but not shown; end() still removes it.
            if (stage != null) {
                stage.addActor(effect);
            }
        }

    }

    public static class BoxShield implements Buf.ShieldProxy {
        ScalableAnchorActor effect;

        WorldData humanData;

        Body centerBody;
        float phy2pix;

        @Override
        public void end(Buf buf, BufList bufList) {
            // Any running animation is cleared, then the effect fades out over 0.15 s and removes
            // itself. Nothing is done if start() never created the effect.
            if (effect == null) {
                return;
            }
            effect.clearActions();

            SequenceAction remove = Actions.sequence(Actions.alpha(0.0f, 0.15f), Actions.removeActor());
            effect.addAction(remove);
        }

        @Override
        public ScalableAnchorActor getEffect() {
            return effect;
        }

        @Override
        public void start(Buf buf, final BufList bufList) {
            // The shield effect is a frame animation of the wudi atlas regions that tracks the
            // centre body. Offsets come from shieldOffx and shieldOffy, and the scale is
            // shieldScale percent.
            StickHuman human = (StickHuman) bufList.getActor();
            if (human == null) {
                return;
            }

            centerBody = human.getCenterBody();
            Buf.Shield shield = (Buf.Shield) buf;
            shield.callStart(bufList);

            humanData = human.worldData;

            Properties p = humanData.getProperties();
            final int paraOffx, paraOffy;
            paraOffx = Properties.getInt(p, "shieldOffx", 0);
            paraOffy = Properties.getInt(p, "shieldOffy", 0);
            int paraScale = Properties.getInt(p, "shieldScale", 100);

            float mScale = paraScale / 100f;

            FooScreen screen = (FooScreen) Utils.getBaseGame().getBaseScreen();
            phy2pix = 4.0f;

            effect = new ScalableAnchorActor(null) {

                @Override
                public void act(float delta) {
                    super.act(delta);
                    if (!(centerBody == null)) {
                        Vector2 pos;
                        pos = centerBody.getPosition();

                        setPosition(pos.x * phy2pix + paraOffx, pos.y * phy2pix + paraOffy);
                    }
                }

            };
            Vector2 pos = centerBody.getPosition();
            effect.setPosition(pos.x * phy2pix + paraOffx, pos.y * phy2pix + paraOffy);
            effect.setScale(mScale);
            TextureAtlas atlas = Utils.load_get("bomb.atlas");
            Array<TextureRegion> al = new Array<>(4);
            // Collects wudi1, wudi2 and so on up to the first missing index. A gap ends the
            // sequence, and a missing wudi1 leaves the array empty.
            for (int i = 1; ; ++i) {
                TextureAtlas.AtlasRegion region = atlas.findRegion("wudi" + i);
                if (region != null) {
                    al.add(region);
                } else {
                    break;
                }
            }

            // A count of -1 repeats without end, until end() clears the actions.
            effect.addAction(Actions.repeat(-1, new AnimateAction(1.0f, al)));
            // When the parent is a PolyGroup, the effect goes one level higher, so it is not
            // placed inside that group.
            Group group = human.getParent();
            if (group instanceof PolyGroup) {
                group = group.getParent();
            }
            if (group != null) {
                group.addActor(effect);
            }
        }
    }

    public static class BufHP extends Buf {
        float phy2pix, offx, offy;

        public BufHP(int id) {
            // The 0 duration goes to the Buf base together with the id.
            super(0.0f, id);
        }

        void addEffect(final StickHuman human) {
            Properties p = human.worldData.getProperties();
            int paraScale = Properties.getInt(p, "hpScale", 100);
            float mScale = paraScale / 100f;
            float paraOffx, paraOffy;
            paraOffx = Properties.getInt(p, "hpOffx", 0);
            paraOffy = Properties.getInt(p, "hpOffy", 0);

            // Shifts the effect 10 pixels lower than the configured hpOffy.
            paraOffy -= 10f;

            // Kept in fields because the follow action reads them on every frame.
            offx = paraOffx;
            offy = paraOffy;

            FooScreen screen = (FooScreen) Utils.getBaseGame().getBaseScreen();
            phy2pix = 4.0f;

            Vector2 pos = human.hitBody.getPosition();
            float x, y;
            x = pos.x * phy2pix + paraOffx;
            y = pos.y * phy2pix + paraOffy;
            PlatformDC dc = PlatformDC.get();
            SpineData data = dc.csv().getSpineData("BufHp");
            final ComponentActor effect = EffectUtils.play(data, "animation");
            effect.addAction(new Action() {
                @Override
                public boolean act(float delta) {

                    // Returning true ends the action once hitBody is gone, and the effect stops
                    // following. Returning false keeps it running.
                    if (human.hitBody == null) {
                        return true;
                    }
                    Vector2 pos = human.hitBody.getPosition();

                    effect.setPosition(pos.x * phy2pix + offx, pos.y * phy2pix + offy);
                    return false;
                }

            });
            effect.setPosition(x, y);
            effect.setScale(0.6f * mScale);

            // Needs the human to have a parent group.
            human.getParent().addActor(effect);

        }

        @Override
        public void start(BufList bufList) {
            super.start(bufList);
            StickHuman human = (StickHuman) bufList.getActor();

            if (human != null) {
                Health hp = (Health) human.getPartComponentByTag("hp");
                // Without an hp component there is neither a heal nor an effect.
                if (hp != null) {
                    int hpAmount;
                    // The heal is getValueAt(0) percent of max, truncated by integer division. A
                    // max of 250 at 30 gives 75, and a max of 7 at 10 gives 0.
                    hpAmount = hp.getMax() * getValueAt(0) / 100;
                    hp.getHp();
                    hp.addHP(hpAmount);
                    addEffect(human);
                }
            }
        }
    }
}
