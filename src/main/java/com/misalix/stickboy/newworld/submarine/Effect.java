/*
 * Adds underwater decoration. addWaterweed places four looping waterweed skeletons, each with a
 * random scale, flip and playback speed. The Bubble behaviour works once its actor sits inside a
 * group. It creates one bubble emitter per fixed point, visiting the points in shuffled order with
 * random gaps of 0.1 to 3 seconds. Each emitter then replays its one-shot bubble animation over
 * and over, each replay after a RandomTimeAction(4, 10).
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.action.RandomTimeAction;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.SpineData;

public class Effect {
	static void addWaterweed(Group panel) {
		PlatformDC dc = PlatformDC.get();
		SpineData sp_data = dc.csv().getSpineData("SubWaterweed");
		SkeletonData sp = dc.getSkeletonData(sp_data, false);
		
		// 水草位置, 每两个数为 x,y
		short[] pos = {120,40,  320,40,  450,40,  660,50};
		// Values come in x,y pairs, so 8 shorts give 4 plants, and i = 2 places one at (450, 40).
		int size = pos.length/2;
		for(int i=0; i< size; i++){
			SkeletonComponent sk = makeWaterweed(dc, sp_data, sp);
			Helper.add(panel, sk.getActor(), pos[i*2],pos[i*2+1]);
			// About 30% of plants are mirrored.
			sk.getSkeleton().setFlipX(MathUtils.randomBoolean(0.3f));
			sk.getAnimationState().setTimeScale(MathUtils.random(0.4f, 1.1f));
		}
	}

	private static SkeletonComponent makeWaterweed(PlatformDC dc, SpineData sp_data, SkeletonData sp) {
		SkeletonComponent sk = new SkeletonComponent();
		
		sk.setup(sp);
		sk.setPolygonSpriteBatch(dc.getPolygonSpriteBatch());
		ComponentActor cs = new ComponentActor();
		// The actor owns the component, and callers reach the actor through sk.getActor().
		cs.addComponent(sk);
		
		sk.getSkeleton().setToSetupPose();
		sk.getAnimationState().setAnimation(0, sp_data.s("animation"), true);
		
		// Size varies between 75% and 100%.
		float scale = MathUtils.random(0.75f, 1f);
		cs.setScale(scale);

		return sk;
	}
	
	/** 在几个固定位置, 按随机顺序和间隔冒泡泡 */
	static class Bubble extends BaseBehavior{
		
		SpineData spineData;
		float d_min = 0.1f;
		float d_max = 3;
		float[] bubble_pos = {100,20,  300,20,  600,20,  750,20};
		/**
		 * Field initialisers run in order, so d_min and d_max are set before the first delay is
		 * drawn.
		 */
		float duration = MathUtils.random(d_min, d_max);
		float elapsed = 0;
		int count;
		short[] order_index = new short[bubble_pos.length/2];
		
		public Bubble() {
			// The indices start as 0..3 and are then shuffled Fisher-Yates style: k falls in [0,
			// n) before n is decremented, so each slot swaps with a random earlier or same slot.
			for(int i=0; i<order_index.length; i++){
				order_index[i] = (short)i;
			}
			
			// 洗牌
			int n = order_index.length;
			while(n > 0){
				int k = (int)(n*Math.random());
				n--;
				short t = order_index[k];
				order_index[k] = order_index[n];
				order_index[n] = t;
			}
		}

		void addBubble(float x, float y){
			PlatformDC dc = PlatformDC.get();
			// The spine data is looked up on the first bubble only and cached after that.
			if(spineData == null) spineData = dc.csv().getSpineData("SubBubble");
			
			SkeletonComponent sk = Objects.skeletonDataToComponent(PlatformDC.get().getSkeletonData(spineData, false));
			ComponentActor ca = Objects.getCA();
			ca.addComponent(sk);
			// The bubble actor is added as a sibling of this behaviour's actor, which therefore
			// needs a parent.
			Group parent = this.getActor().getParent();
			
			final String name = spineData.s("animation");
			sk.getAnimationState().setAnimation(0, name, false);
			
			parent.addActor(ca);
			// A repeat count of -1 repeats forever. Each cycle waits on the RandomTimeAction, then
			// resets the slots and restarts the one-shot animation.
			ca.addAction(Actions.repeat(-1, 
					Actions.sequence(new RandomTimeAction(4f, 10f), new Action(){
						@Override public boolean act(float delta) {
							sk.getSkeleton().setSlotsToSetupPose();
							sk.getAnimationState().setAnimation(0, name, false);
							return true;
						}}))
					);
			ca.setPosition(x, y);
		}
		
		// 按随机间隔依次在各位置冒泡
		@Override
		public void update(float deltaTime) {
			// Spawning stops once every position has had its emitter.
			if(count < this.order_index.length){
				elapsed += deltaTime;
				if(elapsed >= duration){
					// Shifting left by 1 doubles the index into the pairs, so an index of 2 reads
					// x = bubble_pos[4] = 600 and y = bubble_pos[5] = 20.
					this.addBubble(bubble_pos[order_index[count]<<1], bubble_pos[(order_index[count]<<1)+1]);
					duration = MathUtils.random(d_min, d_max);
					// Any time past the delay is dropped, and the next gap starts from zero.
					elapsed = 0f;
					count++;
				}
			}
		}
	}

}
