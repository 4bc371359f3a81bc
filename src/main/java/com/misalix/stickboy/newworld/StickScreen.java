/*
 * Game screen that adds an 800x480 UI stage and a message hub on top of the base screen. The UI
 * stage shares the base stage's batch and gets input first through a multiplexer, which show
 * installs. Gameplay actors exchange data by filling one reused Message and sending it on a
 * numbered hub channel; coin updates, item switches and debug item keys all go this way. Coin
 * pickup effects are placed at the bottom of the UI stage.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;

import net.misalix.hub.Hub;

/**
 * 带UI舞台和消息中心的游戏屏幕
 */
public class StickScreen extends BaseScreen {
    final Stage ui_stage;
    public StickScreen(BaseGame baseGame) {
        super(baseGame);
        // Passing the base stage's batch lets both stages draw with one batch; a Stage given a
        // batch does not dispose it.
        ui_stage = new Stage(new StretchViewport(800, 480), stage.getBatch());

        // The UI stage comes first, so UI actors see and can consume input before the game stage.
        input = new InputMultiplexer(ui_stage, stage);
    }

    final Hub<MessageChannels.Message> hub;

    {
        // Instance initializers run before the constructor body, so the hub already exists when
        // the constructor runs.
        hub = new Hub<>();
    }

    public Stage getUi_stage() {
        return ui_stage;
    }

    public static StickScreen tryGet() {
        BaseScreen base_screen = Utils.getBaseGame().getBaseScreen();
        // Returns null both when no screen is set and when the current screen is another
        // BaseScreen subclass.
        if (base_screen != null && base_screen instanceof StickScreen) {
            return (StickScreen) base_screen;
        }
        return null;
    }



    public Hub<MessageChannels.Message> getHub() {
        return hub;
    }

    InputMultiplexer input;

    @Override
    public void show() {
        super.show();
        // Input is taken over each time the screen is shown, so the multiplexer replaces whatever
        // processor was set before.
        Gdx.input.setInputProcessor(input);
    }

    /* 角色通用的Actor消息交换所使用 */
    private final MessageChannels.Message message = new MessageChannels.Message();



    /**
     * Sends the shared message without reset, so only field i is updated and the other fields keep
     * their earlier values.
     */
    void send_buf(int id) {
        message.i = id;
        getHub().sendMessage(message, 5);
    }

    void add_debug_buf_key() {
        getUi_stage().getRoot().addListener(new InputListener() {

            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (keycode >= Input.Keys.NUM_0 && keycode <= Input.Keys.NUM_9) {
                    // The top-row and numpad digit keys both map to ids 0 to 9 by offset from
                    // their own 0 key.
                    int buf_id = keycode - Input.Keys.NUM_0;
                    send_buf(buf_id);
                } else if (keycode >= Input.Keys.NUMPAD_0 && keycode <= Input.Keys.NUMPAD_9) {
                    int buf_id = keycode - Input.Keys.NUMPAD_0;
                    send_buf(buf_id);
                }
                // The InputListener default returns false, so the key is not marked handled and
                // other listeners still see it.
                return super.keyDown(event, keycode);
            }
        });
    }

    /* 角色通用的Actor消息交换所使用 */
    public MessageChannels.Message getShareMessage() {
        // Every caller gets the same object after reset, so it must be filled and sent before the
        // next caller takes it.
        return message.reset();
    }

    public StickScreen setup(int level) {



        return this;
    }

    public static String glv_to_available_buf(int glv) {
        throw new IllegalArgumentException("invalid level type");
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // The UI stage updates and draws after the base screen, so it appears on top of the game.
        ui_stage.act(delta);
        ui_stage.draw();
    }

    public void switch_buf(boolean b) {
        MessageChannels.Message msg = getShareMessage();
        msg.i = b ? 1 : 0;
        getHub().sendMessage(msg, 131);
    }

    public static void add_send_CoinUpdate(int nums) {
        Settings settings = PlatformDC.get().getSettings();
        StickScreen tryGetMe = StickScreen.tryGet();

        // The balance is read before adding, so the message carries the old value and old+nums.
        // The stored coin total changes even when no StickScreen is active; only the message is
        // skipped then.
        long coin = settings.getCoin();
        settings.addCoin(nums);
        if (tryGetMe != null) {
            // 旧金币数和新金币数
            MessageChannels.Message msg = tryGetMe.getShareMessage();
            msg.l = coin;
            msg.l2 = coin+nums;
            tryGetMe.getHub().sendMessage(msg, 1);
        }
    }

    public void addIceEffect(Actor actor) {
        ice_effect_actor.add(actor);
    }

    private final Array<Actor> ice_effect_actor = new Array<>();

    public void clearIceEffect() {
        ice_effect_actor.clear();
    }

    /**
     * 返回的结果可以去重新设计位置
     */
    public Actor collect_coin_animation(float collect_x, float collect_y, int coin_value) {
        // Values of 5 or more play the other animation of the same spine data.
        String anim_name = coin_value >= 5 ? "animation3" : "animation";
        ComponentActor play = EffectUtils.play(PlatformDC.get().csv().getSpineData("Ejinbi"), anim_name);
        play.setPosition(collect_x, collect_y);
        play.setScale(1.2f);
        // Index 0 puts the effect under every other UI actor, so it never hides UI controls.
        getUi_stage().getRoot().addActorAt(0, play);
        S.play(6);
        return play;
    }

    protected float dest_coin_x() {
        return 630;
    }

    protected float dest_coin_y() {
        return 452;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Runs after the base disposal; the shared batch is left to the base stage, since ui_stage
        // was given it.
        ui_stage.dispose();
    }
}
