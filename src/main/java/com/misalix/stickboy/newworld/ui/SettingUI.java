/*
 * Shows a modal settings panel over a full-screen mask. Its settingOps group holds music, sound
 * and notification checkboxes and a credits button. The credits group is built the first time it
 * is needed and swapped in place of settingOps. setup must be called before anything else, since
 * it assigns settings and settingOps. Entering the stage registers the panel with BackKeyObject.
 * close either shows the settings again from credits, or unregisters, unloads the atlas and
 * removes the panel. Each toggle flips the stored setting, flushes it and copies the new value to
 * its checkbox.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Const;

public class SettingUI extends UIEffect implements BackKeyObject.BackKeyOp {

    /**
     * A button that draws its base region and, when on is true, a check mark over it.
     */
    static class CheckBoxButton extends MySimpleButton {
        TextureRegion check;

        boolean on;

        public CheckBoxButton(TextureRegion region) {
            super(region);
        }

        @Override
        public void drawMe(Batch batch, float delta) {
            drawRegion(batch, region);
            if (on)
                drawRegion(batch, check);
        }

        void drawRegion(Batch batch, TextureRegion r) {
            if (r != null) {
                // Uses the region's own pixel size, not the actor's size, and scales and rotates
                // about the region's centre.
                float w = r.getRegionWidth(), h = r.getRegionHeight();
                float r_x = getX() - getAnchorX() * w, r_y = getY()
                        - getAnchorY() * h;
                batch.draw(r, r_x, r_y, w / 2, h / 2, w, h, getScaleX(),
                        getScaleY(), getRotation());
            }

        }

    }

    /**
     * Checkbox i gets tag 3 + i: 3 is music, 4 is sound effects and 5 is notifications, matching
     * TAG_MUSIC, TAG_SFX and TAG_NOTIFICATION.
     */
    private static final int TAG_BASE_0 = 3;
    private static final int TAG_BTN_CREDITS = 2;
    private static final int TAG_BTN_TUTORIAL = 1;
    private static final int TAG_CLOSE = 6;
    private static final int TAG_CLOSE_CREDITS = 7;
    private static final int TAG_MUSIC = 3;
    private static final int TAG_NOTIFICATION = 5;
    private static final int TAG_SFX = 4;
    final String atlas = "settings.atlas";

    Group credits;
    Actor maskActor;
    Group settingOps;
    Settings settings;
    TextureRegion maskRegion;

    public SettingUI() {
    }

    private void addBGUI() {
        TextureAtlas ta = Utils.load_get("shop.atlas");
        add(makeSprite(ta, "uiBg2"), 400, 240);
    }
    
    @Override
    public void onBack(BaseScreen screen) {
        close();
    }
    
    @Override
    protected void onEnter() {
        super.onEnter();
        
        // Registers on the current screen so that the back key reaches onBack while the panel is
        // shown.
        BackKeyObject.push(Utils.getBaseGame().getBaseScreen(), this);
    }
    
    @Override
    protected void onExit() {
        // Releases the atlas loaded in setup. close calls this before removing the panel.
        Utils.unload(atlas);
    }

    @Override
    protected void on_click(MyBaseButton button, int tag) {
        switch (tag) {
        case TAG_BTN_CREDITS:
            toggle_credits();
            break;
        case TAG_MUSIC:
            toggleMusic(button);
            break;
        case TAG_SFX:
            toggleSound(button);
            break;
        case TAG_NOTIFICATION:
            toggleNotification(button);
            break;
        // Like the back key, this first leaves credits if they are showing.
        case TAG_CLOSE:
            close();
            break;
        default:
            break;
        }
    }

    Group createCredits() {
        Group g = new Group();

        String[] roles = { "PRODUCER", "PROGRAMMER", "ARTIST", "ANIMATOR",
                "QA TESTER" };
        String[] creators = { "STUDIO", "STUDIO", "STUDIO", "STUDIO", "STUDIO" };

        TextureAtlas settings_ta = Utils.load_get("settings.atlas");
        Helper.add(g, makeSprite(settings_ta, "creditsTitle"), 400, 365);

        BitmapFont font = PlatformDC.get().tryGetBMF("font/font.fnt");
        
        // Entries are stored in reverse, the same order setup uses when it passes left_col[2],
        // left_col[1], left_col[0] to Helper.addCol.
        Actor[] col = new Actor[roles.length];
        // One shared text color for both columns.
        Color color = new Color(0.6313726f, 0.4392157f, 0.30588236f, 1);
        for (int i = 0; i < col.length; i++) {
            FontActor a = new FontActor(font, roles[i]);
            a.setAnchorX(0);
            a.setColor(color);
            a.setScale(0.7f);

            col[col.length - 1 - i] = a;
        }

        // The role column starts at x = 230. The array is handed over before the next loop refills
        // it with name labels.
        Helper.addCol(g, 800 / 2 - 170, 140, 40, col);
        
        for (int i = 0; i < col.length; i++) {
            FontActor a = new FontActor(font, creators[i]);
            a.setAnchorX(0);
            a.setColor(color);
            a.setScale(0.7f);

            col[col.length - 1 - i] = a;
        }

        // The name column sits 210 pixels to the right, at x = 440.
        Helper.addCol(g, 800 / 2 - 170 + 210, 140, 40, col);

        return g;
    }

    void close() {
        // If settingOps is attached, the settings view is showing, so the whole panel closes.
        // Otherwise credits are showing and the panel switches back to settings.
        if (settingOps.getParent() != null) {
            BackKeyObject.pop(Utils.getBaseGame().getBaseScreen(), this);
            onExit();
            remove();
        } else {
            toggle_credits();
        }

    }

    private void toggleMusic(MyBaseButton button) {
        // The new value comes from the stored setting, not the checkbox, so Settings stays the
        // source of truth. The flush then persists it before the checkbox and the player are
        // updated.
        final boolean on = !settings.isMusicOn();
        settings.setMusic(on);
        settings.flush();
        ((CheckBoxButton) button).on = on;

        PlatformDC.get().getPlayer().toggleMusic(on);
    }

    private void toggleNotification(MyBaseButton button) {
        System.out.printf("notification switch");
        final boolean on = !settings.isNotificationOn();

        settings.setNotification(on);
        settings.flush();

        ((CheckBoxButton) button).on = on;

        // Tells the platform layer that the notification setting has changed.
        PlatformUtils.call0(31);
    }

    private void toggleSound(MyBaseButton button) {
        boolean on = !settings.isSoundOn();
        settings.setSound(on);
        settings.flush();

        ((CheckBoxButton) button).on = on;
    }

    void toggle_credits() {
        // Credits are built only on the first request and reused afterwards.
        if (credits == null) {
            credits = createCredits();
        }
        // Exactly one of settingOps and credits is attached at a time, and close relies on this.
        if (settingOps.getParent() != null) {
            settingOps.remove();
            addActor(credits);
        } else {
            credits.remove();
            addActor(settingOps);
        }
    }

    public SettingUI setup() {
        settings = PlatformDC.get().getSettings();
        settingOps = new Group();

        TextureAtlas ta = Utils.load_get(atlas);
        TextureAtlas.AtlasRegion maskRegion_src = ta
                .findRegion("maskPlane");
        // A 1×1 texel from the maskPlane region is stretched to fill the mask.
        maskRegion = new TextureRegion(maskRegion_src, 1, 1, 1, 1);

        // full-screen mask that cancels out the parent's scale
        Actor mask = new ScalableAnchorActor(maskRegion) {

            @Override
            public void draw(Batch batch, float parentAlpha) {
                Group parent = getParent();
                if (parent != null) {
                    // Applies the inverse of the parent's scale, so the mask stays screen-sized
                    // during scale_in. With a parent scale of 0.5 the mask scale is 2, and 800 ×
                    // 0.5 × 2 = 800. Without a parent nothing is drawn.
                    setScale(1 / parent.getScaleX(), 1 / parent.getScaleY());
                    super.draw(batch, parentAlpha);
                }
            }
        };
        mask.setSize(800, 480);
        mask.setColor(Const.mask_color);
        add(mask, 400, 240);
        maskActor = mask;
        
        addBGUI();
        

        Helper.add(settingOps, makeSprite(ta, "settingTitle"), 400, 365);
        // The divider line is added to the panel itself, so it stays visible over both settings
        // and credits.
        add(makeSprite(ta, "line"), 400, 340);
        Helper.add(settingOps,
                makeButton1(MyScaleButton.class, ta, "btnCredits", TAG_BTN_CREDITS).setSoundID(4), 400, 120);

        MyBaseButton btnClose = makeButton1(MyScaleButton.class, ta, "x",
                TAG_CLOSE).setSoundID(4);
        // The close button belongs to the panel, not to settingOps, so it works from both views.
        add(btnClose, 646, 405);

        ScalableAnchorActor[] left_col = new ScalableAnchorActor[3];
        for (int i = left_col.length - 1; i >= 0; i--) {
            left_col[i] = makeSprite(ta, "L" + i);
            left_col[i].setAnchorX(0);
        }

        CheckBoxButton[] checkbox = new CheckBoxButton[3];
        
        TextureAtlas.AtlasRegion check = ta.findRegion("check");

        TextureAtlas.AtlasRegion r = ta.findRegion("checkBox");
        for (int i = 0; i < checkbox.length; i++) {
            checkbox[i] = (CheckBoxButton) makeButton1(CheckBoxButton.class, r, TAG_BASE_0 + i)
                    .setSoundID(4);
            checkbox[i].check = check;
        }
        // The checkboxes start from the stored settings, in the order given by their tags 3, 4 and
        // 5.
        checkbox[0].on = settings.isMusicOn();
        checkbox[1].on = settings.isSoundOn();
        checkbox[2].on = settings.isNotificationOn();

        Helper.addCol(settingOps, 800 / 2 - 175, 186, 58, left_col[2],
                left_col[1], left_col[0]);
        Helper.addCol(settingOps, 800 / 2 + 153, 186, 58, checkbox[2],
                checkbox[1], checkbox[0]);

        addActor(settingOps);
        // The panel animates in over 0.2.
        scale_in(0.2f);

        return this;
    }

}
