/*
 * Builds and runs the panel shown when a level is won or lost, or when an endless run ends. setup
 * and setupEndless start the music, then wait 1.2 seconds before building the panel and running
 * onEnterFunc. Building stores the bundle, sets overState, saves progress or the high score, adds
 * the widgets and scales the panel in with touch disabled. When the scale-in ends, onScaleInDone
 * plays the star or fail Spine animation, turns touch back on and pays coins for newly earned
 * stars. Button ids go through on_click to screen changes, and a first failure may add a one-time
 * guide that leads to the shop.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.TransmitGame;

import java.util.Iterator;
import java.util.Set;

/**
 * Implements BackKeyOp with an empty onBack; onEnterFunc pushes the panel onto the back-key stack,
 * so the back key does nothing while it is shown.
 */
public class GameOverUI extends UIEffect implements BackKeyObject.BackKeyOp
{
	/**
	 * Click ids passed to makeButton1 and dispatched by on_click; the third button is Next after a
	 * win and Shop otherwise.
	 */
	public static final int B_MENU = 1;
	public static final int B_NEXT = 3;
	public static final int B_RETRY = 2;
	public static final int B_SHOP = 4;

	/**
	 * Values of overState; setup2 sets 1 or 2, setupEndless2 sets 3, and onScaleInDone compares
	 * against a local copy of 1.
	 */
	private static final int STATE_FAIL = 2;
	private static final int STATE_SUCCESS = 1;
	private static final int STATE_ENDLESS = 3;
	
	public static final String TAG = "Game-Over";
	private static final short button_dx = 112;
	private static final short yLv = 326;
	/**
	 * Vertical offset handed to PauseUI.addEndless when it lays out the endless results.
	 */
	private static final float yOff = 16f;

	
	/**
	 * Loaded by initAnimation; playAnimation uses its s() to turn a short name such as "s2" or
	 * "fail" into the Spine animation name.
	 */
	SpineData starSpineData;
	
	ComponentActor aniActor; // animation actor.
	SkeletonComponent skeletonComponent;
	/**
	 * Non-null only after initSuccess or initFailed; in endless mode it stays null, so
	 * onScaleInDone just enables touch.
	 */
	String animation = null;

	int overState;
	/**
	 * Holds "starN", "starEvaluator" or "eScore"; it is assigned in setup2/setupEndless2 before
	 * any method reads it.
	 */
	Bundle bundle;
	TextureString digits;
	TextureRegion maskRegion;
	TextureAtlas atlas;

	
	 /**
	  * Names the actor TAG so it can be looked up by name.
	  */
	 public GameOverUI(int level)
	{
		super(level);
		setName(TAG);
	}

	/**
	 * Draws one row per star evaluator, starting at y 238 and stepping by -42, so three rows sit
	 * at 238, 196 and 154. It needs the atlas field (set by initCommon) and a StarEvaluateData
	 * under "starEvaluator" in the bundle.
	 */
	private void addStarEvaluations()
	{
		StarEvaluateData data = bundle.getObject("starEvaluator", StarEvaluateData.class);
		int n = data.getEvaluatorNumber();
		float y = 238;
		final float dy = -42;
		
		final float xCtr = 400;

		Xpatch xpatch = Xpatch.create(atlas.findRegion("starMsgBg"), 7, 7);
		for (int i = 0; i < n; ++i, y += dy) // bg of star messages
		{
			XpatchActor xa = new XpatchActor(xpatch);
			xa.setWidth(411);
			xa.setAnchorX(0.5f);
			Helper.add(this, xa, xCtr, y);
		}

		// add star blocks.
		TextureRegion tr = atlas.findRegion("blockBg");
		// Three block backgrounds are always added at x 568, whatever n is; a check mark is drawn
		// over a block only when its evaluator is complete.
		Helper.addCol(this, 568, 238, dy,
			new ScalableAnchorActor(tr), 
			new ScalableAnchorActor(tr),
			new ScalableAnchorActor(tr));
		
		// add stars/checkouts.
		int i;
		// y is reset before each pass so the stars and the messages line up with the background
		// rows drawn above.
		y = 238;
		TextureRegion star = atlas.findRegion("starO");
		TextureRegion noStar = atlas.findRegion("starX");
		TextureRegion checkout = atlas.findRegion("check");
		
		float x = 220;
		for (i = 0; i < n; ++i, y += dy)
		{
			// The evaluator is judged against the whole data object; a completed one gets a star
			// and a check, an incomplete one a cross and no check.
			boolean complete = data.getEvaluatorAt(i).isComplete(data);
			ScalableAnchorActor k = new ScalableAnchorActor(complete? star: noStar);
			ScalableAnchorActor s = complete? new ScalableAnchorActor(checkout): null;
			Helper.add(this, k, x, y);
			if (s != null) Helper.add(this, s, 568, y);
		}
		
		// add messages
		x = xCtr;
		y = 238;
		for (i = 0; i < n; ++i, y += dy)
			data.getEvaluatorAt(i).addCheckoutMessage(this, x, y);
		
	}
	
	/**
	 * Loads ui.atlas and prepares the mask and level-digit glyphs; the mask is cut down to a
	 * single pixel of maskPlane at offset (1,1) before being passed to makeMask.
	 */
	private TextureAtlas init()
	{
        TextureAtlas atlas = Utils.load_get("ui.atlas");
		
		maskRegion = atlas.findRegion("maskPlane");
		maskRegion = new TextureRegion(maskRegion, 1, 1, 1, 1);

		digits = new TextureString();
		digits.addDigits(atlas, "lv");
		digits.add('/', atlas.findRegion("lvSlash"));
        
		return atlas;
	}
	
	/**
	 * Must run before initSuccess, initFailed or addStarEvaluations, because it assigns the atlas
	 * field they read. Adds the mask, the background from shop.atlas and three half-circle
	 * backdrops along the button row at y 112.
	 */
	private void initCommon()
	{
		atlas = init();
		add(makeMask(maskRegion), 400, 240);
		
		add(makeSprite(Utils.load_get("shop.atlas"), "uiBg2"), 400, 256);

		// buttons at the bottom
		TextureRegion tr = atlas.findRegion("halfCycle");
		Helper.addRowCenter(this, 400, 112, 66.5f,
			new ScalableAnchorActor(tr),
			new ScalableAnchorActor(tr),
			new ScalableAnchorActor(tr));
	}
	
	/**
	 * The bundle parameter is the same object setup2 has just stored in the field.
	 */
	private void initSuccess(Bundle bundle)
	{
		add(makeSprite(atlas, "successTitle"), 397, 371.5f);
		// A missing "starN" counts as 0; the value picks the animation name, e.g. 2 stars gives
		// "s2".
		addStars(bundle.get("starN", 0));
		add(makeSprite(atlas, "titleComplete"), 400, 316);
		add_buttons("btnNext", B_NEXT);
		addStarEvaluations();
                
        FontActor lv = makeLevel();
        lv.setScale(0.8f);
        add(lv, 400, 282);
	}
	
	/**
	 * Endless variant: the third button is Shop, and PauseUI.addEndless draws the rest of the
	 * results from endui.atlas.
	 */
	private void init_endless(int level, long score, long best)
	{
		initCommon();
		add(makeSprite(atlas, "endTitle"), 398, 371.5f);
		add_buttons("btnShop", B_SHOP);
		
		TextureAtlas endui = Utils.load_get("endui.atlas");
		PauseUI.addEndless(this, endui, glv, bundle, yOff);
	}
	
	/**
	 * Saves the stars and the completion of the level unless it failed.
	 */
	private void try_update_data()
	{
		// try_update_data is only called from setup2, where overState is either success or fail,
		// so in practice only a win writes the stars, marks the level finished and flushes.
		if (overState != STATE_FAIL)  // != fail
		{
			Settings settings = PlatformDC.get().getSettings();
			settings.updateLvStar(glv(), getStars());
			settings.finish(glv());
			settings.flush();
		}
	}

    /**
     * Pays coins only for stars beyond the count the screen recorded before this run. E.g. starN 3
     * with a last star count of 1 gives 2 new stars and 200 coins. The share message carries the
     * balance before (l) and after (l2) and is sent on the hub. The method assumes the current
     * screen is a CommonScreen and does nothing when there is no screen or there are no new stars.
     */
    void addBonus()
    {
    	CommonScreen cs = (CommonScreen) StickScreen.tryGet();
    	if (cs != null) { // find the stars, find the bonus ...
    		int starN = bundle.get("starN", 0) - cs.getLastStar();
    		if (starN >= 1) {
    			int bonus = starN_to_bonus(starN);
    			MessageChannels.Message shareMessage = cs.getShareMessage();
    			Settings settings = PlatformDC.get().getSettings();
    			shareMessage.l = settings.getCoin();
    			settings.addCoin(bonus);
    			shareMessage.l2 = settings.getCoin();
    			cs.getHub().sendMessage(shareMessage, 1);
    		}
    	}
    }
    
    void addLv()
    {
        BitmapFont bmf = PlatformDC.get().tryGetBMF("font/font.fnt");
        FontActor level = new FontActor(bmf, "LEVEL " + glv());
        add(level, 400, 342);
    }
    
    // compute the stars: 1, 2, 3 stars.
    void addStars()
    {
    	final int max = 3;
    	ScalableAnchorActor[] stars = new ScalableAnchorActor[max];
    	int n = getStars();
    	int i;
    	for (i = 0; i < n; ++i) // bright stars
    		stars[i] = makeSprite(atlas, "star3");
    	for (; i < max; ++i) // gray stars
    		stars[i] = makeSprite(atlas, "star2");
    	
    	// Fans the stars out: the outer two are scaled to 0.9 and tilted ±6 degrees, the left one
    	// mirrored. With n = 2 the row is bright, bright, gray; n is expected to be from 0 to 3.
    	stars[0].setFlipX(true);
    	stars[0].setScale(0.9f);
    	stars[0].setRotation(6);
    	stars[1].setScale(1f);
    	stars[2].setScale(0.9f);
    	stars[2].setRotation(-6);

    	add(stars[0], 290, 452);
    	add(stars[1], 400, 452);
    	add(stars[2], 510, 452);
    }
    
    /**
     * Stores the name so onScaleInDone knows to play it, then builds the skeleton actor.
     */
    void addStars(int n) 
    {
    	animation = "s" + n;
    	initAnimation(animation);
    }
    
    /**
     * Always lays out Menu, Retry and the given third button, centred on x 400. The third button
     * is named after its region so tryAddShopGuide can find "btnShop".
     */
    void add_buttons(String uiName, int uiId)
    {
        MyBaseButton next = makeButton1(MyScaleButton.class, atlas, uiName, uiId);
        next.setName(uiName);
        addRowCenter(400, 112, 89.5f,
            makeButton1(MyScaleButton.class, atlas, "btnMenu", B_MENU),
            makeButton1(MyScaleButton.class, atlas, "btnRetry", B_RETRY), 
            next);
    }
    
    /**
     * Implemented the behavior for guide.
     */
    GuideLayer guideLayer = null;
    MyBaseButton.Clicker guide_clicker = null;
    
    /**
     * Falls back to the panel itself when no child is hit, so touches never reach actors beneath
     * the panel, even while its touch is disabled.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
    	Actor a = super.hit(x, y, touchable);
    	return (a != null)? a: this;
    }
    
    /**
     * Copies the selected buff ids into an array and picks one uniformly at random, then converts
     * it to a shop index. The set must not be empty.
     */
    int decideGuideBufIndex()
    {
    	CommonScreen cs = (CommonScreen) StickScreen.tryGet();
    	Set<Integer> set = cs.getSelectedBufIds();
    	
    	// find a random element of set.
    	Array<Integer> as = new Array<Integer>(set.size());
    	Iterator<Integer> it = set.iterator();
    	while (it.hasNext()) {
    		as.add(it.next());
    	}
    	
    	Integer id = as.get(MathUtils.random(0, as.size - 1));
    	int index = ShopScreen.bufIdToIndex(id);
    	return index;
    }
    
    /**
     * Goto Shop Screen, step 1
     */
    void guideStep1()
    {
        BaseGame game = Utils.getBaseGame();
        ShopScreen ss = new ShopScreen(game).setup(false);
        ss.guideStep0(decideGuideBufIndex());
        ShopScreen.pushShop(ss);
        
        if (guideLayer != null) {
        	guideLayer.remove();
        	guideLayer = null;
        }
    }
    
    /**
     * Only id 0, the id the cloned shop button is registered with, starts the guide; any other id
     * is ignored.
     */
    void onGuideClick(MyBaseButton b, int id)
    {
    	switch (id) {
    	case 0: guideStep1();
    	case -1:
    	default:
    		break;
    	}
    }
    
    /**
     * Creates the Estars skeleton in its setup pose inside a 0.8-scaled actor at (400, 351);
     * nothing plays until playAnimation is called.
     */
    void initAnimation(String anim)
    {
    	aniActor = new ComponentActor(); 
    	aniActor.setScale(0.8f);
    	
    	starSpineData = PlatformDC.get().csv().getSpineData("Estars");
        SkeletonData data = PlatformDC.get().getSkeletonData(starSpineData, true);
        skeletonComponent = new SkeletonComponent(); 
        skeletonComponent.setup(data);
        skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch()); 
        aniActor.addComponent(skeletonComponent);
        skeletonComponent.getSkeleton().setToSetupPose();
        
        add(aniActor, 400, 351);
    }
    
    /**
     * Failed variant: Shop is the third button, the "fail" animation is used and the level text
     * sits lower, at y 261 instead of 282.
     */
    void initFailed(Bundle bundle)
    {
		add(makeSprite(atlas, "failedTitle"), 397, 373);
		add(makeSprite(atlas, "titleFailed"), 400, 303);
		add(makeSprite(atlas, "failedMsg"), 400, 196);
		add_buttons("btnShop", B_SHOP);

		animation = "fail";
		initAnimation(animation);
		
        FontActor lv = makeLevel();
        lv.setScale(0.8f);
        add(lv, 400, 261);       
    }
    
    // LEVEL  20
    FontActor makeLevel()
    {
    	// Yields text like "LEVEL  20", in a brown colour.
    	BitmapFont bmf = PlatformDC.get().tryGetBMF("font/font.fnt");
    	FontActor levelActor = new FontActor(bmf, "LEVEL  " + glv);
    	levelActor.setColor(0.5176471f, 0.3137255f, 0.11372549f, 1);
    	return levelActor;
    }
    
    /**
     * Runs when a non-fail animation completes: it may open the unlock panel, may ask for a
     * rating, and only then re-enables touch.
     */
    void onAnimationDone()
    {
		if (Levels.triggerEndless()) {
            UnlockPanel unlock = new UnlockPanel();
            addActor(unlock);
            unlock.show();
		}
                        
        try_show_rate();
        setTouchable(Touchable.enabled);
    }
    
	/**
	 * Runs right after the panel is built, inside the delayed action. It registers the back-key
	 * handler, shows the feature view, counts an ad interrupt and logs the result. Only a failure
	 * can start the shop guide; endless mode logs nothing here.
	 */
	protected void onEnterFunc()
	{
        StickScreen s = StickScreen.tryGet();
		if (s != null) BackKeyObject.push(s, this);
		
		PlatformUtils.showFeatureView();
        PlatformDC.get().getAdPolicy().addInterrupt();
        
		if (overState == STATE_SUCCESS)
		{
            FlurryMessage data = FlurryMessage.level("level_win", glv);
            PlatformUtils.flurry(data);
            // The same message is sent again with its key changed, but only the first time this
            // level is won.
            if (PlatformDC.get().getSettings().testAndSetFirstWon(glv()))
            {
                data.key = "level_first_win";
                PlatformUtils.flurry(data);
            }
		}
		else if (overState == STATE_FAIL)
		{
	        FlurryMessage data = FlurryMessage.level("level_fail", glv);
	        PlatformUtils.flurry(data);
	        tryAddShopGuide();
		}
	}
	/**
	 * Entrance of the guide steps.
	 *   1. Check whether user has guiding notes, if not then create one.
	 */
	void tryAddShopGuide()
	{
		final Settings settings = PlatformDC.get().getSettings();
		// The guide is shown once; the flag is set when the overlay is actually added, one second
		// later.
		if (!settings.hasGuideShopping())
		{
			PlatformUtils.closeFeatureView();
			if (guideLayer == null) {
				guideLayer = new GuideLayer();
			}
			
			final GuideLayer layer = guideLayer;
			StickScreen s = CommonScreen.tryGet();
			if (s != null) {
				final Stage stage = s.getUi_stage();
				// The overlay joins the UI stage after a one-second delay rather than being added
				// to this panel.
				stage.addAction(Actions.delay(1, new Action() {
					@Override
					public boolean act(float delta) {
						stage.addActor(layer);
						settings.setGuideShopping();
						return true;
					}
				}));
				
				layer.prepare();
				
				// add a button: Shop.
				if (guide_clicker == null) {
					guide_clicker = new MyBaseButton.Clicker() {
						@Override
						public void click(MyBaseButton btn, int id) {
							onGuideClick(btn, id);
						}
					};
				}
				
				// The clone is made from the "btnShop" named in add_buttons; after a failure the
				// third button is Shop, so the lookup finds it.
				MyBaseButton shopBtn = GuideLayer.cloneButton((MyScaleButton) findActor("btnShop"));
				shopBtn.setClicker(guide_clicker, 0);
				System.out.println("shop y = " + shopBtn.getY());
				
				final float scale = 0.9f;
				shopBtn.setScale(scale);
				// Pulls the clone's x toward the centre by the same factor as its scale, e.g. x
				// 500 becomes 400 + 100 × 0.9 = 490; y is fixed at 105.
				shopBtn.setPosition(400 + (shopBtn.getX() - 400)*scale, 105f);
				layer.addActor(shopBtn);
				layer.hintTapPoint(shopBtn.getX(), shopBtn.getY());
			}
		}
	}
	
	// the back key is ignored here.
	@Override
	public void onBack(BaseScreen s) {
	}
    
    /**
     * Goes to the next level, or to the endless entry screen once past the last level; e.g. with
     * 50 levels, finishing level 50 gives 51 > 50.
     */
    void onNext()
    {
    	PlatformUtils.call0(3);
        BaseGame game = Utils.getBaseGame();
        int lv = glv() + 1;        
        if (lv > Levels.level_count()) {
            game.setScreen(new EndlessLevelEntry2(game).setup());
        }
        else game.setScreen(new TransmitGame(game, lv));
    }
    
    void onRetry()
    {
        BaseGame game = Utils.getBaseGame();
        game.setScreen(new TransmitGame(game, glv));
    }
    
    void onShop(BaseGame g)
    {
    	ShopScreen s = new ShopScreen(g).setup(false);
    	ShopScreen.pushShop(s);
    }
    
    /**
     * After a win the level screen opens on the next level, after a failure on the same level;
     * endless mode returns to the endless entry screen.
     */
    void onMenu(BaseGame g)
    {
    	switch (overState) {
    	case STATE_ENDLESS: {
    		EndlessLevelEntry2 eles = new EndlessLevelEntry2(g);
    		eles.setup();
    		g.setScreen(eles);
    		break;
    	}
    	case STATE_FAIL:
    	case STATE_SUCCESS: {
    		int level = (overState == STATE_SUCCESS)? glv + 1 : glv;
    		g.setScreen(new LevelScreen(g).setup(level));
    		break;
    	}
    	default:
    		break;
    	}
    }

    /**
     * Play animation, set "touchable" flag.
     * @param anim name of animation.
     */
    void playAnimation(String anim)
    {
    	// Plays the animation once on track 0. On a win or endless run, the listener plays a sound
    	// for each star1–star3 event and runs onAnimationDone on completion. A failure enables
    	// touch at once without waiting.
    	AnimationState state = skeletonComponent.getAnimationState();
    	final String an = starSpineData.s(anim);
		state.setAnimation(0, an, false);
		
		if (overState != STATE_FAIL) {
			state.addListener(new AnimationState.AnimationStateAdapter() {
	            @Override
	            public void complete(int trackIndex, int loopCount) {
	                super.complete(trackIndex, loopCount);
	                S.play(7);
					onAnimationDone();
	            }
				@Override
				public void event(int trackIndex, Event event) {
					String eventName = event.getData().getName();
		    		if (eventName.equals("star1")) {
		    			S.play(47);
		    		} else if (eventName.equals("star2")) {
		    			S.play(48);
		    		} else if (eventName.equals("star3")) {
		    			S.play(49);
		    		}
				}
	        });
		} else
		{
	        setTouchable(Touchable.enabled);
		}
    }

	@Override
	protected void on_click(MyBaseButton b, int id)
	{
		BaseGame game = Utils.getBaseGame();
		// The click sound plays before any screen change.
		S.play(4);
		switch (id)
		{
		case B_MENU: {
			onMenu(game);
			break;
		}
		case B_RETRY:
			onRetry();
			break;
		case B_NEXT:
			onNext();
			break;
		case B_SHOP:
			onShop(game);
			break;
		default:
			break;
		}
	}
	
	// for scale_in effect.
	@Override
	protected void onScaleInDone()
	{
		if (animation != null) {
			playAnimation(animation);
		}
		else {
			setTouchable(Touchable.enabled);
		}
		
		// Equals STATE_SUCCESS, so coins are added only after a won level.
		final int SUCCESS = 1;
		if (overState == SUCCESS)
			addBonus();
	}
	
	int getStars()
	{
		// A missing "starN" counts as zero stars.
		return bundle.get("starN", 0);
	}
	
    // gen the bonus of coins: 3stars -> 300 coins.
    int starN_to_bonus(int n) {
    	return 100 * n;
    }
    
	@Override
	public GameOverUI scale_in() {
		// Scales in over 0.4 seconds with a bounce.
		scale_in(0.4f, Interpolation.bounceOut); 
		return this;
	}
	/**
	 * @param bundle
	 * @param play
	 *            true: success, false:fail
	 */
	public GameOverUI setup(Bundle bundle, boolean play)
	{
		// Success music is 3, failure music is 1; the panel itself is built 1.2 seconds later,
		// followed by onEnterFunc.
		PlatformDC.get().getPlayer().playBGM(play? 3: 1);  // success/fail BGM.
		addAction(Actions.delay(1.2f, new Action() {
			@Override
			public boolean act(float delta) {
				setup2(bundle, play);
				onEnterFunc();
				return true;
			}
		}));
		return this;
	}
	
	public GameOverUI setup2(Bundle bundle, boolean play)
	{
		// bundle and overState must be set before try_update_data and the init methods read them.
		this.bundle = bundle;
		this.overState = play? STATE_SUCCESS: STATE_FAIL;

		try_update_data();

		initCommon();
		if (play)
			initSuccess(bundle);
		else
			initFailed(bundle);
		
		// Touch stays off until onScaleInDone or the animation listener turns it back on.
		setTouchable(Touchable.disabled);
		scale_in();
        return this;
	}
	
	public GameOverUI setupEndless(Bundle bundle, final int level) {
		PlatformDC.get().getPlayer().playBGM(1);
		// Same delayed build as setup, with the failure music.
		addAction(Actions.delay(1.2f, new Action() {
			@Override
			public boolean act(float delta) {
				setupEndless2(bundle, level);
				onEnterFunc();
				return true;
			}
		}));
		return this;
	}
	
	public GameOverUI setupEndless2(Bundle bundle, int level)
	{
		this.bundle = bundle;
		this.overState = STATE_ENDLESS;
		
		// "eScore" is stored as a string, defaulting to "0"; the value returned by pushHighScore
		// is passed on as the best score.
		long e = Long.valueOf(bundle.get("eScore", "0"));
		long e2 = try_update_score(e, level);
		init_endless(level, e, e2);
		
		scale_in();
		return this;
	}
	
	long try_update_score(long score, int level)
	{
		Settings settings = PlatformDC.get().getSettings();
		return settings.pushHighScore(level, score);
	}

    void try_show_rate()
    {
    	Settings s = PlatformDC.get().getSettings();
        // if it was never rated, prompt for it
        if (!s.hasRate()) {
            RateUI rate = new RateUI() {
            	@Override
            	protected void onExit() {
        			super.onExit();
        			s.setRate();
        		}
            };
            
            StickScreen ss = StickScreen.tryGet();
            if (ss != null) {
            	rate.scale_in();
            	ss.getUi_stage().addActor(rate.setup());
            }
        }
    }
}
