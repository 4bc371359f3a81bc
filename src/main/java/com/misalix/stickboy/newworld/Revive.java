/*
 * Restores a player after death. Its parts' enter() methods refill health or reset the skeleton to
 * its idle animation, and static helpers do the same directly and add a shield. reviveHealth also
 * sends a full HP value to the screen's hub when a StickScreen is active.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;
import com.misalix.components.SkeletonComponent;

/**
 * Tool to make player to revive.
 */
public class Revive {
	public static class HealthPart extends PartComponent {
		public HealthPart() {
			setTag("health-part");
		}

		@Override
		public void enter() {
			super.enter();
			// The part tagged hp is cast without a null check, so the actor must already carry a
			// Health.
			Health health = (Health) getActor().getPartComponentByTag("hp");
			health.setHP_unsafe(health.getMax());
		}
	}

	public static class SkeletonPart extends PartComponent {
		public SkeletonPart() {
			setTag("reset-skeleton");
		}

		@Override
		public void enter() {
			super.enter();
			ComponentActor actor = getActor();
			ObjectPart<SpineData> spineData = (ObjectPart<SpineData>) actor.getPartComponentByTag("spine-data");
			SkeletonComponent skeleton = actor.getComponentByType(SkeletonComponent.class);
			skeleton.getSkeleton().setToSetupPose();
			skeleton.getAnimationState().setAnimation(0, spineData.attachment().s("idle"), true);
		}
	}

	public static Buf.Shield addShield(ComponentActor player) {
		BufList bufList = player.getComponentByType(BufList.class);
		if (bufList == null) {
			player.addComponent(bufList = new BufList());
		}
		// While this shield is in the BufList, Health.dec ignores every loss.
		Buf.Shield shield = new Buf.Shield(3.0f);
		bufList.addBuf(shield);
		return shield;
	}

	public static SkeletonComponent resetSkeleton(ComponentActor player) {
		ObjectPart<SpineData> spineData = (ObjectPart<SpineData>) player.getPartComponentByTag("spine-data");
		SkeletonComponent skeleton = player.getComponentByType(SkeletonComponent.class);

		skeleton.getAnimationState().setAnimation(0, spineData.obj.s("idle"), true);
		skeleton.getSkeleton().setToSetupPose();

		return skeleton;
	}

	public static Health reviveHealth(ComponentActor player) {
		Health hp = reviveHealth((Health) player.getPartComponentByTag("hp"));

		return hp;
	}

	public static Health reviveHealth(Health hp) {
		// setHP_unsafe bypasses addHP, which would refuse to change hp once it has reached zero.
		hp.setHP_unsafe(hp.getMax());

		StickScreen screen;
		if ((screen = StickScreen.tryGet()) != null) {
			MessageChannels.Message msg = screen.getShareMessage();
			// The screen's shared message is reused, and only f is set, to 1.0 for a full HP bar.
			msg.f = 1.0f;

			screen.getHub().sendMessage(msg, MessageChannels.UPDATE_HP_f);
		}

		return hp;
	}
}
