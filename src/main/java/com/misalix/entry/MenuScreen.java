/*
 * Level-select screen that shows levels in pages of a 3-by-5 button grid, five pages in all, over
 * a background from ui.atlas. The two arrow buttons call move, which builds the neighbouring Page,
 * slides both pages by 800 units and, after a short delay, makes the new page the current one.
 * Each Page numbers its buttons from page*15+1, and a click passes that level number to onclick,
 * which opens the StickScreen built by Levels if it is not null. The back key returns to
 * MainMenuScreen.
 */
package com.misalix.entry;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.GridHelper;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.StickScreen;

public class MenuScreen extends BaseScreen {

    public MenuScreen(BaseGame game) {
        super(game);
        init();
    }

    BitmapFont fnt;
    TextureRegion region;
    MyBaseButton left;
    MyBaseButton right;

    final int row = 3;
    final int col = 5;

    private void init() {
        // Page.init reads fnt and region, so both must be set before the first Page is built
        // below.
        fnt = PlatformDC.get().tryGetBMF("font/font.fnt");

        //bg
        TextureAtlas bgAtlas = Utils.load_get("ui.atlas");
        this.region = bgAtlas.findRegion("cell0");
        TextureAtlas.AtlasRegion bgRegion = bgAtlas.findRegion("beijing");
        ScalableAnchorActor bgActor = new ScalableAnchorActor(bgRegion);
        bgActor.setAnchor(0, 0);
        stage.addActor(bgActor);


        page = new Page(0);
        stage.addActor(page);

        // The left arrow goes back one page and the right arrow goes forward one.
        this.left = new MySimpleButton(bgAtlas.findRegion("xiangzuo")) {
            @Override
            public void onClick() {
                move(true);
            }
        };
        this.right = new MySimpleButton(bgAtlas.findRegion("xiangyou")) {
            @Override
            public void onClick() {
                move(false);
            }
        };

        this.left.setPosition(320, 70);
        this.right.setPosition(320 + 160, 70);

        stage.addActor(this.left);
        stage.addActor(this.right);

        update_direction_visible();
    }

    /**
     * Pages run from 0 to MAX_PAGE - 1, so with 15 levels per page the grid covers levels 1 to 75.
     */
    final int MAX_PAGE = 5;

    void update_direction_visible() {
    }


    Page page;

    /**
     * Does nothing at either end of the page range. With left true, dir is -800: from page 2 the
     * new page 1 starts at x = 800, and both pages move 800 units left, so page 1 ends at 0 and
     * the old page at -800.
     */
    void move(boolean left) {
        final int level = 800;
        int p = page.page;
        boolean move_ok = true;
        if (p == 0 && left) {
            move_ok = false;
        }
        if (p == MAX_PAGE - 1 && !left) {
            move_ok = false;
        }
        if (!move_ok) {
            return;
        }

        int next = left ? p - 1 : p + 1;
        int dir = left ? -level : level;


        // the new page starts off-screen on the opposite side and slides in
        int init_x = -dir;
        // This local page shadows the field, so this.page below still means the page being
        // replaced.
        final Page page = new Page(next);
        page.setPosition(init_x, 0);
        // Inserted right after the current page in the stage root, so it draws above the old page
        // but below the arrow buttons, which were added later.
        stage.getRoot().addActorAfter(this.page, page);
        // Input is blocked during the slide so that no second move or level click can start while
        // a page is leaving.
        this.page.setTouchable(Touchable.disabled);
        page.setTouchable(Touchable.disabled);
        this.left.setTouchable(Touchable.disabled);
        this.right.setTouchable(Touchable.disabled);
        // The old page slides out, fades to half alpha and then removes itself from the stage.
        SequenceAction a = Actions.sequence(Actions.moveBy(dir, 0, 0.1f, Interpolation.elasticOut),
                Actions.alpha(0.5f, 0.1f),
                Actions.removeActor());
        this.page.addAction(a);
        page.addAction(Actions.moveBy(dir, 0, 0.1f, Interpolation.elasticOut));
        // After 0.15 s the new page becomes the current one and input comes back; until then
        // page.page still gives the old index.
        stage.addAction(Actions.delay(0.05f + 0.1f,
                Actions.run(new Runnable() {
                    public void run() {
                        MenuScreen.this.page = page;
                        MenuScreen.this.page.setTouchable(Touchable.enabled);
                        MenuScreen.this.left.setTouchable(Touchable.enabled);
                        MenuScreen.this.right.setTouchable(Touchable.enabled);
                        update_direction_visible();
                    }
                })));
    }

    /**
     * index is the 1-based level number from Page.click; if setup returns null, the screen stays
     * as it is.
     */
    void onclick(int index) {
        StickScreen screen = Levels.make2(index).setup(index);
        if (screen != null) {
            game.setScreen(screen);
        }
    }

    /**
     * One grid of 15 level buttons with red number labels for the page index it is given; init
     * must run before layout, which places and adds the actors that init creates.
     */
    class Page extends Group {

        Page(int page) {
            this.page = page;
            init();
            layout();
        }

        MyBaseButton[] btns = new MyBaseButton[15];
        FontActor[] labels = new FontActor[15];

        int page;
        public MyBaseButton at(int index) {
            return btns[index];
        }

        public MyBaseButton at(int row, int col) {
            // The parameter col shadows the grid width, hence MenuScreen.this.col: at(1, 2) gives
            // index 1*5+2 = 7.
            return btns[row * MenuScreen.this.col + col];
        }


        void click(int id) {
            // Maps a button id from 0 to 14 to a 1-based level: on page 2, id 4 gives 2*15+4+1 =
            // 35.
            int level = page * row * col + id + 1;
            onclick(level);
        }

        void init() {
            int level = page * row * col + 1;
            for (int i = 0; i < btns.length; i++) {
                final int ii = i;
                btns[i] = new MySimpleButton(region) {
                    @Override
                    public void onClick() {
                        click(ii);
                    }
                };
                // The text is fixed when the label is made; draw moves the label to its button's
                // position every frame, so it follows the button.
                labels[i] = new FontActor(fnt, "" + level) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        setPosition(btns[ii].getX(), btns[ii].getY());
                        super.draw(batch, parentAlpha);
                    }
                };
                // Labels ignore touches, so a click on a number reaches the button under it.
                labels[i].setTouchable(Touchable.disabled);
                labels[i].setColor(Color.RED);
                level++;
            }
        }

        void layout() {
            GridHelper h = new GridHelper(100, 120, 600, 340);
            h.setSize(row, col);
            for (int i = 0; i < btns.length; i++) {
                // Fills the grid row by row: i = 7 gives row 1, column 2.
                int r = i / col;
                int c = i % col;
                float x = h.xAt(c);
                float y = h.yAt(r);
                btns[i].setPosition(x, y);
                labels[i].setPosition(x, y);
            }
            for (MyBaseButton btn : btns) {
                addActor(btn);
            }
            // Labels are added after all the buttons so they draw on top of them.
            for (FontActor label : labels) {
                addActor(label);
            }
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        if (InputUtils.isBackKeyOK()) {
            game.setScreen(new MainMenuScreen(game));
        }
    }
}
