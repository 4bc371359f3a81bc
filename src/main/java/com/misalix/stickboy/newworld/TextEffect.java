/*
 * Shows two pop-up HUD labels on a scene2d Group: a combo count and a kills count. Each label is a
 * digit string drawn by a TexStringActor next to a word image. The constructor loads three digit
 * fonts and three word images per label from sceneui.atlas, indexed by tier. setup must run before
 * any show call, because it supplies the group that the prepare methods attach the actors to.
 * Combo pops use one-shot scale actions and stay visible until onComboTimeout, while kills pops
 * are driven frame by frame by XKillAction, which hides them itself after a delay.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;

public class TextEffect {
    Group group;
    /**
     * Tier-indexed digit fonts shared by both labels; indices 0, 1 and 2 come from the keys '1',
     * '2' and '3'.
     */
    final Array<TextureString> ts_digits = new Array<TextureString>(4);
    final Array<TextureRegion> combo_regions = new Array<TextureRegion>(4);
    final Array<TextureRegion> kills_regions = new Array<TextureRegion>(4);
    /**
     * combo_x is built on this builder, and showCombo rewrites it in place instead of handing the
     * actor a new string.
     */
    final StringBuilder combo_x_sb = new StringBuilder(3);
    final StringBuilder kills_x_sb = new StringBuilder(3);
    /**
     * -1 means nothing is shown. matchIndex maps it to tier -1, so the first show after start or
     * after a timeout always counts as a tier change.
     */
    int last_combo = -1;
    int last_kills = -1;
    XKillAction killAction;

    TexStringActor combo_x;
    ScalableAnchorActor combo_text;
    TexStringActor kills_x;
    ScalableAnchorActor kills_text;

    public TextEffect() {
        killAction = new XKillAction();
        {
            final char[] keys = { '1', '2', '3' };

            TextureAtlas xUIAtlas = Utils.load_get("sceneui.atlas");
            for (char k : keys) {
                TextureString ts = new TextureString();
                ts.addDigits(xUIAtlas, "et" + k);
                ts_digits.add(ts);
                combo_regions.add(xUIAtlas.findRegion("combo" + k));
                kills_regions.add(xUIAtlas.findRegion("kills" + k));
            }
        }

        combo_x = new TexStringActor(ts_digits.first(), combo_x_sb);

        combo_text = new ScalableAnchorActor((TextureRegion) null);

        kills_x = new TexStringActor(ts_digits.first(), kills_x_sb);
        kills_text = new ScalableAnchorActor((TextureRegion) null);
        // The action stays on kills_x for its whole life because act never returns true; it only
        // animates while needUpdate is set.
        kills_x.addAction(killAction);
    }

    /**
     * Returns the tier of value: the index of the first threshold it is below, or
     * thresholds.length if it reaches all of them, and -1 for zero or negative values. With {10,
     * 20}, 7 gives 0, 15 gives 1 and 20 gives 2.
     */
    static int matchIndex(int[] thresholds, int value) {
        if (value > 0) {
            for (int i = 0; i < thresholds.length; ++i) {
                if (value < thresholds[i]) {
                    return i;
                }
            }
            return thresholds.length;
        } else {
            return -1;
        }
    }

    void makeAppear(Actor actor) {
        actor.setScale(0.3f);
        actor.addAction(Actions.scaleTo(1.2f, 1.2f, 0.4f, Interpolation.bounceOut));
    }

    void makeAppear0(Actor actor) {
        actor.setScale(0.3f);
        actor.addAction(Actions.sequence(
                Actions.scaleTo(1.2f, 1.2f, 0.4f, Interpolation.bounceOut),
                Actions.visible(false)));
    }

    public void onComboTimeout() {
        combo_x.setVisible(false);
        combo_text.setVisible(false);
        last_combo = -1;
    }

    public void onKillsTimeout() {
        kills_x.setVisible(false);
        kills_text.setVisible(false);
        last_kills = -1;
    }

    boolean prepareCombo(int combo) {
        int[] thresholds = { 10, 20 };
        // Only a tier change swaps the font and word image; for example, going from 19 to 20 moves
        // from index 1 to index 2.
        boolean changed = matchIndex(thresholds, last_combo) != matchIndex(thresholds, combo);
        if (changed) {
            int index = matchIndex(thresholds, combo);
            combo_x.setMap(ts_digits.get(index));
            combo_text.setTextureRegion(combo_regions.get(index));
        }
        // Actors are attached on their first show, which needs the group set by setup.
        if (combo_x.getParent() == null) {
            group.addActor(combo_x);
        }
        if (combo_text.getParent() == null) {
            group.addActor(combo_text);
        }
        return changed;
    }

    boolean prepareKills(int kills) {
        // Kills tiers: 1 to 4 use index 0, 5 and 6 use index 1, and 7 and up use index 2.
        int[] thresholds = { 5, 7 };
        boolean changed = matchIndex(thresholds, last_kills) != matchIndex(thresholds, kills);
        if (changed) {
            int index = matchIndex(thresholds, kills);
            kills_x.setMap(ts_digits.get(index));
            kills_text.setTextureRegion(kills_regions.get(index));
        }
        if (kills_x.getParent() == null) {
            group.addActor(kills_x);
        }
        if (kills_text.getParent() == null) {
            group.addActor(kills_text);
        }
        return changed;
    }

    public TextEffect setComboPosition(float x, float y) {
        combo_x.setPosition(x, y);
        combo_text.setPosition(x, y);
        return this;
    }

    public TextEffect setKillsPosition(float x, float y) {
        kills_x.setPosition(x, y);
        kills_text.setPosition(x, y);
        return this;
    }

    public void setup(Group group, float comboX, float comboY, float killsX, float killsY) {
        this.group = group;
        setupCombo(comboX, comboY);
        setupKills(killsX, killsY);
    }

    void setupCombo(float comboX, float comboY) {
        // The word and number get opposite anchors, and the number is placed 15 units to the right
        // of the word's point.
        combo_text.setAnchorX(1);
        combo_x.setAnchorX(0);
        combo_text.setPosition(comboX, comboY);
        combo_x.setPosition(comboX + 15f, comboY);
    }

    void setupKills(float comboX, float comboY) {
        // Mirror of setupCombo: the anchors are swapped and the number is placed 15 units to the
        // left.
        kills_text.setAnchorX(0);
        kills_x.setAnchorX(1);
        kills_text.setPosition(comboX, comboY);
        kills_x.setPosition(comboX - 15f, comboY);
    }

    public void showCombo(int combo) {
        boolean changed = prepareCombo(combo);
        combo_x_sb.setLength(0);
        combo_x_sb.append(combo);
        combo_x.setVisible(true);
        combo_text.setVisible(true);
        // The word pops only when the tier changed, while the number pops on every call.
        if (changed) {
            makeAppear(combo_text);
        }
        makeAppear(combo_x);
        last_combo = combo;
    }

    public void showKills(int kills) {
        prepareKills(kills);
        // Unlike combo, the kills scaling and hiding are run by killAction rather than by queued
        // scene2d actions.
        killAction.showX(kills);
    }

    /**
     * Per-frame animator for the kills label. It scales the word and number from scale1 to scale2
     * with bounceOut over fade_in_time, then hides both once time runs out. Both elapsed fields
     * use -1 to mean not started.
     */
    class XKillAction extends Action {
        float time, fade_in_time = 0.2f;
        float delay_time = 2.0f;
        float number_elapsed_time = -1f, text_elapsed_time = -1f;
        /**
         * 2.2 seconds from a fresh show to hiding.
         */
        final float MAX_TIME = fade_in_time + delay_time;
        float scale1 = 0.3f, scale2 = 1.2f;
        boolean needUpdate = false;

        @Override
        public boolean act(float delta) {
            if (needUpdate) {

                update(delta);
            }
            return false;
        }

        void onTimeout() {
            kills_x.setVisible(false);
            kills_text.setVisible(false);
            text_elapsed_time = -1f;
            number_elapsed_time = -1f;
            needUpdate = false;
            kills_x.setScale(scale1);
            kills_text.setScale(scale1);
        }

        void showX(int kills_value) {
            kills_x_sb.setLength(0);
            kills_x_sb.append(kills_value);

            // When idle or timed out, a full 2.2 s countdown starts. While already showing, the
            // countdown is extended by what is left of the number pop; for example,
            // number_elapsed_time 0.05 adds 0.15 s.
            if (text_elapsed_time < 0f) {
                // init,
                time = MAX_TIME;
            } else {
                // update time
                time += Math.max(0f, fade_in_time - number_elapsed_time);
                // Once the number pop has finished, a new kill restarts it from scale1 and resets
                // the countdown, so each kill pops again and stays for 2.2 s.
                if (number_elapsed_time >= fade_in_time) {
                    number_elapsed_time = 0f;
                    time = MAX_TIME;
                    kills_x.setScale(scale1);
                }
            }
            needUpdate = true;
            kills_x.setVisible(true);
            kills_text.setVisible(true);
        }

        void update(float delta) {
            update_text(delta);
            update_X(delta);
            // The countdown is decremented after scaling. onTimeout then hides both actors and
            // puts them back at scale1, so the next show starts small.
            time -= delta;
            if (time < 0f) {
                onTimeout();
            }
        }

        void update_X(float delta) {
            if (number_elapsed_time >= fade_in_time) {
                // not update
                return;
            }

            // The first frame only marks the start, so the scale begins exactly at scale1; later
            // frames add delta. For example, elapsed 0.1 gives alpha 0.5 on the bounceOut curve,
            // and the clamp caps the scale at scale2 once past 0.2.
            if (number_elapsed_time < 0f) {
                number_elapsed_time = 0f;
            } else {
                number_elapsed_time += delta;
            }
            float scale = Interpolation.bounceOut.apply(scale1, scale2, Math.min(1f, number_elapsed_time / fade_in_time));
            kills_x.setScale(scale);
        }

        void update_text(float delta) {
            if (text_elapsed_time >= fade_in_time) {
                // not update
                return;
            }

            // Same timing as update_X, but for the word image. Later shows don't restart it, so
            // the word pops once per appearance.
            if (text_elapsed_time < 0f) {
                text_elapsed_time = 0f;
            } else {
                text_elapsed_time += delta;
            }
            float scale = Interpolation.bounceOut.apply(scale1, scale2, Math.min(1f, text_elapsed_time / fade_in_time));
            kills_text.setScale(scale);
        }
    }
}
