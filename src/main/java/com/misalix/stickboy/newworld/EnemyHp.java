/*
 * Component behavior that shows an hp bar above an enemy actor. tryAddHpBar attaches one instance
 * per actor when the data source's hpShow is non-zero, and it restarts the visibility timer. enter
 * builds a ProgressBar from the atlas regions named in the data source and adds it next to the
 * actor. update feeds the health percent to the bar each frame and hides the bar after
 * max_idle_time seconds without a showHP call; exit removes the bar.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.stickboy.newworld.ui.ProgressBar;

public class EnemyHp extends BaseBehavior{
	Health health;
	
	float elapsed, max_idle_time;
	ProgressBar hpBar;
	float offX, offY;
	DataSource dataSource;
	
	public static void tryAddHpBar(ComponentActor actor, Health health, DataSource source){
		int withHP = source.getInt("hpShow", 0);
		if(withHP == 0){
			return;
		}
		// Reusing an existing EnemyHp means repeated calls only restart the timer instead of
		// stacking more bars.
		EnemyHp hp = actor.getComponentByType(EnemyHp.class);
		if(hp == null){
			hp = new EnemyHp();
			hp.setup(health, source);
			actor.addComponent(hp);
		}
		hp.showHP();
	}
	
	private void updateHpPosition(){
		ComponentActor actor = getActor();
		float x = actor.getX() + offX;
		// The y offset is scaled by the actor's vertical scale and raised 10 units, while the x
		// offset is left unscaled.
		float y = actor.getY() + offY * actor.getScaleY() + 10;
		hpBar.setPosition(x, y);
	}
	
	@Override
	public void enter() {
		super.enter();
		ComponentActor actor = getActor();
		if(actor != null){
			initHpBar();
			
			Group group = actor.getParent();
			// When the actor sits inside a PolyGroup, the bar is added to that group's parent
			// instead.
			if(group instanceof PolyGroup){
				group = group.getParent();
			}
			group.addActor(hpBar);
		}
	}
	
	@Override
	public void exit() {
		if(hpBar != null) hpBar.remove();
	}
	
	void initHpBar(){
		TextureAtlas atlas = Utils.load_get("sceneui.atlas");
		String defaultBg = "hpBg0";
		String defaultFg = "hpFg0";
		String bg = dataSource.getString("hpBg", defaultBg);
		String fg = dataSource.getString("hpFg", defaultFg);
		TextureRegion bgRgn = atlas.findRegion(bg);
		TextureAtlas.AtlasRegion fgRgn = atlas.findRegion(fg);
		
		// Needs both named regions to exist in sceneui.atlas. The bar length defaults to the
		// background region's width.
		float len = dataSource.getInt("hpLen", bgRgn.getRegionWidth());
		// Negative offsets, including the -1 defaults from setup, mean unset. For x the bar is
		// centered (len 80 gives offX -40), and for y the character's hit_height is used.
		if(offX < 0){
			offX = -len/2;
		}
		if(offY < 0){
			offY = dataSource.getCharacterData().hit_height;
		}
		
		hpBar = new ProgressBar(len, health.getPercent());
		Xpatch pBg = Xpatch.create(bgRgn, 10, 10);
		Xpatch pFg = Xpatch.create(fgRgn, 10, 10);
		hpBar.setBars(pBg, pFg);
		hpBar.setAnchorX(0F);
	}
	
	public EnemyHp setup(Health healthIn, DataSource data){
		this.health = healthIn;
		this.dataSource = data;
		// Given in milliseconds with a default of 5000 and stored as seconds, so the default is
		// 5.0.
		this.max_idle_time = data.getInt("max_idle_time", 5000)/1000f;
		this.offX = data.getInt("hpBarOffX", -1);
		this.offY = data.getInt("hpBarOffY", -1);
		return this;
	}
	
	public void showHP(){
		this.elapsed = 0;
		if(hpBar != null){
			hpBar.setVisible(true);
			updateHpPosition();
		}
	}
	
	@Override
	public void update(float dt) {
		// An elapsed of -1 marks the bar hidden. Percent and position updates then stop until
		// showHP resets elapsed to 0.
		if(elapsed < 0f) return;
		elapsed += dt;
		if(elapsed >= max_idle_time){
			if(hpBar != null){
				hpBar.setVisible(false);
			}
			elapsed = -1;
		}
		if(hpBar != null){
			float p = Math.max(0, health.getPercent());
			hpBar.setDestPercent(p);
			float sp = hpBar.getShowPercent();
			// Once the displayed percent reaches 0, the bar is detached from its parent.
			if(sp <= 0f){
				hpBar.remove();
			}
			updateHpPosition();
		}
	}
}
