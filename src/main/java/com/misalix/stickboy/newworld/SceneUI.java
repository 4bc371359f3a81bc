/*
 * Builds a scene2d HUD: a health bar drawn from two nine-patches, a gold icon beside an animated
 * coin counter, a pause button and four skill buttons, all at fixed coordinates. The constructor
 * creates and places the actors, then queues a one-shot action so on_enter runs on the first act
 * and seeds the HP and coin values. Hub messages and the on_hp_changed and on_gold_changed methods
 * only set targets: the bar's width and dest_coin. Each draw or act then eases the shown value
 * toward its target. Clicks post hub codes 8 (pause) and 5 (skill slot) through the current
 * StickScreen.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.MyNinePatch;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.components.ComponentActor;
import com.misalix.components.Image;
import com.misalix.platform.PlatformDC;

import net.misalix.hub.Hub;

@Deprecated
public class SceneUI extends Group implements Hub.Listener<MessageChannels.Message> {
    final int glv;
    MyBaseButton[] buf_btns;

    /**
     * Single instance shared by all skill buttons; on_click_buf overwrites its i field before each
     * send.
     */
    final MessageChannels.Message message = new MessageChannels.Message();

    /**
     * Pixels reserved per coin digit when placing the gold icon left of the right-anchored
     * counter.
     */
    private static final int digit_width = 28;
    NinePatch bg_9;
    MyNinePatch patch;

    ScalableAnchorActor hp, gold;
    TexStringActor coin_value;
    MyBaseButton pause;
    /**
     * Bar width actually drawn, eased each frame toward hp_proxy's width, which holds the target.
     */
    float current_hp_value;
    /**
     * Full-health bar length in pixels, also used as the background patch width.
     */
    float hp_L;
    Actor hp_proxy;
    /**
     * current_coin is the number on screen; dest_coin is the value it counts toward on each act.
     */
    long current_coin;
    long dest_coin;

    /**
     * Receives the flying coin actors from on_collect, so setGround must be called before any
     * collect.
     */
    Group ground;

    public SceneUI(final int glv) {
        this.glv = glv;
        init();
        layout();
        // Running on the first act rather than now; returning true ends the action after one run.
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                on_enter();
                return true;
            }
        });
    }

    /**
     * Counts decimal digits by repeated division: 1234 gives 4, and any value up to 9, including 0
     * and negatives, gives 1.
     */
    static int digits(long val) {
        int ret = 1;
        while (val > 9) {
            val /= 10;
            ret++;
        }
        return ret;
    }

    private void init() {
        TextureAtlas tower = Utils.load_get("tower.atlas");
        hp = new ScalableAnchorActor(tower.findRegion("HP"));
        gold = new ScalableAnchorActor(tower.findRegion("jinbi"));
        pause = new MySimpleButton(tower.findRegion("pause")) {
            @Override
            public void onClick() {
                onPause();
            }
        };

        TextureRegion value_bg = tower.findRegion("xueliang1");
        TextureAtlas.AtlasRegion hp_region = tower.findRegion("xueliang");
        patch = new MyNinePatch(hp_region, 5, 5, 5, 5);
        patch.setAnchor(0, 0);
        bg_9 = new NinePatch(value_bg, 5, 5, 5, 5);
        hp_L = 200;
        final float h = value_bg.getRegionHeight();
        hp_proxy = new Actor() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The bar is centred vertically on y: height 20 at y 452 draws from 442.
                int H = (int) getHeight();
                float real_x = getX();
                float real_y = getY() - H / 2;
                float real_val;
                float value;
                float target = getWidth();
                // Moves a tenth of the way to the target width per frame, rounded: drawn 100
                // toward 200 gives 110, then 119.
                target = (int) (current_hp_value * 0.9f + target * 0.1f + 0.5f);

                // Snaps to the exact width once a step is at most one pixel, so rounding cannot
                // stall it just short.
                if (Math.abs(current_hp_value - target) <= 1) {
                    value = target = getWidth();
                } else {
                    value = target;
                }
                current_hp_value = value;
                real_val = value;

                batch.setColor(getColor());
                bg_9.draw(batch, real_x, real_y, hp_L, H);
                patch.draw(batch, real_x, real_y, (int) (real_val), H);
            }
        };
        hp_proxy.setSize(hp_L, h);
        PlatformDC platformDC = PlatformDC.get();
        coin_value = new TexStringActor(platformDC.getTextureString("wx")) {
            @Override
            public void act(float delta) {
                super.act(delta);
                // Steps a twentieth of the remaining gap per act, at least one coin: 0 toward 1000
                // adds 50, then 47 (950/20); gaps under 20 move one at a time.
                if (SceneUI.this.current_coin != dest_coin) {
                    long d = dest_coin - current_coin;
                    long offset = d / 20;
                    if (offset == 0) {
                        offset = d > 0 ? 1 : -1;
                    }
                    SceneUI.this.current_coin += offset;
                    coin_value.setString(current_coin + "");
                    // The counter grows leftward from its right anchor, so the icon shifts with
                    // the digit count.
                    update_gold_position();
                }
            }
        };

        // Each button's click handler captures its own slot index 0 to 3.
        this.buf_btns = new MyBaseButton[4];
        TextureAtlas.AtlasRegion button_region = tower.findRegion("jineng");
        for (int i = 0; i < buf_btns.length; i++) {
            final int finalI = i;
            this.buf_btns[i] = new MySimpleButton(button_region) {
                @Override
                public void onClick() {
                    on_click_buf(finalI);
                }
            };
        }
    }

    private void layout() {
        hp.setPosition(45, 452);
        hp_proxy.setPosition(90, 452);

        coin_value.setAnchor(1, 0.5f);
        coin_value.setPosition(745, 452);
        coin_value.setColor(Const.coin_color);
        coin_value.setScale(0.7f);

        gold.setY(452);
        pause.setPosition(775, 452);

        // Skill buttons sit 80 px apart: x 280, 360, 440, 520.
        int x = 280;
        for (int i = 0; i < buf_btns.length; i++) {
            buf_btns[i].setPosition(x, 35);
            x += 80;
        }

        this.addActor(hp);
        this.addActor(pause);
        this.addActor(hp_proxy);
        this.addActor(gold);
        this.addActor(coin_value);
        for (int i = 0; i < buf_btns.length; i++) {
            this.addActor(buf_btns[i]);
        }
    }

    private void update_gold_position() {
        // Counter at 745 showing 1234: icon x is 745 - 4*28, minus half the icon width.
        float x = coin_value.getX() - digits(current_coin) * digit_width -
                gold.getWidth() / 2;
        gold.setX(x);
    }

    public Group getGround() {
        return ground;
    }

    public void onPause() {
        StickScreen screen = StickScreen.tryGet();
        if (screen != null) {
            // Sends code 8 with no payload; nothing is sent while no StickScreen is current.
            screen.getHub().sendMessage(null, 8);
        }
    }

    void on_click_buf(int slot) {
        StickScreen screen = StickScreen.tryGet();
        message.i = slot;
        if (screen != null) {
            screen.getHub().sendMessage(message, 5);
        }
    }

    /**
     * Spawns a coin image at the attacked actor's position and pops it to 1.2x. It then shrinks
     * while flying to the gold icon over 1.5 s and removes itself; the coin values are left
     * unchanged.
     */
    public void on_collect(Actor attacked) {
        TextureAtlas pool = Utils.getTextureAtlas("tower.atlas");
        TextureAtlas.AtlasRegion jinbi = pool.findRegion("jinbi");
        ComponentActor actor = new ComponentActor();
        Image image = new Image();
        image.setRegion(jinbi);
        actor.addComponent(image);
        ground.addActor(actor);

        actor.setPosition(attacked.getX(), attacked.getY());
        Action action = Actions.sequence(
                Actions.parallel(
                        Actions.sequence(
                                Actions.scaleTo(1.2f, 1.2f, 0.20f),
                                Actions.scaleTo(0.3f, 0.3f, 1.5f)),
                        Actions.moveTo(gold.getX(), gold.getY(), 1.5f, Interpolation.exp10Out)),
                Actions.removeActor()
        );
        actor.addAction(action);
    }

    /**
     * Fills the bar and copies both targets into the shown values, so the first frame shows no
     * easing.
     */
    void on_enter() {
        on_hp_changed();
        on_gold_changed();
        current_hp_value = hp_proxy.getWidth();

        current_coin = dest_coin = PlatformDC.get().getSettings().getCoin();
        coin_value.setString(current_coin + "");
        update_gold_position();
    }

    public void on_gold_changed() {
        long coin = PlatformDC.get().getSettings().getCoin();
        on_gold_changed(coin);
    }

    public void on_gold_changed(long value) {
        dest_coin = value;
    }

    public void on_hp_changed() {
        on_hp_changed(1);
    }

    /**
     * Clamps to 0..1 and sets the target width: 0.5 with hp_L 200 gives 100, and 1.5 gives the
     * full 200.
     */
    public void on_hp_changed(float percent) {
        percent = MathUtils.clamp(percent, 0, 1);
        hp_proxy.setWidth(hp_L * percent);
    }

    @Override
    public boolean receiveMessage(int code, MessageChannels.Message msg) {
        switch (code) {
            case 1:
                dest_coin = msg.i2;
                break;
            case 2:
                on_hp_changed(msg.f);
                break;
            case 8:
            case 9:
                break;
            case 4:
                on_hp_changed(msg.f);
                break;
            default:
                return false;
        }
        return true;
    }

    public void setGround(Group ground) {
        this.ground = ground;
    }
}
