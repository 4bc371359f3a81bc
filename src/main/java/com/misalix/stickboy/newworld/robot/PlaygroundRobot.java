/*
 * Runs a player-versus-robot boss fight as a scene2d Group. On each unpaused frame, act() eases
 * the camera and tests the player's bullets in bulletsP against the robot's defense slots, then
 * its weak slots, then its body hitbox. A hit applies damage plus a combo bonus, and bullets that
 * leave the camera window or fall to the ground are removed. Power-ups and pause, revive and
 * buff-end events arrive as hub messages, and receiveMessage routes them to handlers that attach
 * BufList buffs to the player. setup(glv), setPlayer and setRobot must run before the first act().
 * The collision checks share the scratch rectangles box1 and box2, so only one check can use them
 * at a time.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.DynamicSystem;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.ComboCounter;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.Revive;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.Timer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.GameOverUI;

import java.util.Map;

import net.misalix.hub.Hub;

/**
 * Receives MessageChannels messages by channel id through the Hub.Listener callback
 * receiveMessage.
 */
public class PlaygroundRobot extends Group implements Hub.Listener<MessageChannels.Message>{
	ScalableAnchorActor moveBack;
	OrthographicCamera camera;
	PlayerBehavior player;
	RobotBehavior robot;
	ComboCounter comboCounter;
	StarEvaluateData starEvaluateData;
	GlvObj lvObj;
	int glv;
	Timer timer;
	/**
	 * While true, act() returns at once, so game logic, queued actions and bullet dynamics all
	 * freeze.
	 */
	boolean paused;
	/**
	 * Once true, act() stops game logic, the timer and the combo counter, but still cleans bullets
	 * and runs actions, so death and failure effects can play out.
	 */
	boolean gameover;

	/**
	 * Scratch rectangles reused by every collision check; box1 is also the rectangle inside bbox1,
	 * so filling bbox1 overwrites box1.
	 */
	final Rectangle box1 = new Rectangle();
	final Rectangle box2 = new Rectangle();
	final BBox bbox1 = new BBox();
	final BBox bbox2 = new BBox();
	/**
	 * Live player bullets, all of type 1. Loops walk this list backwards so that removeIndex(i)
	 * during a loop does not skip entries.
	 */
	Array<ComponentActor> bulletsP = new Array<ComponentActor>();
	/**
	 * Moves the bullets whose DynamicComponent was registered in addBullet; it is updated after
	 * super.act each frame.
	 */
	DynamicSystem ds = new DynamicSystem();
	/**
	 * Scratch vector for playAnimation, reused to avoid per-hit allocation.
	 */
	Vector2 v2 = new Vector2();

	public PlaygroundRobot(OrthographicCamera camera) {
		this.camera = camera;
		// Ties each BBox to a shared scratch rectangle, so fillBBox(bbox1, ...) writes straight
		// into box1.
		bbox1.box = box1;
		bbox2.box = box2;
	}

	@Override
	public void act(float delta) {
		if (paused)	return;

		if (!gameover)	{
			do_logic(delta);
			// Endless levels have no countdown, so the timer and star value 2 only advance on
			// timed levels.
			if (!Levels.isEndlessLv(glv)) {
				timer.update(delta);
				starEvaluateData.updateValue(2, delta);
			}
			comboCounter.update(delta, starEvaluateData);
		}
		// Runs even after game over, so bullets still in flight are still removed and pooled.
		clean_bullets();
		super.act(delta);
		ds.update(delta);
	}

	/**
	 * Only type 1 bullets are accepted; any other type throws. Registering the DynamicComponent
	 * lets ds move the bullet each frame.
	 */
	void addBullet(ComponentActor ca) {
		BulletBox box = ca.getComponentByType(BulletBox.class);

		int bulletType = box.getType();
		switch (bulletType) {
			case 1:
				bulletsP.add(ca);
				DynamicComponent dyn = ca.getComponentByType(DynamicComponent.class);
				if (dyn != null) {
					ds.addComponent(dyn);
				}
				addActor(ca);
				break;
			default:
				throw new RuntimeException("bullet type not set");
		}
	}

	/**
	 * Reuses the player's BufList, or creates and attaches one, and adds a heal buff sized by the
	 * level. The new health percentage is then broadcast on hub channel 2 when a screen exists.
	 */
	void add_player_hp() {
		ComponentActor p = player.getActor();
		final BufList cInfo = p.getComponentByType(BufList.class);
		BufList bufList = cInfo != null ? cInfo : new BufList();
		if (cInfo == null) p.addComponent(bufList);

		Buf.BufHP buf = new Buf.BufHP(Const.getHealPercent(glv));
		bufList.addBuf(buf);

		StickScreen screen = StickScreen.tryGet();
		if (screen != null) {
			MessageChannels.Message message = screen.getShareMessage();
			message.f = player.health.getPercent();
			screen.getHub().sendMessage(message, 2);
		}
	}

	/**
	 * With a shield the hit box spans -w..w around the actor, otherwise -w/2..w/2. For example, w
	 * = 40 gives -40..40 with a shield and -20..20 without.
	 */
	void change_player_box(boolean shield) {
		HitBoxComponent comp = (HitBoxComponent) player.getActor().getComponent(Subsystem.HIT);
		player.getCharacterData();
		float w = player.getHitWidth();
		if (shield) {
			comp.offX = -w;
			comp.width = 2 * w;
		} else {
			comp.offX = -w / 2;
			comp.width = w;
		}
	}

	/**
	 * Defense slots are checked first, so a blocked bullet is removed before the weak-slot and
	 * body checks can damage the robot with it in the same frame.
	 */
	void check_attack() {
		if (robot == null || player == null) return;

		RobotBehavior b = robot;
		for (Slot slot : b.getDefenseSlots()) {
			check_defense(b, slot);
		}
		// Each weak slot maps to its harm factor, which is passed to get_harm_value.
		Map<Slot, Integer> weakSlots = b.getWeakSlots();
		for (Slot slot : weakSlots.keySet()) {
			check_attack_weak(b, slot, weakSlots.get(slot));
		}
		check_body();
	}

	/**
	 * Builds the slot's rotated world rectangle the same way fillBBox does, but straight into
	 * box1. It then damages the robot for each bullet that overlaps it, and returns early when the
	 * robot is dead or the slot has no attachment or region.
	 */
	void check_attack_weak(RobotBehavior behavior, Slot slot, int harmFactor) {
		if (!behavior.health.isAlive()) return;

		ComponentActor ca = behavior.getActor();
		Skeleton skeleton = slot.getSkeleton();
		Bone bone = slot.getBone();
		RegionAttachment att = (RegionAttachment) slot.getAttachment();
		if (att == null) return;

		float regionWidth = att.getWidth();
		float regionHeight = att.getHeight();

		// v temporarily holds the attachment's world x / y
		Vector2 v = behavior.v;
		v.set(att.getX(), att.getY());
		bone.localToWorld(v).add(ca.getX(), ca.getY());

		// Starts from the bottom-left corner of a region centred on the attachment's position.
		float x = -regionWidth / 2;
		float y = -regionHeight / 2;
		{
			TextureRegion region = att.getRegion();
			if (region == null) return;

			// For atlas regions the corner is shifted by the stored offset scaled to region units,
			// and the size becomes the original size. For example, width 100, originalWidth 50 and
			// offsetX 10 give x = -50 + 10/50*100 = -30, and the width becomes 50.
			if (region instanceof TextureAtlas.AtlasRegion) {
				TextureAtlas.AtlasRegion ar = (TextureAtlas.AtlasRegion) region;
				if (ar.rotate) {
					x += ar.offsetX / ar.originalWidth * regionWidth;
					y += ar.offsetY / ar.originalHeight * regionHeight;
				} else {
					x += ar.offsetX / ar.originalWidth * regionWidth;
					y += ar.offsetY / ar.originalHeight * regionHeight;
				}
				regionWidth = ar.originalWidth;
				regionHeight = ar.originalHeight;
			}
		}

		// Scale is the attachment scale times the bone's world scale, and rotation is the sum of
		// both. A horizontal flip mirrors the angle, so 30 becomes 150.
		float sx = att.getScaleX() * bone.getWorldScaleX();
		float sy = att.getScaleY() * bone.getWorldScaleY();
		float r = att.getRotation() + bone.getWorldRotation();
		if (skeleton.getFlipX()) {
			r = 180 - r;
		}
		box1.set(v.x + x * sx, v.y + y * sy, regionWidth * sx, regionHeight * sy);
		// originX/originY are the fractions of the box where the attachment centre lies;
		// isIntersect rotates box1 about that pivot. For example, x = -50 and width 100 give 0.5.
		float originX = -x / regionWidth;
		float originY = -y / regionHeight;
		float sumSize = box1.width + box1.height;

		Array<ComponentActor> array = bulletsP;
		float pX;
		float pY;
		float pW;
		float pH;
		for (int i = array.size; i-- > 0; ) {
			ComponentActor bullet = array.get(i);
			BulletBox box = bullet.getComponentByType(BulletBox.class);
			pX = bullet.getX() + box.getOffX();
			pY = bullet.getY() + box.getOffY();
			pW = box.getWidth();
			pH = box.getHeight();

			// Quick reject before the exact test: if the centres are farther apart on either axis
			// than the bullet's width+height plus the slot's width+height, they cannot overlap.
			// For example, slot sum 150 and a 20x10 bullet give c2 = 180.
			float c1 = Math.abs(bullet.getX() - v.x);
			float c2 = pW + pH + sumSize;
			if (c1 >= c2) continue;
			c1 = Math.abs(bullet.getY() - v.y);
			if (c1 >= c2) continue;

			box2.set(pX, pY, pW, pH);
			if (Utils.isIntersect(box1, originX, originY, r, box2,
					0.5f, 0.5f, bullet.getRotation())) {
				S.play(2);
				behavior.getRobotAI().addHurtItem(System.currentTimeMillis(), roughHitFlags(bullet));

				int power = box.getPower();
				// The damage adds 10 per combo hit counted so far, and the count is read before
				// comboCounter.add. With a combo of 3, the damage rises by 30 and the count then
				// becomes 4.
				int harm = behavior.get_harm_value(power, harmFactor);
				harm += comboCounter.getCount() * 10;
				boolean dead = behavior.health.addHP(-harm);
				if (!Levels.isEndlessLv(glv))
					update_boss_hp(behavior.health);

				// Removes index i; the loop continues downward, so the indices still to visit stay
				// valid.
				crash_bullet(i, box);
				comboCounter.add(starEvaluateData);
				playAnimation(slot);
				// After the killing hit the combo is flushed into the star data and no further
				// bullets are tested.
				if (dead) {
					comboCounter.flush(starEvaluateData);
					on_robot_die();
					return;
				}
			}
		}
	}

	/**
	 * Tests bullets against the robot's axis-aligned hitbox from its HitBoxComponent. Bullets
	 * without a BulletBox are destroyed and dropped here. Here the combo is counted before HP is
	 * reduced, and a killing hit returns before the hit sound and hurt record.
	 */
	void check_body() {
		if (robot.health.isAlive() == false)	return;

		ComponentActor ca = robot.getActor();
		float ax = ca.getX(), ay = ca.getY();
		Rectangle rect = this.box1;
		Rectangle bulletRect = this.box2;
		HitBoxComponent hitComp = (HitBoxComponent) ca.getComponent(Subsystem.HIT);
		rect.set(ax + hitComp.offX, ay + hitComp.offY, hitComp.width, hitComp.height);

		float sumSize = rect.width + rect.height;
		Array<ComponentActor> array = bulletsP;
		for (int i = array.size; i-- > 0; ) {
			ComponentActor bullet = array.get(i);
			BulletBox hit = bullet.getComponentByType(BulletBox.class);
			if (hit == null) {
				bullet.destroy();
				array.removeIndex(i);
				bullet.remove();
				continue;
			}
			float x = bullet.getX(), y = bullet.getY();
			bulletRect.set(x + hit.getOffX(), y + hit.getOffY(), hit.getWidth(), hit.getHeight());

			// The quick reject measures from the robot actor's position, not the hitbox corner.
			float c1 = Math.abs(ax - x);
			float c2 = hit.getWidth() + sumSize + hit.getHeight();
			if (c1 >= c2) continue;
			c1 = Math.abs(ay - y);
			if (c1 >= c2) continue;

			// The robot rectangle is unrotated, with its pivot at the corner.
			if (Utils.isIntersect(bulletRect, 0.5f, 0.5f, bullet.getRotation(), rect, 0f, 0f, 0f)) {
				int factor = robot.body_hurt_factor;
				int harm = robot.get_harm_value(hit.getPower(), factor);
				harm += comboCounter.getCount() * 10;
				Health health = robot.health;
				comboCounter.add(starEvaluateData);
				boolean dead = health.addHP(-harm);
				update_boss_hp(health);
				crash_bullet(i, hit);
				if (dead) { on_robot_die(); comboCounter.flush(starEvaluateData);	return;	}
				S.play(2);
				robot.getRobotAI().addHurtItem(System.currentTimeMillis(), roughHitFlags(bullet));
			}
		}
	}

	void check_body_collision() {
		PlayerBehavior player = this.player;
		RobotBehavior robot = this.robot;
		// Body contact only matters while both fighters are alive; the contact logic itself lives
		// in RobotBehavior.
		if (!player.health.isAlive() || !robot.health.isAlive())	return;

		robot.check_body_collision(player);
	}

	/**
	 * Armour slots absorb bullets: a hit removes the bullet, plays block sound 0 and breaks the
	 * combo, but deals no damage.
	 */
	void check_defense(RobotBehavior behavior, Slot slot) {
		if (!fillBBox(bbox1, slot, behavior))	return;

		Rectangle v = bbox1.box;
		// Keeps only the middle 60% of the slot's width; for width 100, x moves right by 20 and
		// the width becomes 60. The pivot fractions ax/ay are left unchanged.
		v.x += v.width * 0.2f;		v.width *= 0.6f;
		float sumSize = v.width + v.height;

		Array<ComponentActor> array = bulletsP;
		for (int i = array.size; i-- > 0; ) {
			ComponentActor bullet = array.get(i);
			BulletBox box = bullet.getComponentByType(BulletBox.class);

			float pX = bullet.getX() + box.getOffX();
			float pY = bullet.getY() + box.getOffY();
			float pW = box.getWidth();
			float pH = box.getHeight();

			// The quick reject here measures from the box corner v.x/v.y rather than its centre.
			float c1 = Math.abs(bullet.getX() - v.x);
			float c2 = pW + pH + sumSize;
			if (c1 >= c2) continue;
			c1 = Math.abs(bullet.getY() - v.y);
			if (c1 >= c2) continue;

			box2.set(pX, pY, pW, pH);
			if (Utils.isIntersect(bbox1.box, bbox1.ax, bbox1.ay, bbox1.rotation,
					box2, 0.5f, 0.5f, bullet.getRotation())) {
				crash_bullet(i, box);
				S.play(0);
				comboCounter.flush(starEvaluateData);
			}
		}
	}

	/**
	 * Removes three kinds of bullets. Those with no BulletBox are simply pooled. Those outside
	 * 400+size horizontally of the camera centre are counted as a miss and flush the combo. Those
	 * at or below y 120 play a ground blast and also flush the combo. For example, camera x 1000
	 * and a 20x10 bullet give range 430, so a bullet at x <= 570 or x >= 1430 is dropped.
	 */
	void clean_bullets() {
		float x, y, size, range;

		Array<ComponentActor> array = bulletsP;
		for (int i = array.size; i-- > 0; ) {
			ComponentActor ca = array.get(i);
			BulletBox box = ca.getComponentByType(BulletBox.class);
			if (box == null) {
				array.removeIndex(i);
				ca.destroy();
				ca.remove();
				Objects.putCA(ca);
				continue;
			}
			x = ca.getX();	y = ca.getY();
			size = box.getWidth() + box.getHeight();

			Vector3 position = getCamera().position;
			range = 400 + size;
			boolean v = x <= position.x - range || x >= position.x + range;

			if (v) {
				array.removeIndex(i);
				ca.destroy();
				ca.remove();
				Objects.putCA(ca);
				comboCounter.flush(starEvaluateData);
			}
			else if (y <= 120) {
				Actor bomb = EffectUtils.play("ErobotGround", "animation");
				bomb.setPosition(x, y);
				addActor(bomb);

				array.removeIndex(i);
				ca.destroy();
				ca.remove();
				Objects.putCA(ca);
				S.play(2);
				comboCounter.flush(starEvaluateData);
			}
		}
	}

	/**
	 * index must be this bullet's position in bulletsP, because it is removed by index. The actor
	 * is destroyed, detached and returned to the Objects pool.
	 */
	void crash_bullet(int index, BulletBox box) {
		/**play bomb*/
		ComponentActor ca = box.getActor();
		ComponentActor bang = EffectUtils.play(PlatformDC.get().csv().getSpineData("ErobotBomb"), "animation");
		bang.setPosition(ca.getX(), ca.getY());
		addActor(bang);

		bulletsP.removeIndex(index);
		ca.destroy(); ca.remove();
		Objects.putCA(ca);//next use
	}

	void do_logic(float dt) {
		// Camera first, then bullet hits, then body contact, all on the same frame's positions.
		update_camera(dt);
		check_attack();
		check_body_collision();
	}

	/**return true if slot, attachment and region are not null && box getted*/
	boolean fillBBox(BBox out_bbox, Slot slot, RobotBehavior behavior) {
		if (slot == null)	return false;

		ComponentActor ca = behavior.getActor();
		Skeleton skeleton = slot.getSkeleton();
		Bone bone = slot.getBone();
		RegionAttachment att = (RegionAttachment) slot.getAttachment();
		if (att == null) return false;

		float regionWidth = att.getWidth();
		float regionHeight = att.getHeight();

		// v temporarily holds the attachment's world x / y
		Vector2 v = behavior.v;
		v.set(att.getX(), att.getY());
		bone.localToWorld(v).add(ca.getX(), ca.getY());

		float x = -regionWidth / 2;
		float y = -regionHeight / 2;
		{
			TextureRegion region = att.getRegion();
			if (region == null) return false;

			if (region instanceof TextureAtlas.AtlasRegion) {
				TextureAtlas.AtlasRegion ar = (TextureAtlas.AtlasRegion) region;
				if (ar.rotate) {
					x += ar.offsetX / ar.originalWidth * regionWidth;
					y += ar.offsetY / ar.originalHeight * regionHeight;
				} else {
					x += ar.offsetX / ar.originalWidth * regionWidth;
					y += ar.offsetY / ar.originalHeight * regionHeight;
				}
				regionWidth = ar.originalWidth;
				regionHeight = ar.originalHeight;
			}
		}

		float sx = att.getScaleX() * bone.getWorldScaleX();
		float sy = att.getScaleY() * bone.getWorldScaleY();
		float r = att.getRotation() + bone.getWorldRotation();
		if (skeleton.getFlipX()) {
			r = 180 - r;
		}
		// The result is a world rectangle with pivot fractions ax/ay and a rotation in degrees.
		// For bbox1 this writes into box1.
		out_bbox.box.set(v.x + x * sx, v.y + y * sy, regionWidth * sx, regionHeight * sy);
		out_bbox.ax = -x / regionWidth;
		out_bbox.ay = -y / regionHeight;
		out_bbox.rotation = r;
		return true;
	}

	public OrthographicCamera getCamera() {
		return camera;
	}

	public PlayerBehavior getPlayer() {
		return player;
	}

	/**
	 * Picks a random x 500 to 700 left of the robot, then keeps it at least 520 left of the camera
	 * centre. For example, robot 2000 and camera 1500 give a value in [1300, 1500], which is
	 * clamped to 980.
	 */
	float getPortalX() {
		float bossX = robot.getActor().getX() - 500;
		float min = bossX - 200;
		float x = MathUtils.random(min, bossX);

		x = Math.min(x, getCamera().position.x - 520);
		return x;
	}

	/**
	 * Horizontally the window is the camera centre ±(400+size); vertically there is only a floor
	 * at 240+size below the camera, with no upper limit.
	 */
	boolean inView(ComponentActor ca) {
		BulletBox box = ca.getComponentByType(BulletBox.class);
		if (box == null)	return false;

		float x = ca.getX(), y = ca.getY();
		float size = box.getWidth() + box.getHeight();

		Vector3 v = getCamera().position;
		float range = size + 400;
		boolean in = x > v.x - range && x < v.x + range;
		if (!in)	return false;
		in = y > v.y - (240 + size);
		return in;
	}

	Bundle info(Bundle bundle) {
		if (bundle == null) bundle = PlatformDC.get().getBundle();

		// Endless levels report the boss's HP as eScore. Timed levels report remaining whole
		// seconds and the total: duration 90 with half left gives current 45 and max 90.
		if (Levels.isEndlessLv(glv)) {
			bundle.put("eScore", "" + robot.bossHP);
		} else {
			float time = timer.getDuration();
			int current = (int) (timer.getLeftPercent() * time);
			bundle.put("icon", "iTimer");
			bundle.put("current", current);
			bundle.put("max", (int) time);
		}
		return bundle;
	}

	void initTimer() {
		// The level's "time" is in milliseconds, default 10000, i.e. a 10 second timer. Expiry
		// calls on_timeout.
		float time = lvObj.getInt("time", 10 * 1000) / 1000f;
		Timer timer = new Timer(time) {
			@Override
			public void timeout() {
				on_timeout();
			}
		};
		timer.setPaused(false);

		this.timer = timer;
	}

	/**
	 * message.i selects the buff: 0 bomb, 1 ice, 2 heal, 3 shield, 4 stimulant, 5 portal. Unknown
	 * ids return before star value 5 is recorded.
	 */
	void invoke_buf(MessageChannels.Message message) {
		switch (message.i) {
			case 1:
				on_buf_ice();
				break;
			case 4:
				on_buf_stimulant();
				break;
			case 3:
				on_buf_shield();
				break;
			case 2:
				add_player_hp();
				break;
			case 0:
				start_buf_bomb();
				break;
			case 5:
				on_buf_portal();
				break;
			default:
				return;
		}
		starEvaluateData.updateValue(5, message.i);
	}

	/**
	 * Only type 1 revives. It restores health, adds a shield, resets the skeleton, teleports the
	 * player away from the robot, restarts the timer and clears both gameover and paused. Other
	 * types do nothing.
	 */
	void onRevive(int type) {
		switch (type) {
			case 1:
				ComponentActor p = player.getActor();
				Revive.reviveHealth(player.health);
				Revive.addShield(p);
				Revive.resetSkeleton(p);

				on_buf_portal();

				this.timer.reset();
				gameover = false;
				paused = false;
				S.play(32);
				starEvaluateData.updateValue(6, null);
				comboCounter.flush(starEvaluateData);
				break;
			default:
		}
	}

	/**Damages the robot with the bomb power and scatters delayed explosions across its body.*/
	void on_buf_bomb() {
		int harm = Const.getBombPower(glv);
		Health health = robot.health;
		boolean dead = health.addHP(-harm);
		update_boss_hp(health);
		// The scattered explosions below are still scheduled when the robot dies from this bomb.
		if (dead) on_robot_die();
		ComponentActor ca = robot.getActor();
		if (ca != null) {
			// Covers the robot's width in 40-unit columns, each with 0 to 3 explosions after a
			// random 0 to 2 s delay, jittered ±10 in y and scaled 0.5 to 2. A box width of 100
			// gives 6 columns and at most 18 explosions.
			float leftX = ca.getX() - robot.getBoxWidth(), rightX = ca.getX() + robot.getBoxWidth();
			for (float x = leftX; x <= rightX; x += 40) {
				float baseY = ca.getY();
				int num = MathUtils.random(0, 3);
				for (; num > 0; num--) {
					// The loop variable x keeps changing, so each Runnable captures its own copy.
					final float xf = x;
					addAction(Actions.delay(MathUtils.random(0f, 2f), Actions.run(new Runnable() {
						@Override
						public void run() {
							float y = baseY + MathUtils.random(-10f, 10f);
							Actor play = playBomb(xf, y);
							play.setScale(MathUtils.random(0.5f, 2f));
						}
					})));
				}
			}
		}
	}

	/**
	 * Freezes the robot by setting its time scale to 0 and adds an Ice buff to the player's
	 * BufList. The screen effect is added 0.1 s later through a queued action. Nothing happens if
	 * the player actor is missing or the robot is already dead.
	 */
	void on_buf_ice() {
		ComponentActor cp = player.getActor();
		if (cp == null || !robot.health.isAlive())	return;

		BufList bufList = cp.getComponentByType(BufList.class);
		bufList = bufList != null ? bufList : new BufList();
		if (cp.getComponentByType(BufList.class) == null) cp.addComponent(bufList);

		float time = Const.getPersistentTime(1, glv);
		bufList.addBuf(new Buf.Ice(time));

		ComponentActor cr = robot.getActor();
		cr.setTimeScale(0);

		BufList.start_buf_ice();
		addAction(Actions.delay(0.1f, new Action() {
			public boolean act (float delta) {
				show_buf_ice_();
				return true;
			}
		}));
	}

	/**
	 * Runs when the ice buff ends on channel 132; it hands the robot actor to BufList.end_buf_ice
	 * and clears the screen's ice effect.
	 */
	void on_buf_ice_end() {
		ComponentActor cr = robot.getActor();
		if (cr != null)	{
			BufList.end_buf_ice(cr);
		}
		BufList.end_buf_ice();

		StickScreen screen = StickScreen.tryGet();
		if (screen != null) {
			screen.clearIceEffect();
		}
	}

	/**
	 * Requires this group to be on a stage. Input is disabled for the whole stage while the player
	 * vanishes into a portal and is moved at once to getPortalX. After 0.25 s the exit portal
	 * appears and input returns; after 0.15 s more the player is shown again.
	 */
	void on_buf_portal() {
		Group root = getStage().getRoot();
		root.setTouchable(Touchable.disabled);

		ComponentActor p_actor = player.getActor();
		DataSource pData = player.dataSource;
		/**偏移量;让playEffect处于合适的x y*/
		int offX = pData.getInt("portalOffx", 0);
		int offY = pData.getInt("portalOffy", 0);

		float px = p_actor.getX();	float py = p_actor.getY();
		Actor portal;
		portal = EffectUtils.play("BufPortal", "animation");
		portal.setPosition(offX+px, offY+py);
		addActor(portal);
		p_actor.setVisible(false);

		float npx = getPortalX();
		Actor portal2;
		portal2 = EffectUtils.play("BufPortal", "animation");
		portal2.setPosition(offX+npx, offY+py);

		DelayAction delay = Actions.delay(0.25f);
		DelayAction delay2 = Actions.delay(0.15f);
		p_actor.setPosition(npx, py);

		Action act = new Action() {
			public boolean act (float delta) {
				p_actor.setVisible(true);
				return true;
			}
		};
		addAction(Actions.sequence(delay, new Action() {
			@Override
			public boolean act(float delta) {
				addActor(portal2);
				root.setTouchable(Touchable.enabled);
				return true;
			}
		},
				delay2, act));
	}

	/**
	 * Widens the player's hit box, then adds a Shield buff whose duration comes from buff id 3 for
	 * this level.
	 */
	void on_buf_shield() {
		ComponentActor cp = player.getActor();
		final BufList bufList = cp.getComponentByType(BufList.class);
		BufList bList = bufList != null ? bufList : new BufList();
		if (bufList == null)	cp.addComponent(bList);
		change_player_box(true);
		float time = Const.getPersistentTime(3, glv);
		bList.addBuf(new Buf.Shield(time));
	}

	/**
	 * Speeds up the player's animations and sets power to power*k + b, truncated: 100 with k 1.5
	 * and b 20 gives 170. A second stimulant compounds on the already boosted value; the end
	 * handler restores scale 1 and the base power.
	 */
	void on_buf_stimulant() {
		ComponentActor cp = player.getActor();
		final BufList cInfo = cp.getComponentByType(BufList.class);
		BufList bufList = cInfo != null ? cInfo : new BufList();
		if (cInfo == null) {
			cp.addComponent(bufList);
		}
		bufList.addBuf(new Buf.Stimulant(10f));

		float timeScale = Const.getStimulantSpeed(glv);
		cp.setTimeScale(timeScale);
		float k = Const.getStimulantPowerK(glv);
		float b = Const.getStimulantPowerB(glv);
		player.power = (int) (player.power * k + b);
	}

	void on_buf_stimulant_end() {
		ComponentActor cp = player.getActor();
		cp.setTimeScale(1);
		player.power = player.getBasePower();
	}

	/**
	 * Subscribes to exactly the channels receiveMessage handles, then pauses until a channel 9
	 * message resumes play. This runs from the action queued in setup, so one logic frame runs
	 * before it.
	 */
	void on_enter() {
		StickScreen screen = StickScreen.tryGet();
		if (screen != null) {
			screen.getHub().subscribe(this, 150, 51, 5, 132, 133, 8, 9);
		}
		paused = true;
	}

	/**
	 * Only the first failure counts. The failed screen appears 1.5 s after the given delay, and
	 * only while actions are running, i.e. not paused.
	 */
	void on_failed(float delay) {
		if (gameover)	return;
		gameover = true;

		addAction(Actions.delay(delay + 1.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				showFailed();
			}
		})));
	}

	/**
	 * Plays the hit sound now and four more, with random delays in the windows 0–0.1, 0.1–0.2,
	 * 0.2–0.3 and 0.3–0.4 s.
	 */
	void on_robot_die() {
		gameover = true;
		StickScreen screen = StickScreen.tryGet();
		screen.switch_buf(false);
		S.play(2);
		for (int i = 1; i < 5; ++i) {
			float base = i * 0.1f;
			addAction(Actions.delay(MathUtils.random(base-0.1f, base), new Action() {
				@Override
				public boolean act(float delta) {
					S.play(2);
					return true;
				}
			}));
		}
	}

	/**
	 * Unlike on_failed, this pauses at once and shows the failed screen without delay.
	 */
	void on_timeout() {
		if (gameover)	return;
		gameover = true;
		paused = true;
		showFailed();
	}

	/**
	 * Records star value 4, then, if a screen exists, shows the game-over UI with the star count,
	 * evaluator and info() fields, and starts the player's win behaviour.
	 */
	void on_win() {
		gameover = true;
		starEvaluateData.updateValue(4, null);

		StickScreen screen = StickScreen.tryGet();
		if (screen != null) {
			int stars = starEvaluateData.calculateStars();
			GameOverUI ui = new GameOverUI(glv);
			Bundle b = PlatformDC.get().getBundle();
			b.put("starN", stars);
			b.putObject("starEvaluator", starEvaluateData);
			info(b);
			screen.getUi_stage().addActor(ui.setup(b, true));

			player.on_win_behavior();
		}
	}

	void pause_message(MessageChannels.Message message) {
		Object object = message.object;
		// Only a null or Bundle payload is replaced by the filled bundle; other payload types pass
		// through unchanged.
		if (object == null || object instanceof Bundle) {
			message.object = info((Bundle) object);
		}
	}

	/**Plays the head-shot effect when the hit slot is the robot's head.*/
	void playAnimation(Slot slot) {
		if (slot == robot.headSlot) {
			ComponentActor us = robot.getActor();
			// v2 starts at (0,0), so scaling and rotating it leaves it at the origin. The effect
			// therefore lands at the bone's world origin plus the actor position, shifted by (-40,
			// 30).
			Vector2 v2 = this.v2.set(0, 0);

			RegionAttachment regionAttachment = (RegionAttachment) slot.getAttachment();
			v2.scl(regionAttachment.getScaleX(), regionAttachment.getScaleY()).
					rotate(regionAttachment.getRotation());
			float offX = -40;	float offY = 30;

			Bone bone = slot.getBone();	bone.localToWorld(v2).add(us.getX(), us.getY());
			float x = v2.x + offX;	float y = v2.y + offY;

			SpineData spineData = PlatformDC.get().csv().getSpineData("EshootHead");
			ComponentActor ca = EffectUtils.play(spineData, "animation");
			ca.setPosition(x, y);
			addActor(ca);
		}
	}

	Actor playBomb(float x, float y) {
		Actor bang = EffectUtils.play("ErobotBomb", "animation");
		bang.setPosition(x, y);
		addActor(bang);
		return bang;
	}

	@Override
	public boolean receiveMessage(int cId, MessageChannels.Message message) {
		// Returns true for handled channels, false otherwise. Channel 8 pauses and 9 resumes, but
		// neither has any effect after game over.
		switch (cId) {
			case 5:
				invoke_buf(message);
				break;
			case 8:
			case 9:
				if (!gameover) {
					paused = cId == 8;
				}
				break;
			case 132:
				on_buf_ice_end();
				break;
			case 133:
				on_buf_stimulant_end();
				break;
			case 150:
				pause_message(message);
				break;
			case 51:
				int intValue = message.i;
				onRevive(intValue);
				break;
			default:
				return false;
		}
		return true;
	}

	/**
	 * Flags a hit as head (2) when the bullet is within 10 units of the top of the robot's hit
	 * height or above it, else body (1). For example, robot y 120 and hit height 200 make y > 310
	 * a head hit.
	 */
	int roughHitFlags(ComponentActor bullet) {
		float hitFront = robot.getHitHeight() + robot.getActor().getY();
		boolean head = bullet.getY() > hitFront - 10;
		return head ? 2 : 1;
	}

	/**
	 * The actor becomes a child of this group, so it is drawn and acted with it.
	 */
	void setPlayer(PlayerBehavior player) {
		this.player = player;
		addActor(player.getActor());
	}

	void setRobot(RobotBehavior robot) {
		this.robot = robot;
		addActor(robot.getActor());
	}

	/**
	 * Loads the level row, builds the combo counter with window comboT (default 5) and the timer,
	 * and queues on_enter for the first act. Returns this so calls can chain.
	 */
	public PlaygroundRobot setup(int glv) {
		lvObj = PlatformDC.get().csv().getGlvObj(glv);
		this.glv = glv;
		comboCounter = new ComboCounter(lvObj.getInt("comboT", 5));
		moveBack = new ScalableAnchorActor(null);

		initTimer();

		addAction(new Action() {
			@Override
			public boolean act(float delta) {
				on_enter();
				return true;
			}
		});
		return this;
	}

	void showFailed()
	{
		CommonScreen.showFailed(glv, robot.bossHP);
	}

	/**addIceEffect*/
	void show_buf_ice_() {
			// Returns without an effect when there is no screen or robot actor.
			StickScreen screen = StickScreen.tryGet();
		if (screen == null) return;
		ComponentActor ca = robot.getActor();
		if (ca == null) return;

		screen.addIceEffect(BufList.start_buf_ice(ca));
	}

	/**Plays the bomb animation behind the UI; its animation event triggers on_buf_bomb.*/
	void start_buf_bomb() {
		SpineData spineData = PlatformDC.get().csv().getSpineData("BufBomb");
		ComponentActor ca = EffectUtils.play(spineData, "animation");
		// Drawn on the UI stage behind other UI. Damage comes only from the animation hook at 0.5,
		// so with no screen there is neither effect nor damage.
		ca.setPosition(400, 0);

		StickScreen screen = StickScreen.tryGet();
		if (screen != null) {
			screen.getUi_stage().addActor(ca);
			ca.toBack();
			SkeletonComponent render = (SkeletonComponent) ca.getComponent(Subsystem.RENDER);
			render.getAnimationState().getHook().register(new MyUevent(spineData.s("animation"), 0.5f, null) {
				@Override
				public boolean invoke(int trackIndex, Object e) {
					on_buf_bomb();
					return true;
				}
			});
		}
	}

	void update_boss_hp(Health health) {
		StickScreen screen = StickScreen.tryGet();
		MessageChannels.Message message = screen.getShareMessage();
		// The float cast keeps the ratio fractional: 30 of 120 gives 0.25. The ratio is sent on
		// channel 3.
		message.f = (float)health.getHp() / health.getMax();
		screen.getHub().sendMessage(message, 3);
	}

	void update_camera(float dt) {
		if (!gameover) {
			// Aims 250 units right of the player's box edge and moves 10% of the gap per frame,
			// independent of dt. Camera 1000 and target 1100 give 1010.
			float x = player.getActor().getX() - player.getBoxWidth() - 150 + 400;	//offset
			camera.position.x = camera.position.x * 0.9f + x * 0.1f;
		}
	}

	void update_camera0(float dt) {
		if (!gameover) {
			ComponentActor p = player.getActor();
			ComponentActor r = robot.getActor();

			// Targets the midpoint between the player's left edge and the robot's centre, with the
			// same 10% easing.
			float v = (p.getX() - player.getBoxWidth() + (r.getX() + robot.getBoxWidth() / 2)) / 2;
			float x = camera.position.x;
			x = x * 0.9f + v * 0.1f;
			camera.position.x = 1f * x;
		}
	}

	/**
	 * Builds a 2x3 affine matrix {a, b, c, d, tx, ty} where x' = a*px + c*py + tx and y' = b*px +
	 * d*py + ty. The translation makes the local point (originX, originY) land on (x, y). At 90°
	 * and scale 1: a=0, b=1, c=-1, d=0.
	 */
	static void fill(float[] v, float x, float y, float originX, float originY, float scaleX, float scaleY, float rotation) {
		if (rotation == 0) {
			v[0] = scaleX;
			v[3] = scaleY;
			v[1] = 0;
			v[2] = 0;
		} else {
			float cos = MathUtils.cosDeg(rotation);
			float sin = MathUtils.sinDeg(rotation);
			v[0] = cos * scaleX;
			v[3] = cos * scaleY;
			v[1] = sin * scaleX;
			v[2] = -sin * scaleY;
		}
		v[4] = x - (v[0] * originX + v[2] * originY);
		v[5] = y - (v[1] * originX + v[3] * originY);
	}

	static void invertMatrix(float[] out, float[] v) {
		// Inverse of that affine matrix. A zero determinant, such as a scale of 0, gives an
		// infinite factor.
		float idt = 1f / (v[0] * v[3] - v[1] * v[2]);
		out[0] = idt * v[3];
		out[1] = -idt * v[1];
		out[2] = -idt * v[2];
		out[3] = idt * v[0];
		out[4] = -idt * (v[3] * v[4] - v[2] * v[5]);
		out[5] = -idt * (-v[1] * v[4] + v[0] * v[5]);
	}

	/**
	 * Tests whether two transformed rectangles overlap by mapping the corners of each one
	 * into the local space of the other and comparing the bounds.
	 */
	static boolean overlaps(float x1, float y1, float originX1, float originY1, float width2, float height2, float scaleX1, float scaleY1, float rotation1,
	                        float x2, float y2, float originX2, float originY2, float width1, float height1, float scaleX2, float scaleY2, float rotation2) {
		// Allocates its matrices and vector on every call.
		float[] temp1 = new float[6];
		float[] temp2 = new float[6];
		float[] temp3 = new float[6];

		fill(temp1, x1, y1, originX1, originY1, scaleX1, scaleY1, rotation1);
		fill(temp2, x2, y2, originX2, originY2, scaleX2, scaleY2, rotation2);

		Vector2 v = new Vector2();
		invertMatrix(temp3, temp1);
		float[] xBound = new float[]{0, width1};
		float[] yBound = new float[]{0, height1};
		v.set(0, 0);
		// Maps the second shape's corners into the first shape's local frame and takes their
		// bounds. The corner (0,0) is skipped in the loop because it seeds the bounds here.
		transformPoint(temp3, transformPoint(temp2, v));

		float minX = v.x, maxX = v.x, minY = v.y, maxY = v.y;
		for (float x : xBound) {
			for (float y : yBound) {
				if (x == 0 && y == 0)
					continue;
				v.set(x, y);
				transformPoint(temp2, v);
				transformPoint(temp3, v);
				if (minX > v.x) 	minX = v.x;
				else if (maxX < v.x) {	maxX = v.x;	}
				if (minY > v.y) 	minY = v.y;
				else if (maxY < v.y) {	maxY = v.y;	}
			}
		}

		// Bounds entirely outside 0..width2 or 0..height2 separate the shapes; edges that only
		// touch count as no overlap.
		if (minX >= width2 || maxX <= 0 || minY >= height2 || maxY <= 0) return false;
		invertMatrix(temp3, temp2);
		xBound[1] = width2;
		yBound[1] = height2;

		v.set(0, 0);
		// Repeats the test the other way, mapping the first shape's corners into the second
		// shape's local frame.
		transformPoint(temp3, transformPoint(temp1, v));

		minX = v.x;
		maxX = v.x;
		minY = v.y;
		maxY = v.y;
		for (float x : xBound) {
			for (float y : yBound) {
				v.set(x, y);
				transformPoint(temp1, v);
				transformPoint(temp3, v);
				if (minX > v.x) 	minX = v.x;
				else if (maxX < v.x) {	maxX = v.x;	}
				if (minY > v.y) 	minY = v.y;
				else if (maxY < v.y) {	maxY = v.y;	}
			}
		}
		return !(minX >= width1 || maxX <= 0 || minY >= height1 || maxY <= 0);
	}

	/**
	 * Transforms the point in place and returns the same vector, which is what lets the calls be
	 * nested.
	 */
	static Vector2 transformPoint(float[] matrix, Vector2 point) {
		float x = point.x * matrix[0] + point.y * matrix[2] + matrix[4];
		float y = point.x * matrix[1] + point.y * matrix[3] + matrix[5];
		return point.set(x, y);
	}

	/**
	 * A rotated rectangle in world space, whose pivot lies at fractions ax/ay of its size, rotated
	 * by rotation degrees.
	 */
	static class BBox {
		Rectangle box;
		float ax, ay, rotation;
	}
}
