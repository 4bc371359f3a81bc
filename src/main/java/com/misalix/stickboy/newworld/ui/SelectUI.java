/*
 * Shows a level-preparation panel with back, shop and fight buttons, the coin total and six prop
 * buttons. Each prop is stored by its display index. index_to_buf_id turns that index into a buf
 * id, and the button tag is TAG_BTN_0 plus the index, so on_click can find the prop again. A
 * string of buf codes is read through bufCharToId and buf_id_to_index to fill available_props.
 * applyPropLV clears the selection and marks each prop active only when it is available and the
 * player has at least one. Clicking a prop toggles it between active and selected, with at most
 * three selected.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Const;

@Deprecated
public class SelectUI extends UI {
    /**
     * Button ids sent to on_click. Prop buttons use the TAG_BTN_* range 10–15, which does not
     * overlap these.
     */
    public static final int BTN_BACK = 1, BTN_SHOP = 2, BTN_FIGHT = 3;

    private static final int STATE_ACTIVE = 1;
    private static final int STATE_INACTIVE = 2;
    private static final int STATE_SELECTED = 3;
    /**
     * A prop tag minus TAG_BTN_0 gives its display index, for example 12 gives index 2.
     */
    public static final int TAG_BTN_0 = 10, TAG_BTN_1 = 11, TAG_BTN_2 = 12,
            TAG_BTN_3 = 13, TAG_BTN_4 = 14, TAG_BTN_5 = 15;
    /**
     * click_prop refuses to select a fourth prop.
     */
    public static final int MAX_PROP_AVAILABLE_SLOT = 3;
    /**
     * Maps a prop's display index to its buf id.
     */
    static final int[] index_to_buf_id = new int[] { 0, 2, 3, 1, 4, 5 };

    public static TexStringActor addCoinValue(Group group, long value) {
        TextureAtlas ta = Utils.load_get("shop.atlas");
        // The coin counter is placed at (700, 440) and shows the value with thousands separators.
        TexStringActor a = Helper.addCoinValue(group, ta, 700, 440);
        a.setString(Helper.formatNumberThousandSeparator(value));
        return a;
    }

    /**
     * Convert buffer's code to it's id
     */
    public static int bufCharToId(char c) {
        switch (c) {
        case 'A':
            return 3;
        case 'B':
            return 0;
        case 'C':
            return 1;
        case 'D':
            return 5;
        case 'E':
            return 2;
        case 'F':
            return 4;
        default:
            throw new IllegalArgumentException("bad buf code = " + c);
        }
    }

    /**
     * Convient method, potential slow
     */
    private static int buf_id_to_index(int buf_id) {
        // A linear search over six entries. For example, buf id 3 is found at index 2.
        int len = index_to_buf_id.length;
        for (int i = 0; i < len; i++) {
            if (index_to_buf_id[i] == buf_id)
                return i;
        }
        // A buf id outside the table is rejected instead of giving -1.
        throw new IllegalArgumentException("invalid buf id = " + buf_id);
    }

    static int[] to_buf_id_list(Array<PropActor> props) {
        final int number = props.size;
        // An empty selection gives null rather than an empty array, so callers must check for
        // null.
        if (number == 0)
            return null;

        int[] bufs = new int[number];
        for (int i = 0; i < number; i++) {
            // Each entry is the buf id, not the display index.
            bufs[i] = props.get(i).id();
        }
        return bufs;
    }

    Settings settings;
    SelectLevelScreen screen;

    TextureAtlas ta;
    TextureString ts;

    TexStringActor tsa;
    TexStringActor coinValue;
    /**
     * Props picked in display order. Its size is the slot count that click_prop checks against
     * MAX_PROP_AVAILABLE_SLOT.
     */
    Array<PropActor> selected_props = new Array<PropActor>();

    /**
     * Props allowed for the current level, filled only by cache_available_props(String).
     */
    Array<PropActor> available_props = new Array<PropActor>();

    /**
     * Indexed by display index. Its length always matches index_to_buf_id.
     */
    PropActor[] props;

    TextureRegion check;
    TextureRegion mask;

    TextureRegion valueBG;

    private static final int value_off_x = 30;
    private static final int value_off_y = -35;

    public SelectUI(SelectLevelScreen screen, int select_lv) {
        super(select_lv);
        this.screen = screen;
        init();
    }

    void addProps() {
        check = ta.findRegion("bufCheck");
        mask = ta.findRegion("bufMask");
        valueBG = ta.findRegion("box1");

        props = new PropActor[index_to_buf_id.length];

        for (int i = 0, len = props.length; i < len; i++) {
            props[i] = initProp(i);
        }

        addRow(60, 96, 135, props);
    }

    void applyPropLV(int lv) {
        // The selection is dropped first, so props selected for another level do not carry over.
        selected_props.clear();

        // always required reset available
        cache_available_props(lv);

        for (PropActor p : props) {
            // Identity comparison (true) is used, since the list holds the same PropActor objects
            // as props. A prop with zero stock stays inactive even when it is available.
            if (available_props.contains(p, true)
                    && settings.getBufNumber(p.id()) > 0) {
                p.changeState(STATE_ACTIVE);
            } else {
                p.changeState(STATE_INACTIVE);
            }
        }

    }

    void cache_available_props(int select_lv) {
    }

    void cache_available_props(String config_bufs) {
        // Clearing first means a null string leaves no props available.
        available_props.clear();

        if (config_bufs != null) {
            System.out.printf("buf list = '%s'\n", config_bufs);

            for (int i = 0, len = config_bufs.length(); i < len; i++) {
                char c = config_bufs.charAt(i);
                // An unknown character throws IllegalArgumentException and stops the parse. For
                // example, 'A' gives buf id 3, which buf_id_to_index turns into index 2, so
                // props[2] is added.
                int buf_id = bufCharToId(c);
                /**
                 * Convert to real index
                 */
                int index = buf_id_to_index(buf_id);
                available_props.add(props[index]);
            }
        }
    }

    void click_prop(PropActor p) {
        // Inactive props ignore clicks entirely.
        if (p.state != STATE_INACTIVE) {

            if (p.state == STATE_SELECTED) {
                p.changeState(STATE_ACTIVE);
                selected_props.removeValue(p, true);
            } else {
                // With three already selected, 3 + 1 > 3, so the click is silently ignored.
                if (selected_props.size + 1 <= MAX_PROP_AVAILABLE_SLOT) {
                    p.changeState(STATE_SELECTED);
                    selected_props.add(p);
                }
            }
        }
    }

    int getPropNumber(int id) {
        return settings.getBufNumber(id);
    }

    void init() {
        settings = PlatformDC.get().getSettings();

        ta = Utils.load_get("lv.atlas");

        ts = new TextureString();
        // Maps the characters '0'–'9' to the atlas regions prop0–prop9, so that tsa can draw prop
        // counts as images.
        for (int i = 0; i <= 9; i++) {
            char c = (char) ('0' + i);
            ts.add(c, ta.findRegion("prop" + c));
        }
        // One TexStringActor shared by every PropActor. Each draw sets its string and position
        // just before drawing.
        tsa = new TexStringActor(ts);
    }

    PropActor initProp(int id) {
        /**
         * Convert id to buffer id code
         */
        int buf_code = index_to_buf_id[id];
        int number = getPropNumber(buf_code);
        String name = "buf" + Const.buf_id_to_name(buf_code);
        return makeProp(name, id + TAG_BTN_0, number);
    }

    /**
     * Default, no prop is available.
     */
    boolean isPropAvailable(String name) {
        return false;
    }

    PropActor makeProp(String tex_name, int tag, int number) {
        PropActor p = new PropActor(tag);
        // The same tag serves as the click id, which is how on_click sends the event back to this
        // prop.
        p.setClicker(getClicker(), tag);
        p.setTextureRegion(ta.findRegion(tex_name));
        p.setNumber(number);
        return p;
    }

    @Override
    protected void on_click(MyBaseButton button, int id) {
        switch (id) {
        case BTN_SHOP:
            // The shop is built and pushed on top instead of replacing this screen.
            ShopScreen shop = new ShopScreen(Utils.getBaseGame()).setup(false);
            ShopScreen.pushShop(shop);
            break;
        case BTN_BACK:
            screen.onBack();
            break;
        case BTN_FIGHT:
            on_fight();
            break;
        case TAG_BTN_0:
        case TAG_BTN_1:
        case TAG_BTN_2:
        case TAG_BTN_3:
        case TAG_BTN_4:
        case TAG_BTN_5:
            // Subtracting the base turns the tag back into the display index used by props.
            click_prop(props[id - TAG_BTN_0]);
            break;
        default:
            break;
        }
    }

    void on_fight() {
        // The preparation dialog is set up for the level currently held by glv() and added to the
        // stage as an overlay.
        PrepareLvUI lv_prepare = new PrepareLvUI().setup(glv());
        getStage().addActor(lv_prepare);
    }

    void on_select_lv(int lv) {
        // Only the level is stored here; prop states are not refreshed.
        if (glv() != lv) {
            this.glv = lv;
        }
    }

    void setup() {
        MyScaleButton btnBack = makeButton1(MyScaleButton.class, ta, "btnBack",
                BTN_BACK);
        btnBack.setScaleFactor(1.1f).setSoundID(4);
        MyScaleButton btnShop = makeButton1(MyScaleButton.class, ta, "btnShop",
                BTN_SHOP);
        btnShop.setScaleFactor(1.1f).setSoundID(4);
        add(btnBack, 50, 440);

        add(btnShop, 750, 440);

        coinValue = addCoinValue(this, settings.getCoin());

        MyScaleButton btn1 = makeButton1(MyScaleButton.class, ta, "btnFight",
                BTN_FIGHT);
        btn1.setScaleFactor(1.1f);
        // The fight button is raised by half its own height.
        add(btn1, 700, btn1.getHeight() / 2);
    }

    class PropActor extends MyBaseButton {
        /**
         * Every prop starts active until applyPropLV or a click changes its state.
         */
        int number, state = STATE_ACTIVE;
        final int tag;

        /**
         * Holds the count as text so drawMe does not build a new string each frame. setNumber
         * keeps it current.
         */
        final com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();

        public PropActor(int tag) {
            super();
            this.tag = tag;
        }

        private PropActor setState(int state) {
            this.state = state;
            return this;
        }

        void changeState(int state) {
            this.setState(state);
        }

        @Override
        public void drawMe(Batch batch, float delta) {

            if (region != null) {
                float sx = getAnchorX(), sy = getAnchorY();
                float w = getWidth(), h = getHeight();
                // Turns the anchor into the bottom-left corner at which the region is drawn.
                float x = getX() - w * sx, y = getY() - h * sy;
                batch.draw(region, x, y, getOriginX(), getOriginY(), w, h,
                        getScaleX(), getScaleY(), getRotation());

                if (state == STATE_INACTIVE) {
                    // Inactive props get the mask drawn over them at the same size and transform.
                    batch.draw(mask, x, y, getOriginX(), getOriginY(), w, h,
                            getScaleX(), getScaleY(), getRotation());
                } else if (state == STATE_SELECTED) {
                    float w2 = check.getRegionWidth(), h2 = check
                            .getRegionHeight();
                    // The check mark uses its own size with the button's anchor and spins around
                    // its own centre.
                    x = getX() - w2 * sx;
                    y = getY() - h2 * sy;
                    batch.draw(check, x, y, w2 / 2, h2 / 2, w2, h2, getScaleX(),
                            getScaleY(), getRotation());
                }
                // Centres the count box on (getX() + 30, getY() - 35). A 40×20 box therefore
                // starts at (getX() + 10, getY() - 45).
                float valueX = getX() + value_off_x - valueBG.getRegionWidth()
                        / 2f;
                float valueY = getY() + value_off_y - valueBG.getRegionHeight()
                        / 2f;
                batch.draw(valueBG, valueX, valueY);

                tsa.setString(sb);
                float strX = getX() + value_off_x, strY = getY() + value_off_y;
                tsa.setPosition(strX, strY);
                tsa.draw(batch, delta);
            }
        }

        int id() {
            // Converts the tag back to a display index and then to a buf id. For example, tag 13
            // gives index 3, which gives buf id 1.
            return index_to_buf_id[tag - TAG_BTN_0];
        }

        public PropActor setNumber(int number) {
            this.number = number;

            this.sb.setLength(0);
            this.sb.append(number);
            return this;
        }
    }
}
