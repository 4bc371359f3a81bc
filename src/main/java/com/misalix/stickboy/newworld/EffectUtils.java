/*
 * Builds short-lived visual effects. The float_up overloads resolve a font or atlas region by
 * name, then wrap the text or image in an actor that rises while fading and finally removes
 * itself. play runs a Spine animation once on a pooled ComponentActor and returns that actor to
 * the pool when the animation completes. Callers still add the returned actor to a stage.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;

public class EffectUtils {
	public static Actor float_up(BitmapFont font, CharSequence text, float dis, float time){
		FontActor a = new FontActor(font, text);
		a.addAction(float_up_action(dis, time));
		return a;
	}
	
	public static Actor float_up(String font, CharSequence text, float dis, float time){
		BitmapFont bmf = PlatformDC.get().tryGetBMF(font);
		return float_up(bmf, text, dis, time);
	}
	
	/**
	 * The move and the fade run in parallel over the same time, and removeActor runs only after
	 * both finish. For example, dis 50 and time 1 rise 50 units while fading to alpha 0, then
	 * detach the actor.
	 */
	public static Action float_up_action(float dis, float time){
		return Actions.sequence(Actions.parallel(
				Actions.moveBy(0, dis, time),
				Actions.alpha(0, time)
			), Actions.removeActor());
	}
	
	public static Actor float_up_image (TextureAtlas atlas, String region_name, float dis, float time) {
		TextureAtlas.AtlasRegion ar = atlas.findRegion(region_name);
		return float_up_image(ar, dis, time);
	}
	
	public static Actor float_up_image(TextureRegion region, float dis, float time){
		ScalableAnchorActor a = new ScalableAnchorActor(region);
		a.addAction(float_up_action(dis, time));
		return a;
	}
	
	public static Actor float_up_image (String atlas_name, String region_name, float dis, float time) {
		// The atlas is fetched by name through Utils.load_get, and the region is then looked up in
		// it by name.
		TextureAtlas atlas = Utils.load_get(atlas_name);
		return float_up_image(atlas, region_name, dis, time);
	}
	
	/**
	 * The skeleton is reset to its setup pose, then the named animation plays on track 0 without
	 * looping, so complete fires once at its end.
	 */
	public static ComponentActor play(SpineData spData, String name){
		SkeletonComponent sc = Objects.skeletonDataToComponent(PlatformDC.get().getSkeletonData(spData, false));
		sc.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
		// The actor comes from the Objects pool. On completion it is destroyed, detached and
		// returned through putCA, so callers must not keep using it after the animation ends.
		final ComponentActor ca = Objects.getCA();
		ca.addComponent(sc);
		sc.getSkeleton().setToSetupPose();
		AnimationState as = sc.getAnimationState();
		as.setAnimation(0, spData.s(name), false);
		as.addListener(new AnimationState.AnimationStateAdapter(){
			@Override
			public void complete(int trackIndex, int loopCount) {
				ca.destroy();
				ca.remove();
				Objects.putCA(ca);
			}
		});
		return ca;
	}
	
	public static ComponentActor play(String name, String animName){
		SpineData spData = PlatformDC.get().csv().getSpineData(name);
		return play(spData, animName);
	}
}
