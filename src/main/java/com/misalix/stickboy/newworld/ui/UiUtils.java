/*
 * Builds an enemy health readout near the top of the 800×480 layout: a stretchable background bar
 * barXs wide, a head icon and a right-aligned digit string, all at the same height. The digit
 * actor is returned so the caller can update its text.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.TextureString;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.stickboy.Helper;

public class UiUtils {
    static TexStringActor enemy(Group ui, TextureAtlas atlas, float textX, float barXs) {
        // 敌人血量
        final int border = 14; // 边宽
        // The same border width is passed for both stretch insets.
        Xpatch jp = Xpatch.create(atlas.findRegion("valueBg"), border, border);
        XpatchActor bg = new XpatchActor(jp);
        bg.setWidth(barXs);
        bg.setAnchorX(0);
        Helper.add(ui, bg, textX, 480-40);

        Helper.add(ui, UI.makeSprite(atlas, "headIcon"), textX, 480-40);

        TextureString ts = new TextureString();
        ts.addDigits(atlas, "xx"); // 当前血
        ts.add('/', atlas.findRegion("slash"));
        TexStringActor hp = new TexStringActor(ts);
        hp.setAnchorX(1); // 右对齐
        // The text's right edge sits 10 units inside the end of the bar.
        Helper.add(ui, hp, textX + barXs - 10, 480-40);

        return hp;
    }
}
