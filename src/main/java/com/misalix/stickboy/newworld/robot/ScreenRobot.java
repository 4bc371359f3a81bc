/*
 * Builds the robot level screen: setup stores the level number, runs the base setup, then init
 * adds the background, the playground, the scene UI and the buffer list, in that order. The
 * level's enemy-order CSV drives the playground: its first row configures the player and its
 * second row the robot. addSceneUI reads the playground's timer and init_buf_list reads sui, so
 * the order inside init must be kept. After init, setup wires the combo text effect, the
 * endless-mode HP label and any tutorial.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.misalix.common.BaseGame;
import com.misalix.common.actor.TexStringActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

import java.util.List;

public class ScreenRobot extends CommonScreen{

    int glv;

	public ScreenRobot(BaseGame game) {
		super(game);
	}
	
	private void init() {
		
		OrthographicCamera camera = getOrthoCamera();
		
		Background bg = new Background(camera);
		stage.addActor(bg);
		
		init_layer(camera);
		
		addSceneUI();
		
		init_buf_list();
	}
	
	void addSceneUI(){
		PlatformDC.get().csv();
		// The timer duration is truncated to whole seconds, so 90.7 becomes 90, and is stored
		// under both "S" and "s0".
		int S = (int) pg.timer.getDuration();
		Bundle st = PlatformDC.get().getBundle();
		st.put("S", S);
		st.put("s0", S);
		st.put("flag", "timerIcon");
		st.putObject("timerObj", pg.timer);
		// glv must already be set by setup before init reaches this line.
		sui = new SceneUI(glv);
		
		getUi_stage().addActor(sui.setup(st));
	}

	public SceneUI getUi() {
		return sui;
	}

	public PlaygroundRobot getPg() {
		return pg;
	}

	SceneUI sui;
	PlaygroundRobot pg;
	
	void init_buf_list(){
		// A null result is skipped.
		BufLayer bl = super.init_buf_list(sui, Const.getCoolingTime(glv));
		if(bl != null){
			bl.setRowCenter(400, 80, 40);
		}
	}

	void init_layer(OrthographicCamera camera) {
		pg = new PlaygroundRobot(camera);
		pg.starEvaluateData = getStarEvaluateData();
		pg.setup(glv);
		
		// The offset picks the data file, so an offset of 3 loads "cs/lvR3.csv".
		final int tut_offset_level = Levels.offset(glv);
		List<EnemyOrderItem> datalist = Helper.loadCSV(EnemyOrderItem.class, "cs/lvR"+tut_offset_level+".csv");
		
		// The CSV needs at least two rows (player then robot), or get throws
		// IndexOutOfBoundsException.
		EnemyOrderItem headData = datalist.get(0);
		PlayerBehavior player = new PlayerBehavior(headData.toDataSource());
		player.setup(glv, camera);
		player.getActor().setPosition(headData.getBornX(), 120);
		pg.setPlayer(player);
		
		RobotBehavior robot = makeRobot(datalist.get(1));
		pg.setRobot(robot);
		
		stage.addActor(pg);
	}

	RobotBehavior makeRobot(EnemyOrderItem data){
		RobotBehavior robot = new RobotBehavior(data.toDataSource()).setup(glv);
		
		robot.getActor().setPosition(data.getBornX(), 120);
		return robot;
	}
	
	@Override
	public ScreenRobot setup(int glv) 
	{
		// Stored first because super.setup and init both run with this level, and init's helpers
		// read the field.
		this.glv = glv;
		super.setup(glv);
		init();
		
		setupTextEffect(230, 300, 230, 360);
		// pg exists only after init, so this must follow it.
		pg.comboCounter.setComboEffect(textEffect);
		
		try_set_endless_hp();
		tryAddTutorial(glv);
		
		return this;
	}

	void try_set_endless_hp(){
		// Only endless levels show the robot's HP text, and only when the UI holds an "rh" label.
		if (Levels.isEndlessLv(glv)){
			TexStringActor rh = sui.getObject("rh", TexStringActor.class);
			if(rh != null){
				rh.setString(pg.robot.boss_hp_str);
			}
		}
	}
}
