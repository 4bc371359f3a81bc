/*
 * Static factories that turn character or Spine data into components. A hit box copies the data's
 * hit rectangle. Skeleton components get their skeleton data from the platform and draw with its
 * shared polygon sprite batch.
 */
package com.misalix.stickboy.newworld;

import com.esotericsoftware.spine.SkeletonData;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;

public class SpineCharacter {

    public static HitBoxComponent buildHitBox(CharacterData data) {
        HitBoxComponent ret = new HitBoxComponent();
        ret.set(data.hit_x, data.hit_y, data.hit_width, data.hit_height);
        return ret;
    }

    /**
     * Looks up the SpineData in the platform CSV tables by the character's spine key before
     * loading the skeleton.
     */
    public static SkeletonComponent buildSkeleton(CharacterData data) {
        SkeletonComponent ret = Objects.skeletonDataToComponent(getSkeletonDataBySpineData(PlatformDC.get()
                .csv().getSpineData(data.spineKey())));
        ret.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        return ret;
    }

    /**
     * Re-fetches the SpineData from the CSV tables by sd's key, so the registered entry is loaded
     * rather than sd itself.
     */
    public static SkeletonComponent buildSpineSkeleton(SpineData sd) {
        SpineData spineData = PlatformDC.get().csv().getSpineData(sd.key());
        SkeletonComponent ret = Objects.skeletonDataToComponent(PlatformDC.get().getSkeletonData(spineData, false));
        ret.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        return ret;
    }


    public static SkeletonData getSkeletonDataBySpineData(SpineData spine_data) {
        SkeletonData sd = PlatformDC.get().getSkeletonData(spine_data, false);
        return sd;
    }
}
