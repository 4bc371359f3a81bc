/*
 * Shows a column or row of buff buttons with their cooldown masks in the game scene UI. Buttons
 * are added as child actors and drawn by the group. draw then lays a translucent cooldown arc and
 * the remaining count over each one. act advances every buff's cooldown unless the layer is
 * paused. The layout methods only place buffs already added, so call them after addBufObject. The
 * group's touchable state doubles as the enable switch, since BufObject.take checks its parent's
 * touchable before using anything.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;

/**
 * 游戏场景UI里面有 增加buf 的按钮。
 * 管理这些buf，实际上是按钮。当按钮被按下的时候，应该设置游戏中的表现效果，
 * 然后<b>消耗</b>相应的数量。
 */
public class BufLayer extends Group {
    TextureRegion valueBg;
    /**
     * Insertion order decides the placement order in setCol, setRow and setRowCenter.
     */
    Array<BufObject> bufObjects = new Array<BufObject>(3);
    TextureString digits;
    boolean pause;
    Settings settings;

    /**
     * A single static renderer is shared by every layer and is used only between batch.end and
     * batch.begin in drawMask.
     */
    private static final ShapeRenderer renderer = new ShapeRenderer();

    public BufLayer() {
        super();

        setTransform(false);

        settings = PlatformDC.get().getSettings();
        TextureAtlas atlas = Utils.load_get("sceneui.atlas");
        valueBg = atlas.findRegion("box1");
        digits = new TextureString();
        digits.addDigits(atlas, "b");
    }


    private void available(SpriteBatch batch) {
    }

    private void drawMask(Batch batch) {
        // draw shape obj
        batch.end();
        renderer.setProjectionMatrix(batch.getProjectionMatrix());
        renderer.setTransformMatrix(batch.getTransformMatrix());
        // Blending is what lets the 0.6 alpha of the black mask show the button beneath; without
        // it the arc would be opaque.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        renderer.setColor(0, 0, 0, 0.6f);
        for(BufObject buf : bufObjects) {
            buf.drawFilled(renderer);
        }
        renderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);

        // draw buf number
        batch.begin();
        batch.setColor(Color.WHITE);
        for(BufObject buf : bufObjects) {
            buf.drawNumber(batch, valueBg);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if(!pause) {
            for(BufObject b : bufObjects) {
                b.update(delta);
            }
        }
    }

    public BufLayer addBufObject(int id, float coolingTime) {
        BufObject buf = new BufObject(id);
        buf.setup(coolingTime, digits);
        addBufObject(buf);
        return this;
    }

    void addBufObject(BufObject buf) {
        bufObjects.add(buf);
        // Adding the button to the group lets it receive input and be drawn by super.draw.
        addActor(buf.button);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        drawMask(batch);
    }

    public int getBufNumber() {
        return bufObjects.size;
    }

    public boolean isEnable() {
        return getTouchable() == Touchable.enabled;
    }

    public boolean isPause() {
        return pause;
    }

    /**
     * 把n个buf摆放在一列
     * @param x
     * @param y1
     * @param y2
     */
    public void setCol(float x, float y1, float y2) {
        int n = bufObjects.size;
        switch (n) {
        case 0:
            break;
        case 1: {
            BufObject buf = bufObjects.get(0);
            buf.setPos(x, (y1 + y2)/2);
            break;
        }
        default: {
            float y = y1;
            // Spreads n buffs evenly over the span: three buffs from y1 = 0 to y2 = 100 land at 0,
            // 50 and 100. A single buff is centered instead of dividing by n - 1 = 0.
            float dy = (y2 - y1) / (n-1);
            for(int i = 0; i < n; i++) {
                BufObject buf = bufObjects.get(i);
                buf.setPos(x, y);
                y += dy;
            }
            break;
        }
        }
    }

    public void setEnable(boolean b) {
        setTouchable(b ? Touchable.enabled : Touchable.disabled);
        System.out.println("enable buf layer = " + b);
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    /**
     * 把n个buf摆放在一行
     * @param x1
     * @param x2
     * @param y
     */
    public void setRow(float x1, float x2, float y) {
        int n = bufObjects.size;
        switch (n) {
        case 0:
            break;
        case 1: {
            BufObject buf = bufObjects.get(0);
            buf.setPos((x1 + x2) / 2, y);
            break;
        }
        default: {
            float x = x1;
            // Same even spacing as setCol, applied along x.
            float dx = (x2 - x1) / (n-1);
            for(int i = 0; i < n; i++) {
                BufObject buf = bufObjects.get(i);
                buf.setPos(x, y);
                x += dx;
            }
            break;
        }
        }
    }

    /**
     * 把n个buf摆放在一行，点间距固定。
     * @param x1
     * @param dx 点间距
     * @param y
     */
    public void setRow2(float x1, float dx, float y) {
        float x = x1;
        int n = bufObjects.size;
        for(int i = 0; i < n; i++) {
            BufObject buf = bufObjects.get(i);
            buf.setPos(x, y);
            x += dx;
        }
    }

    /**
     * 把n个buf摆放在一行，点间距固定。总中心位置是 centerX
     * @param centerX
     * @param dx 点间距
     * @param y
     */
    public void setRowCenter(float centerX, float dx, float y) {
        int n = bufObjects.size;
        if(n == 0) return;

        float x1;
        // Shifts the first buff left by half the row's width. With centerX 50 and dx 10, three
        // buffs (n/2 = 1 by integer division) go to 40, 50 and 60, and two buffs go to 45 and 55.
        if((n & 1) != 0) {
            // n 是奇数
            x1 = centerX - n/2 * dx;
        } else {
            // n 是偶数
            x1 = centerX - (n/2 - 0.5f) * dx;
        }
        setRow2(x1, dx, y);
    }

    /**
     * Rereads every count label from the stored settings, for counts that changed outside a take
     * call.
     */
    public void updateBufNumber() {
        for(BufObject buf : bufObjects) {
            buf.updateBufNumber(settings);
        }
    }
}
