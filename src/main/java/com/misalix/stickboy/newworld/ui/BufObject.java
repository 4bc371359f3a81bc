/*
 * One buff button that owns a clickable button, a digit label showing its stored count and a
 * cooldown timer. setup must run before positioning or drawing, because it creates the button and
 * the label. A click goes through click_buf to take, which uses one buff through settings, plays a
 * sound, refreshes the label, posts the id on the screen's message hub and restarts the cooldown.
 * BufLayer calls update each frame and draws through drawFilled and drawNumber.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.misalix.common.BaseGame;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StickScreen;

public class BufObject {
    final int id;
    MyBaseButton button;
    private TexStringActor value;
    float coolingTime;
    /**
     * Seconds since the last use. -1 marks a use made this frame, and any value at or above
     * coolingTime means ready.
     */
    float elapsed;
    static final float radius = 29;
    float x, y;
    private static final float v_off_x = 20;    // 显示 数量 相对 按钮 的位置
    private static final float v_off_y = -20;

    public BufObject(int id) {
        this.id = id;
    }

    /**
     * 使用 flurry 记录。
     */
    private void log_flurry() {
        FlurryMessage msg = FlurryMessage.make("ITEM", "item_use", Const.buf_id_to_name(id));
        PlatformUtils.flurry(msg);
    }

    void click_buf(int id) {
        if(mayTake()) {
            take();
        } else {
            not_available(id);
        }
    }

    /**
     * 画冷却遮罩时，使用这个函数。
     * @param renderer
     */
    void drawFilled(ShapeRenderer renderer) {
        // The fraction of cooldown still left. The arc starts at 90 degrees and sweeps 360 times
        // that fraction, so with a quarter left it covers 90 degrees in 200 segments and shrinks
        // away as cooling finishes.
        float percent = 1 - getCoolingPercent();
        if (percent <= 0.0001f) {
            // nothing
        } else {
            int segments = Math.max((int)(800*percent), 10);
            renderer.arc(x, y, radius, 90, 360f * percent, segments);
        }
    }

    void drawLine(ShapeRenderer renderer) {

        // Same arc geometry as drawFilled; the renderer's current shape type decides whether it
        // comes out filled or outlined.
        float percent = 1 - getCoolingPercent();
        if(percent <= 0.0001f) {
            // nothing
        } else {
            int segments = Math.max((int)(800*percent), 10);
            renderer.arc(x, y, radius, 90, 360f * percent, segments);
        }
    }

    /**
     * 绘制bg，绘制 count 数字。
     * @param batch
     * @param valueBg
     */
    void drawNumber(Batch batch, TextureRegion valueBg) {
        // The background is centered on the label's position, offset (20, -20) from the button. It
        // is scaled by the label's scale around its own center so both match.
        float off_x = valueBg.getRegionWidth() / 2f;
        float off_y = valueBg.getRegionHeight() / 2f;
        float x = this.getX() + v_off_x - off_x;
        float y = this.getY() + v_off_y - off_y;
        batch.draw(valueBg, x, y,
                off_x, off_y,
                valueBg.getRegionWidth(), valueBg.getRegionHeight(),
                value.getScaleX(), value.getScaleY(),
                0.0f);

        value.drawMe(batch, 1.0f);
    }

    /**
     * 这个物品的可用数量
     * @return
     */
    int getAvailableNumber(Settings settings) {
        // A null argument falls back to the platform settings, as setup does when the label is
        // first built.
        if(settings == null) {
            settings = PlatformDC.get().getSettings();
        }
        int n = settings.getBufNumber(id);
        return n;
    }

    /**
     * 获得 冷却的百分比
     * @return
     */
    public float getCoolingPercent() {
        // Right after a use, elapsed is -1 and the clamp gives 0, a full mask. A coolingTime of 5
        // with elapsed 2.5 gives 0.5.
        float percent = elapsed / coolingTime;
        float r = MathUtils.clamp(percent, 0.0f, 1.0f);
        return r;
    }

    public float getCoolingTime() {
        return coolingTime;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * 当前不够，去买。关联商店
     */
    public void gotoShop() {
        S.play(3);

        BaseGame baseGame = Utils.getBaseGame();
        ShopScreen.pushShop( new ShopScreen(baseGame).setup(false) );
    }

    /**
     * 冷却完毕，返回true
     * @return
     */
    public boolean mayTake() {
        return elapsed >= coolingTime;
    }

    /**
     * 当前冷却中。
     * @param id
     */
    void not_available(int id) {
    }

    void setPos(float x, float y) {
        button.setPosition(x, y);
        value.setPosition(x + v_off_x, y + v_off_y);
        this.x = x;
        this.y = y;
    }

    BufObject setup(float coolingTime, TextureString digits) {
        this.coolingTime = coolingTime;
        // Starting at coolingTime makes a new buff usable at once, with no mask.
        this.elapsed = coolingTime;

        TextureAtlas atlas = Utils.load_get("sceneui.atlas");

        String name = "buf" + Const.buf_id_to_name(id);
        button = new MySimpleButton(atlas.findRegion(name)) {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return super.hit(x, y, touchable);
            }

            @Override
            public void onClick() {
                click_buf(BufObject.this.id);
            }
        };
        button.setScale(0.8f);
        value = new TexStringActor(digits, "" + getAvailableNumber(null));
        value.setScale(0.8f);

        return this;
    }

    void start_buf_sound_effect(int bufId) {

        // Ids without a case play no sound.
        switch(bufId) {
        case 0:
            S.play(40);
            break;
        case 1:
            S.play(43);
            break;
        case 2:
            S.play(41);
            break;
        case 3:
            S.play(44);
            break;
        case 4:
            S.play(46);
            break;
        case 5:
            S.play(45);
            break;
        }
    }

    /**
     * 媒介：通过 StickScreen 的消息系统发送使用buf的消息。
     */
    public void take() {
        // Uses go through only while BufLayer is enabled and StickScreen.tryGet returns a screen;
        // otherwise a click does nothing.
        if(button.getParent().getTouchable() == Touchable.enabled) {
            StickScreen ss = StickScreen.tryGet();
            if(ss != null) {
                Settings settings = PlatformDC.get().getSettings();
                // On a failed tryUseBuf the label and cooldown stay as they are, and the shop
                // screen is pushed instead.
                if( !settings.tryUseBuf(id) ) {
                    gotoShop();
                } else {
                    start_buf_sound_effect(id);
                    log_flurry();
                    // 修改数量
                    int n = getAvailableNumber(settings);
                    value.setString("" + n);

                    // The screen's shared message object is reused: only its i field is set to the
                    // buff id before it is sent to the hub with the argument 5.
                    MessageChannels.Message msg = ss.getShareMessage();
                    msg.i = id;
                    ss.getHub().sendMessage(msg, 5);

                    // reset cooling time
                    elapsed = -1.0f;
                }
            }
        }
    }

    /**
     * 更新冷却时间
     * @param deltaTime
     */
    public void update(float deltaTime) {
        // The -1 set by take holds for one frame, so on that frame mayTake is false and the mask
        // is full; counting then resumes from 0.
        if(elapsed < 0.0f) {
            // 小于0，表示reset状态。但立刻要重新置为0
            elapsed = 0.0f;
        } else if(elapsed < coolingTime) {
            // Counting stops at coolingTime, overshooting by at most one frame's delta.
            elapsed += deltaTime;
        } else {
            // do nothing. Just pending.
        }
    }

    public void updateBufNumber(Settings settings) {
        int n = getAvailableNumber(settings);
        value.setString("" + n);
    }
}
