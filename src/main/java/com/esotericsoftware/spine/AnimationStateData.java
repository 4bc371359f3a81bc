package com.esotericsoftware.spine;

/** Mix (crossfade) times between animations of one skeleton data. */
public class AnimationStateData {
	final SkeletonData skeletonData;
	/**
	 * 0 unless set, which replaces animations without any crossfade.
	 */
	float defaultMix;

	public AnimationStateData (SkeletonData skeletonData) {
		this.skeletonData = skeletonData;
	}

	public SkeletonData getSkeletonData () {
		return skeletonData;
	}

	/** Seconds over which an animation set on a track fades in over the one it replaces. */
	public void setDefaultMix (float defaultMix) {
		this.defaultMix = defaultMix;
	}
}
