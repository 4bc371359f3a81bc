/*
 * Holds one CSV row describing a bullet: its display resource and crash effect, each tagged Image
 * or Spine, and the hit-box size that BulletBox scales. Resource and effect names have the form
 * "file:part". buildComponent picks the image or skeleton builder by type, and null names give
 * null components.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.misalix.common.Utils;
import com.misalix.components.Image;
import com.misalix.components.RenderComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;
import com.smilerlee.util.lcsv.Column;

/**
 * 子弹配置: 资源, 爆炸效果与碰撞盒尺寸
 */
public class BulletConfig {

    /**
     * Columns A to G fill these fields from the CSV table.
     */
    @Column(name="A") String tag;
    @Column(name="B") String resource_name;
    @Column(name="C") String effect_name;

    @Column(name="D") BulletType resource_type;
    @Column(name="E") BulletType effect_type;

    @Column(name="F") int width;
    @Column(name="G") int height;

    public enum BulletType{
        Image, Spine
    }

    /**
     * Returns null when type is null, because neither branch matches.
     */
    public RenderComponent buildComponent(String name, BulletType type){
        RenderComponent rc = null;
        if(type == BulletType.Image)
            rc = buildImage(name);
        else if(type == BulletType.Spine)
            rc = buildSkeleton(name);
        return rc;
    }

    public Image buildImage(String name){
        Image image;
        if(name == null){
            image = null;
        }
        else{
            // The first part names the texture atlas, loaded through Utils.load_get, and the
            // second names the region within it.
            String[] strs = name.split(":");
            TextureAtlas atlas = Utils.load_get(strs[0]);
            TextureAtlas.AtlasRegion region = atlas.findRegion(strs[1]);
            image = new Image();
            image.setRegion(region);
        }
        return image;
    }

    public SkeletonComponent buildSkeleton(String name){
        SkeletonComponent sc;
        if(name == null){
            sc = null;
        }
        else{
            // Only the first part is used here, to find the spine data; the caller picks the
            // animation, as BulletBox.start_crash does.
            String[] strs = name.split(":");
            PlatformDC pdc = PlatformDC.get();
            SpineData isd = pdc.csv().getSpineData(strs[0]);
            sc = Objects.skeletonDataToComponent(pdc.getSkeletonData(isd, false));
            PolygonSpriteBatch psb = PlatformDC.get().getPolygonSpriteBatch();
            // Each skeleton draws with the platform's shared PolygonSpriteBatch.
            sc.setPolygonSpriteBatch(psb);
        }
        return sc;
    }

    public String getEffectName() {
        return effect_name;
    }

    public BulletType getEffect_type() {
        return effect_type;
    }

    public int getHeight() {
        return height;
    }

    public String getResourceName() {
        return resource_name;
    }

    public BulletType getResource_type() {
        return resource_type;
    }

    public String getTag() {
        return tag;
    }

    public int getWidth() {
        return width;
    }
}
