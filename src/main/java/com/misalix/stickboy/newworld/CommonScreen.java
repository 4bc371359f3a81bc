/*
 * Shared base for level screens. setup(level) stores the level, reads its saved star count and its
 * level row from platform data, builds star evaluators from the row's star strings, and fills the
 * selected buf set from the row's item letters. init_buf_list later lays those ids out on a
 * BufLayer. Each render call polls the back key and passes it to handleBack. switch_buf ties the
 * pause permission to buf visibility.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.ReviveUI;
import com.misalix.stickboy.newworld.ui.SceneUI;
import com.misalix.stickboy.newworld.ui.SelectUI;
import com.misalix.stickboy.newworld.ui.WarningLayer;

import java.util.HashSet;
import java.util.Set;

public class CommonScreen extends StickScreen{

	protected int glv;
	protected int lastStar;
	protected GlvObj lvObj;
	/**
	 * Holds ids from Const.BUF_ID_*. Because it is a set, adding the same id twice keeps one
	 * entry. getSelectedBufIds returns this field itself, so callers see later changes and can
	 * modify it.
	 */
	private final Set<Integer> selected_bufs = new HashSet<Integer>(4);
	
	protected StarEvaluateData starEvaluateData = new StarEvaluateData();
	protected TextEffect textEffect = new TextEffect();
	public boolean enablePause = true;

	public CommonScreen(BaseGame game) {
		super(game);
	}
	
	/**
	 * The revive UI is attached only when a StickScreen is current. For endless levels the score
	 * is stored in the platform bundle as a decimal string under Const.ENDLESS_SCORE before setup
	 * reads the bundle.
	 */
	public static void showFailed(int level, long escore){
		ReviveUI reviveUI = new ReviveUI(level);
		StickScreen screen = StickScreen.tryGet();
		if(screen != null){
			Bundle bundle = PlatformDC.get().getBundle();
			if(Levels.isEndlessLv(level)){
				bundle.put(Const.ENDLESS_SCORE, ""+escore);
			}
			screen.getUi_stage().addActor(reviveUI.setup(bundle));
			reviveUI.scale_in();
		}
	}

	@Deprecated
	public CommonScreen TEST_select_all(int level){
		// Replaces the selection with one id per character of the level's available-buf string.
		String availableBufs = glv_to_available_buf(level);
		selected_bufs.clear();
		for(int i = 0, n = availableBufs.length(); i < n; ++i){
			selected_bufs.add(SelectUI.bufCharToId(availableBufs.charAt(i)));
		}
		return this;
	}
	public void addBuf(int id){
		selected_bufs.add(id);
	}
	
	public void addStarEvaluators(String... starEvaluator_strings) {
		for (String s : starEvaluator_strings) {
			starEvaluateData.addStarEvaluator(StarEvaluateData.build(s));
		}
	}
	
	public void copyBuf(CommonScreen other) {
		selected_bufs.clear();
		selected_bufs.addAll(other.selected_bufs);
	}
	
	public int getLastStar(){
		return lastStar;
	}
	public Set<Integer> getSelectedBufIds(){
		return selected_bufs;
	}
	
	public StarEvaluateData getStarEvaluateData(){
		return starEvaluateData;
	}
	
	/**
	 * Order matters: an open full-screen ad consumes the back press first, then the most recent
	 * handler on backOp gets it, and the pause UI opens only when neither applies and enablePause
	 * is true.
	 */
	protected void handleBack(){
		if(PlatformUtils.isShowingFullAd()){
			PlatformUtils.closeFullAd();
		}else if(backOp.size > 0){
			backOp.peek().onBack(this);
		}
		else if(enablePause){
			SceneUI.on_pause(glv);
		}
	}
	protected void initBufs(String items){
		// A null string leaves the current selection untouched, while any other string replaces
		// it.
		if(items == null) return;
		selected_bufs.clear();
		for(int i = 0; i < items.length() ; ++i){
			int id = 0;
			// Letters A to F map to buf ids. For example, "BA" selects BOMB (0) and SHIELD (3).
			// Repeated letters add one entry.
			switch(items.charAt(i)){
			case 'A':
				id = Const.BUF_ID_SHIELD;
				break;
			case 'B':
				id = Const.BUF_ID_BOMB;
				break;
			case 'C':
				id = Const.BUF_ID_ICE;
				break;
			case 'D':
				id = Const.BUF_ID_PORTAL;
				break;
			case 'E':
				id = Const.BUF_ID_HEAL;
				break;
			case 'F':
				id = Const.BUF_ID_STIMULANT;
				break;
			default:
				// Unknown characters are skipped, because the id < 0 check below drops them.
				id = -1;
				break;
			}
			if(id >= 0) addBuf(id);
		}
	}

	/**
	 * posX is indexed by buf id, so it needs at least Const.BUF_NUM (6) entries. Objects are added
	 * in the set's iteration order, not in selection order. The layer is added to the UI stage
	 * before setRow receives the row values 250, 550 and 40.
	 */
	protected BufLayer init_buf_list(SceneUI scene_ui, float[] posX) {
		BufLayer bufList = new BufLayer();
		for(int id : selected_bufs){
			float x = posX[id];
			bufList.addBufObject(id, x);
		}
		float bx = 250;
		float width = 550;
		float template_radius = 40;
		getUi_stage().addActor(bufList);
		bufList.setRow(bx, width, template_radius);
		scene_ui.setBufLayer(bufList);
		return bufList;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		PlatformUtils.closeFeatureView();
	}

	@Override
	public void render(float dt) {
		super.render(dt);
		if(InputUtils.isBackKeyOK()){
			handleBack();
		}
	}
	
	@Override
	public StickScreen setup(int level){
		// Must run before init_buf_list and tryAddWarningLayer, because those read the bufs, star
		// evaluators and glv that are set here.
		super.setup(level);
		this.glv = level;
		this.lastStar = PlatformDC.get().getSettings().getLvStar(level);
		// Every evaluator shares this screen's textEffect; setupTextEffect places that effect on
		// the UI root.
		starEvaluateData.textEffect = textEffect;
		lvObj = PlatformDC.get().csv().getGlvObj(level);
		for(int i=0,n=lvObj.getStarNumber();i<n;++i){
			addStarEvaluators(lvObj.getStarAt(i));
		}
		
		// A level row without items keeps any bufs already chosen through copyBuf or addBuf.
		if(lvObj.getItems() != null){
			initBufs(lvObj.getItems());
		}
		return this;
	}
	protected void setupTextEffect(float left, float y, float width, float height) {
		textEffect.setup(getUi_stage().getRoot(), left, y, width, height);
	}



	@Override
	public void show() {
		super.show();
		// The scene UI is looked up by actor name, and message 160 is sent only when that actor is
		// a SceneUI.
		Actor sceneui = getUi_stage().getRoot().findActor("scene-ui");
		if(sceneui instanceof SceneUI){
			((SceneUI)sceneui).receiveMessage(160, null);
		}
	}
	@Override
	public void switch_buf(boolean show) {
		super.switch_buf(show);
		// Hiding the bufs also stops the back key from opening pause, because enablePause follows
		// show.
		this.enablePause = show;
		
	}
	/**
	 * The tutorial is keyed by Levels.type, not by the exact level. The warning layer is added
	 * only when no tutorial is shown.
	 */
	protected void tryAddTutorial(int level) {
		int typeLv = Levels.type(level);
		if(PlatformDC.get().getSettings().tryShowTutorial(typeLv)){
			TutorialLayer layer = new TutorialLayer(this);
			getUi_stage().addActor(layer.setup(level));
		}
		else{
			tryAddWarningLayer();
		}
	}
	
	public void tryAddWarningLayer(){
		WarningLayer warning = new WarningLayer(glv).setup(starEvaluateData);
		getUi_stage().addActor(warning);
	}
}
