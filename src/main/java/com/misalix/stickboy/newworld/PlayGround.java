/*
 * Stage group for a level that tracks the player, the enemies and the two kinds of bullet in
 * separate lists alongside its child actors. It also feeds each bullet's DynamicComponent into its
 * own DynamicSystem. The add and remove methods keep the lists, the scene graph and the system in
 * step. The FromContainer and double-underscore variants touch only the lists or the field, and
 * leave the actor's place in the group unchanged.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.DynamicSystem;

public class PlayGround extends Group {
	ComponentActor player;

	final Array<ComponentActor> enemies = new Array<ComponentActor>();
	final Array<ComponentActor> bulletsE = new Array<ComponentActor>();
	final Array<ComponentActor> bulletsP = new Array<ComponentActor>();


	final DynamicSystem ds = new DynamicSystem();

	public void addBullet(ComponentActor bullet) {
		BulletBox b_box = bullet.getComponentByType(BulletBox.class);
		// BulletBox type 2 marks enemy bullets and type 1 marks player bullets; any other value
		// throws before anything is added.
		switch (b_box.getType()) {
		case 2:
			bulletsE.add(bullet);
			break;
		case 1:
			bulletsP.add(bullet);
			break;
		default:
			throw new RuntimeException("bullet type not set");
		}
		DynamicComponent comp = null;
		if ((comp = bullet.getComponentByType(DynamicComponent.class)) != null) {
			ds.addComponent(comp);
		}
		addActor(bullet);
	}

	public void addEnemy(ComponentActor e) {
		enemies.add(e);
		addActor(e);
	}


	protected void addEnemy__(ComponentActor e) {
		// Unlike addEnemy, this skips duplicates by identity and does not attach the actor to the
		// group.
		if (!enemies.contains(e, true)) {
			enemies.add(e);
		}
	}


	final OrthographicCamera camera;

	public PlayGround(OrthographicCamera camera) {
		this.camera = camera;
	}

	public OrthographicCamera getCamera() {
		return camera;
	}

	public DynamicSystem getDynamicSystem() {
		return ds;
	}

	protected Array<ComponentActor> getEnemies() {
		return enemies;
	}

	protected Array<ComponentActor> getEnemyBullets() {
		return bulletsE;
	}

	public ComponentActor getPlayer() {
		return player;
	}

	protected Array<ComponentActor> getPlayerBullets() {
		return bulletsP;
	}

	final protected Rectangle box1 = new Rectangle();
	final protected Rectangle box2 = new Rectangle();


	void removeBullet(ComponentActor actor) {
		boolean exists = false;
		BulletBox b_box = actor.getComponentByType(BulletBox.class);
		switch (b_box.getType()) {
		case 2:
			exists = bulletsE.removeValue(actor, true);
			break;
		case 1:
			exists = bulletsP.removeValue(actor, true);
			break;
		default:
			// An unknown type returns early, so the actor stays in the group.
			return;
		}

		// The DynamicComponent is removed from the system only when the bullet was found in its
		// list, matching what addBullet registered.
		if (exists) {
			DynamicComponent dy_comp = actor.getComponentByType(DynamicComponent.class);
			if (dy_comp != null) {
				ds.removeComponent(dy_comp);
			}
		}

		actor.remove();
	}


	public void removeBulletFromContainer(ComponentActor b) {
		BulletBox bb = b.getComponentByType(BulletBox.class);
		switch (bb.getType()) {
		case 2:
			bulletsE.removeValue(b, true);
			break;
		case 1:
			bulletsP.removeValue(b, true);
			break;
		default:
			throw new RuntimeException("unknown bullet type =" + bb.getType());
		}
	}

	public void removeEnemy(ComponentActor e) {
		// Removal is by identity; an enemy that is not in the list is still detached from the
		// group.
		enemies.removeValue(e, true);
		e.remove();
	}


	public void removeEnemyFromContainer(ComponentActor e) {
		enemies.removeValue(e, true);
	}


	public void setPlayer(ComponentActor player) {
		this.player = player;
		addActor(player);
	}

	protected void setPlayer__(ComponentActor player) {
		this.player = player;
	}
}
