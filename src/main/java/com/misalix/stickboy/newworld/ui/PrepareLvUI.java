/*
 * Pre-level dialog where the player picks up to three buffs before starting. setup builds the
 * mask, background, title, play and close buttons, and six PropActor buttons in two rows of three;
 * each shows an icon, a state overlay and the owned count from Settings. Clicks go through
 * on_click: prop tags toggle selection in click_prop, play calls on_fight, and the close button
 * scales the dialog out. on_fight builds the level screen with the selected buff ids. setup must
 * run first, since it sets glv, settings and the shared digit actor.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.S;

import java.util.HashSet;
import java.util.Set;

@Deprecated
public class PrepareLvUI extends UIEffect {
	
	private static final int yOff = 0;
	
	/**
	 * Each PropActor holds one of three states: ACTIVE (selectable), INACTIVE (masked and not
	 * selectable) or SELECTED (check mark shown, and held in selected_props).
	 */
	private static final int STATE_ACTIVE = 1;	
	private static final int STATE_INACTIVE = 2;	// disable buf
	private static final int STATE_SELECTED = 3;
	
	public static final int TAG_BTN_0 = 10;
	public static final int TAG_BTN_1 = 11;
	public static final int TAG_BTN_2 = 12;
	public static final int TAG_BTN_3 = 13;
	public static final int TAG_BTN_4 = 14;
	public static final int TAG_BTN_5 = 15;
	
	private static final int value_off_x = 40;
	private static final int value_off_y = -30;
	
	private static final int BTN_PLAY = 1;
	private static final int BTN_X = 2;
	
	private static final int MAX_PROP_AVAILABLE_SLOT = 3;

	TextureString ts;
	TexStringActor tsa;
	TextureRegion mask;
	TextureRegion check;
	Settings settings;
	Array<PropActor> selected_props = new Array<PrepareLvUI.PropActor>();
	PropActor[] props;
	TextureRegion valueBG;
	Set<Integer> available_buf_ids = new HashSet<Integer>();

	static final char[] key_ = { 'A', 'B', 'C', 'D', 'E', 'F' };
	/**
	 * Maps slot index to buff id, where the slot index is tag minus TAG_BTN_0; for example, tag 13
	 * is index 3, which is buff id 5.
	 */
	static final int[] index_to_buf_id = { 3, 0, 1, 5, 2, 4 };

	/**
	 * Linear search: 'C' gives 2, and any char outside key_ throws.
	 */
	private static int buf_char_to_index(char c) {
		int len = key_.length;
		for (int i = 0; i < len; ++i) {
			if (key_[i] == c) {
				return i;
			}
		}
		throw new IllegalArgumentException("invalid buf char = " + c);
	}

	/**
	 * Inverse of index_to_buf_id: buff id 5 gives index 3, and unknown ids throw.
	 */
	private static int buf_id_to_index(int buf_id) {
		int len = index_to_buf_id.length;
		for (int i = 0; i < len; ++i) {
			if (index_to_buf_id[i] == buf_id) {
				return i;
			}
		}
		throw new IllegalArgumentException("invalid buf id = " + buf_id);
	}

	static void drawRegion(Batch sb, TextureRegion tr, float centerX, float centerY) {
		drawRegion(sb, tr, centerX, centerY, 1f);
	}

	static void drawRegion(Batch sb, TextureRegion tr, float centerX, float centerY, float scaleX) {
		drawRegion(sb, tr, centerX, centerY, scaleX, 0);
	}

	/**
	 * Draws tr centred on the given point, with the origin at its middle so that scale (applied
	 * equally to both axes) and rotation pivot about the centre. A 100x60 region centred at
	 * (400,290) starts at (350,260).
	 */
	static void drawRegion(Batch sb, TextureRegion tr, float centerX, float centerY, float scaleX,
			float rotation) {
		float width = tr.getRegionWidth();
		float height = tr.getRegionHeight();
		float originX = width / 2f;
		float originY = height / 2f;
		sb.draw(tr, centerX - originX, centerY - originY, originX, originY, width, height, scaleX, scaleX, rotation);
	}

	/**
	 * When drawing, its getX and getY are used as the centre point of the icon, overlay and count.
	 */
	class PropActor extends MyBaseButton {

		int state = STATE_ACTIVE;
		final int tag;
		int number;
		final com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();

		public PropActor(int tag) {
			this.tag = tag;
		}

		private PropActor setState(int s) {
			state = s;
			return this;
		}

		void changeState(int newState) {
			state = newState;
		}

		@Override
		public void drawMe(Batch sp, float parentAlpha) {
			if (region == null) {
				return;
			}
			float x0 = getX();
			float y0 = getY();
			drawRegion(sp, region, x0, y0, 0.7f);
			if (state == STATE_INACTIVE) {
    			drawRegion(sp, mask, x0, y0, 0.8538511f);
			} else if (state == STATE_SELECTED) {
				drawRegion(sp, check, x0, y0, 0.9f);
			}
			// value
			float dx = x0 + value_off_x;
			float dy = y0 + value_off_y;
			drawRegion(sp, valueBG, dx, dy);
			// tsa is one actor shared by every PropActor, so its string and position are reset
			// before each draw.
			tsa.setString(sb);
			tsa.setPosition(dx, dy);
			tsa.draw(sp, parentAlpha);
		}

		int id() {
			// Valid only for tags TAG_BTN_0 to TAG_BTN_5; other tags index outside the table.
			return index_to_buf_id[tag - TAG_BTN_0];
		}

		public PropActor setNumber(int number) {
			this.number = number;
			// Caches the decimal text once, so drawing reuses sb instead of formatting it every
			// frame.
			sb.setLength(0);
			sb.append(number);
			return this;
		}

	}
	

	Array<PropActor> available_props = new Array<PrepareLvUI.PropActor>();
	
	void cache_available_props(int glv) {
	}
	
	/**
	 * An inactive slot only shows a red float-up note, and a selected slot is released. An active
	 * slot is selected unless three are already chosen: with three selected, a fourth click shows
	 * "reach the max slots" until one is deselected.
	 */
	void click_prop(PropActor propActor) {
		if (propActor.state == STATE_INACTIVE) {
			floatupMessage(propActor.getX(), propActor.getY(), "not available in this mode");
		} else if (propActor.state == STATE_SELECTED) {
			propActor.state = STATE_ACTIVE;
			selected_props.removeValue(propActor, true);
			S.play(4);
		} else if (selected_props.size + 1 > MAX_PROP_AVAILABLE_SLOT) {
			floatupMessage(propActor.getX(), propActor.getY(), "reach the max slots");
		} else {
			propActor.state = STATE_SELECTED;
			selected_props.add(propActor);
			S.play(4);
		}
	}

	void close() {
		scale_out(0.2f);
		S.play(4);
	}
	
	/**
	 * Separate from PropActor.drawMe and uses different scales (0.65 for icons, 0.78 for the
	 * mask). It draws all icons, then all overlays, then value backgrounds, then counts, so each
	 * layer covers the previous one for all six.
	 */
	void drawBufs(SpriteBatch sp) {
		// bg
		for(PropActor e : props) {
			drawRegion(sp, e.getTextureRegion(), e.getX(), e.getY(), 0.65f);
		}
		// mask
		for(PropActor e : props) {
			if (e.state == STATE_INACTIVE) {
				drawRegion(sp, mask, e.getX(), e.getY(), 0.78f);
			} else if(e.state == STATE_SELECTED) {
				drawRegion(sp, check, e.getX(), e.getY(), 0.9f);
			}
		}
		
		// value bg
		for(PropActor e : props) {
			drawRegion(sp, valueBG, e.getX()+value_off_x, e.getY()+value_off_y);
		}
		// value
		for(PropActor e : props) {
			tsa.setString(e.sb);
			tsa.setPosition(e.getX()+value_off_x, e.getY()+value_off_y);
			tsa.draw(sp, 1);
		}
	}

	void floatupMessage(final float x, final float y, CharSequence msg) {
		// The float-up label is added at the slot position, then halved in scale and tinted red.
		Actor a = EffectUtils.float_up("font/font.fnt", msg, 40, 1.2f);
		add(a, x, y);
		a.setScale(0.5f);
		a.setColor(Color.RED);
	}
	
	@Override
	protected void on_click(MyBaseButton button, int tag) {
		switch (tag) {
		case BTN_PLAY:
			on_fight();
			break;
		case BTN_X:
			close();
			break;
		case TAG_BTN_0:
		case TAG_BTN_1:
		case TAG_BTN_2:
		case TAG_BTN_3:
		case TAG_BTN_4:
		case TAG_BTN_5:
			// Tags 10 to 15 become indexes 0 to 5 of props.
			click_prop(props[tag - TAG_BTN_0]);
			break;
		}
	}

	void on_fight() {
		int glv = glv();
		System.out.printf("start glv=%d, selected props number = %d\n", glv, selected_props.size);
		for (PropActor e: selected_props) {
			System.out.printf("\tid= %d, number=%d, state=%d\n", e.id(), e.number, e.state);
		}
		// Buffs are added to the screen before setup(glv), and the screen is shown only after
		// setup.
		CommonScreen ss = Levels.make2(glv); 
		// add selected prop to screen 
		for(PropActor e: selected_props) {
			ss.addBuf(e.id());
		}
		ss.setup(glv);
		Utils.getBaseGame().setScreen(ss);
		S.play(10);
		PlatformUtils.flurry(FlurryMessage.level("level_start", glv));
		// The first-play event is sent only when testAndSetFirstPlay returns true for this level.
		if(settings.testAndSetFirstPlay(glv)) {
			PlatformUtils.flurry(FlurryMessage.level("level_first_play", glv));
		}
	}


	/**
	 * Assigns glv and settings first because the prop counts and on_fight read them.
	 */
	PrepareLvUI setup(int glv) {
		this.glv = glv;
		settings = PlatformDC.get().getSettings();
		final TextureAtlas al = Utils.load_get("shop.atlas");
		// mask plane
		TextureAtlas.AtlasRegion mp = al.findRegion("maskPlane");
		TextureRegion maskTexr = new TextureRegion(mp, 1, 1, 1, 1);
		add(makeMask(maskTexr), 400, 240);
		// bg
		add(makeSprite(al, "uiBg2"), 400, 240);
		// add value bg
		valueBG = al.findRegion("bufValueBg");

		TextureAtlas ui = Utils.load_get("ui.atlas");
		
		if (Levels.isEndlessLv(glv)) {
			BitmapFont bmf = PlatformDC.get().tryGetBMF("font/font.fnt");
			FontActor fa = new FontActor(bmf, "ENDLESS");
			fa.setColor(Const.color0);
			add(fa, 400, 366);
		} else {
			// title
			ScalableAnchorActor title = makeSprite(ui, "LEVEL");
			title.setAnchorX(0);
			// These local ts and tsa shadow the fields and only build the title; the fields are
			// assigned further down for the counts.
			TextureString ts = new TextureString();
			ts.addDigits(ui, "L");
			TexStringActor tsa = new TexStringActor(ts, glv+"");
			tsa.setAnchorX(1);
			// The title is left-anchored and the number right-anchored, spaced by their combined
			// width plus 20 around centre 400.
			addRowCenter(400, title.getWidth()+tsa.getWidth()+20, 366, title, tsa);
		}
		add(makeSprite(ui, "line"), 400, 346);
		
		// button "play"
		add(makeButton1(MyScaleButton.class, ui, "play", BTN_PLAY), 400, 120);
		add(makeButton1(MyScaleButton.class, ui, "btnX", BTN_X), 646, 405);

		mask = ui.findRegion("bufMask");
		check = ui.findRegion("check");
		ts = new TextureString();
		ts.addDigits(al, "b");
		tsa = new TexStringActor(ts);
		props = new PropActor[6];
		for (int i = 0; i < props.length; ++i) {
			props[i] = new PropActor(TAG_BTN_0 + i);
			final int buf_id = index_to_buf_id[i];
			String btnName = Const.buf_id_to_name(buf_id);
			props[i].setNumber(settings.getBufNumber(buf_id));
			props[i].setTextureRegion(al.findRegion("icon" + btnName));
			props[i].setClicker(getClicker(), TAG_BTN_0 + i);
		}
		cache_available_props(glv); // get available buf id
		for (PropActor actor : props) {
			// Slots whose buff id is not in available_buf_ids start INACTIVE and cannot be
			// selected.
			actor.setState(available_buf_ids.contains(actor.id()) ? STATE_ACTIVE : STATE_INACTIVE);
		}
		// add props
		final float mid = 400;// (160+640)/2
		final float dx = 130;
		// Two rows of three, centred at x 400 with 130 spacing, at y 290 and y 200.
		addRowCenter(mid, dx, 290, props[0], props[1], props[2]);
		addRowCenter(mid, dx, 200, props[3], props[4], props[5]);
		// animation "scale in"
		scale_in(0.2f);
		return this;
	}

	
}
