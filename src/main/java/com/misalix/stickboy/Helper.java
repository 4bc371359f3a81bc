/*
 * Gathers static helpers for the scene graph: placing actors singly or in evenly spaced rows and
 * columns, building value bars from an atlas, turning Spine data into skeleton components and
 * one-shot animation actors, loading CSV files into typed lists, scaling characters together with
 * their hit boxes, and counting stars against thresholds. Health and star changes go out through
 * the current screen's shared message object and hub. When no screen exists, they are dropped
 * silently.
 */
package com.misalix.stickboy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.ui.UI;
import com.smilerlee.util.lcsv.ObjectCSVParser;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class Helper {
    public static final int factor_size = 10000;

    /**
     * Sets the position in the group's coordinates before appending, so the actor draws above the
     * group's earlier children.
     */
    public static void add(Group group, Actor actor, float x, float y) {
        actor.setPosition(x, y);
        group.addActor(actor);
    }

    /**
     * Same coin bar at scale 1.
     */
    public static TexStringActor addCoinValue(Group parent, TextureAtlas atlas,
                                              float rightX, float y) {
        return addCoinValue(parent, atlas, rightX, y, 1f);
    }

    /**
     * Builds a coin bar positioned from its right end: a 189-wide stretchable background with x
     * anchor 1 at rightX, the coin icon 188 scaled units to the left, and a digit label 16 scaled
     * units left of rightX and 2 below y. The label can show digits, comma and slash, and is
     * returned so the caller can set its text. Offsets are multiplied by scale before the actors
     * themselves are scaled. For example, scale 0.5 puts the icon at rightX - 94 and the label at
     * rightX - 8.
     */
    public static TexStringActor addCoinValue(Group parent, TextureAtlas atlas,
                                              float rightX, float y, float scale) {
        // bar-background
        Xpatch xpatch = Xpatch.create(atlas.findRegion("coinValueBg"), 17, 17);
        XpatchActor xp = new XpatchActor(xpatch);
        xp.setWidth(189);
        xp.setAnchorX(1f);
        add(parent, xp, rightX, y);
        // icon
        ScalableAnchorActor icon = UI.makeSprite(atlas, "coinIcon");
        add(parent, icon, rightX - 188 * scale, y);
        //label
        TextureString textString = new TextureString();
        textString.addDigits(atlas, "coin");
        textString.add(',', atlas.findRegion("coinComma"));
        textString.add('/', atlas.findRegion("coinSlash"));
        TexStringActor value = new TexStringActor(textString);
        add(parent, value, rightX - 16 * scale, y - 2 * scale);
        value.setAnchor(1, 0.5f);
        xp.setScale(scale);
        value.setScale(scale);
        icon.setScale(scale);
        return value;
    }

    /**
     * Scale 0.76 puts the icon 188 * 0.76 = 142.88 left of rightX.
     */
    public static TexStringActor addCoinValueSmall(Group parent, TextureAtlas atlas,
                                                   float rightX, float y) {
        return addCoinValue(parent, atlas, rightX, y, 0.76f);
    }

    /** 在一列显示所有Actor, 为null的项不显示, 但是占据空间 */
    public static void addCol(Group p, float x, float y, float spacing, Actor... actors) {
        // Y grows by spacing for each slot, so x 0, y 100 and spacing 40 give 100, 140, 180, and a
        // negative spacing runs the column downward.
        for (Actor a : actors) {
            if (a != null) {
                a.setPosition(x, y);
                p.addActor(a);
            }
            y += spacing;
        }
    }

    /**
     * Moves the start back by half the column's span so the middle slot lands on y. Three actors
     * at spacing 40 start at y - 40, giving y - 40, y, y + 40. An empty array adds nothing.
     */
    public static void addColCenter(Group p, float x, float y, float spacing, Actor... actors) {
        int n = actors.length;
        if (n <= 0) {
            return;
        }
        y -= (n - 1) * spacing / 2;
        addCol(p, x, y, spacing, actors);
    }

    /**
     * Left-aligned variant: the background of the given width starts at x, the head icon is placed
     * at (x, y), and the label sits at x + (width - 16) * scale. For example, width 200 and scale
     * 0.5 put the label at x + 92. Here the head icon keeps its own scale, and the label sets only
     * its x anchor.
     */
    public static TexStringActor addEnemyValue(Group parent, TextureAtlas atlas,
                                               float x, float y, float width, float scale) {
        Xpatch xpatch = Xpatch.create(atlas.findRegion("coinValueBg"), 17, 17);
        float bgW = width;
        XpatchActor xp = new XpatchActor(xpatch);
        xp.setWidth(bgW);
        xp.setAnchorX(0f);
        add(parent, xp, x, y);

        ScalableAnchorActor head = UI.makeSprite(atlas, "headIcon");
        add(parent, head, x, y);

        //label
        TextureString textString = new TextureString();
        textString.addDigits(atlas, "coin");
        textString.add(',', atlas.findRegion("coinComma"));
        textString.add('/', atlas.findRegion("coinSlash"));
        TexStringActor value = new TexStringActor(textString);
        add(parent, value, x + (bgW - 16) * scale, y - 2 * scale);
        value.setAnchorX(1f);

        xp.setScale(scale);
        value.setScale(scale);
        return value;
    }

    /** scale 从右侧 */
    public static TexStringActor addIconValue(Group parent, TextureAtlas atlas,
                                              String iconName, float rightX, float y, float scale) {
        // bar-background
        Xpatch xpatch = Xpatch.create(atlas.findRegion("coinValueBg"), 17, 17);
        // Same layout as addCoinValue with a caller-chosen icon and a 170-wide bar. The icon sits
        // 163 scaled units left of rightX and 4 unscaled units above y.
        XpatchActor xp = new XpatchActor(xpatch);
        xp.setWidth(170);
        xp.setAnchorX(1f);
        add(parent, xp, rightX, y);
        // icon
        ScalableAnchorActor icon = UI.makeSprite(atlas, iconName);
        add(parent, icon, rightX - 163 * scale, y + 4);
        //label
        TextureString textString = new TextureString();
        textString.addDigits(atlas, "coin");
        textString.add(',', atlas.findRegion("coinComma"));
        textString.add('/', atlas.findRegion("coinSlash"));
        TexStringActor value = new TexStringActor(textString);
        add(parent, value, rightX - 16 * scale, y - 2 * scale);
        value.setAnchor(1, 0.5f);
        // scale
        xp.setScale(scale);
        value.setScale(scale);
        icon.setScale(scale);
        return value;
    }

    public static TexStringActor addInfo(Group parent, TextureAtlas atlas,
                                         String iconName,
                                         float x, float y, float width,
                                         float scale) {
        // Matches addEnemyValue except that the icon region name comes from the caller.
        Xpatch xpatch = Xpatch.create(atlas.findRegion("coinValueBg"), 17, 17);
        float bgW = width;
        XpatchActor xp = new XpatchActor(xpatch);
        xp.setWidth(bgW);
        xp.setAnchorX(0f);
        add(parent, xp, x, y);

        ScalableAnchorActor head = UI.makeSprite(atlas, iconName);
        add(parent, head, x, y);

        //label
        TextureString textString = new TextureString();
        textString.addDigits(atlas, "coin");
        textString.add(',', atlas.findRegion("coinComma"));
        textString.add('/', atlas.findRegion("coinSlash"));
        TexStringActor value = new TexStringActor(textString);
        add(parent, value, x + (bgW - 16) * scale, y - 2 * scale);
        value.setAnchorX(1f);

        xp.setScale(scale);
        value.setScale(scale);
        return value;
    }

    /** 在一行显示所有Actor, 为null的项不显示, 但是占据空间 */
    public static void addRow(Group p, float x, float spacing, float y, Actor... actors) {
        // X advances by spacing for every slot, so x 10 and spacing 50 give 10, 60, 110. Note the
        // parameter order is x, spacing, y, unlike addCol's x, y, spacing.
        for (Actor a : actors) {
            if (a != null) {
                a.setPosition(x, y);
                p.addActor(a);
            }
            x += spacing;
        }
    }

    /** 在一行居中显示所有Actor, 为null的项不显示, 但是占据空间 */
    public static void addRowCenter(Group p, float x, float spacing, float y, Actor... actors) {
        // Centers the row on x. n actors span (n - 1) * spacing, so four at spacing 30 start at x
        // - 45. An empty array returns before addRow is called.
        int n = actors.length;
        if (n <= 0) {
            return;
        }
        x -= (n - 1) * spacing / 2;
        addRow(p, x, spacing, y, actors);
    }

    /**
     * Builds a bar with two labels built on one TextureString. countV is given the text "/"
     * followed by maxSubCount and placed at x + (width - 16) * scale with x anchor 1. countL is
     * placed at countV's x minus countV's scaled width. Only countV is returned.
     */
    public static TexStringActor addSubScores(Group parent, TextureAtlas atlas,
                                              float x, float y, float width,
                                              float scale, int maxSubCount) {
        Xpatch xpatch = Xpatch.create(atlas.findRegion("coinValueBg"), 17, 17);
        float bgW = width;
        XpatchActor xp = new XpatchActor(xpatch);
        xp.setWidth(bgW);
        xp.setAnchorX(0f);
        add(parent, xp, x, y);

        ScalableAnchorActor head = UI.makeSprite(atlas, "headIcon");
        add(parent, head, x, y);

        //label
        TextureString textString = new TextureString();
        textString.addDigits(atlas, "coin");
        textString.add(',', atlas.findRegion("coinComma"));
        textString.add('/', atlas.findRegion("coinSlash"));
        TexStringActor countV = new TexStringActor(textString);
        countV.setString("/" + maxSubCount);
        add(parent, countV, x + (bgW - 16) * scale, y - 2 * scale);
        countV.setAnchorX(1f);

        xp.setScale(scale);
        countV.setScale(scale);

        TexStringActor countL = new TexStringActor(textString);
        countL.setScale(scale);
        // Reads countV's current width and x scale, so this line has to stay after countV's
        // setString and setScale calls.
        add(parent, countL, countV.getX() - countV.getWidth() * countV.getScaleX(), countV.getY());
        countL.setAnchorX(1f);
        return countV;
    }

    /**
     * Fetches skeleton data through the platform object with the false flag, wraps it in a
     * component, and attaches the platform's polygon sprite batch.
     */
    public static SkeletonComponent buildSkeletonComponent(SpineData spineData) {
        SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData, false);
        SkeletonComponent sk = Objects.skeletonDataToComponent(skeletonData);
        sk.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        return sk;
    }

    /**
     * Resolves the Spine entry by name from the platform CSV data, then builds the component from
     * that entry.
     */
    public static SkeletonComponent buildSkeletonComponent(String spineName) {
        SpineData spineData = PlatformDC.get().csv().getSpineData(spineName);
        return buildSkeletonComponent(spineData);
    }

    /**
     * Prints each asset name the asset manager knows, with whether it has finished loading, to
     * standard output.
     */
    public static void debugResource() {
        AssetManager am = Utils.getAssetManager();
        Array<String> names = am.getAssetNames();
        System.out.println("debug resource:");
        for (String name : names) {
            if (name.endsWith(".ogg")) {
                continue; // 跳过声音文件
            }
            System.out.printf("\tname = '%s' isLoaded = %b\n",
                              name, am.isLoaded(name));
        }
        System.out.println("############ end");
    }

    /**
     * 格式化数字, 加入逗号, 以3位为量级
     */
    public static String formatNumberThousandSeparator(long n) {
        // Locale.US fixes the separator to a comma whatever the device locale, so 1234567 gives
        // 1,234,567 and -1000 gives -1,000.
        return String.format(Locale.US, "%,d", n);
    }

    /**
     * Returns a 1x1 pixel region taken at offset (1, 1) inside the atlas region maskPlane of
     * sceneui.atlas.
     */
    public static TextureRegion getDebugMask() {
        TextureAtlas ta = Utils.getTextureAtlas("sceneui.atlas");
        TextureAtlas.AtlasRegion tr = ta.findRegion("maskPlane");
        return new TextureRegion(tr, 1, 1, 1, 1);
    }

    /**
     * Counts the leading thresholds that are at or below hp, stopping at the first that exceeds
     * it, so thresholds are meant to be ascending. With {0.3, 0.6, 0.9}, hp 0.7 gives 2 and hp 1.0
     * gives 3. An empty array gives 0.
     */
    public static int getStars(float[] thresholds, float hp) {
        int i = 0;
        for (; i < thresholds.length; i++) {
            if (thresholds[i] > hp) {
                break;
            }
        }
        return i;
    }

    /**
     * Integer form of the same rule: {100, 200, 300} with value 200 gives 2, because a threshold
     * equal to the value still counts.
     */
    public static int getStars(int[] thresholds, int value) {
        int i = 0;
        for (; i < thresholds.length; i++) {
            if (thresholds[i] > value) {
                break;
            }
        }
        return i;
    }

    /** (失败则抛出RuntimeException) */
    public static <T> List<T> loadCSV(Class<T> cls, String path) {
        // Parses the internal file into objects of cls. A read or parse error is printed and
        // rethrown wrapped in RuntimeException. The stream is closed in finally whether or not
        // parsing succeeded, and a failed close is only logged.
        ObjectCSVParser<T> parser = new ObjectCSVParser<T>(cls);
        InputStream in = null;
        List<T> list = null;
        try {
            in = Gdx.files.internal(path).read();
            list = parser.parse(in);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable t) {
                    Gdx.app.log("StickBoy", "in.close() failed", t);
                }
            }
        }
        return list;
    }

    public static void play(int channel) {
        PlatformDC.get().getPlayer().play(channel);
    }

    /**
     * Builds an actor that plays the named Spine entry's animation once. It resets slots to the
     * setup pose, starts the animation on track 0 without looping, and schedules removeActor after
     * the animation's duration. The actor is positioned at (centerX, bottomY) but not added to any
     * group here; the caller adds it.
     */
    public static ComponentActor playAnimation(String spineName, // name of the spine-data
                                               float centerX, float bottomY) {
        final PlatformDC platformDC = PlatformDC.get();
        SpineData spineData = platformDC.csv().getSpineData(spineName);
        TextureAtlas atlas = Utils.getTextureAtlas(spineData.spineAtlas());
        SkeletonData skeletonData = platformDC.getSkeletonData(spineData, false);

        SkeletonComponent sk = Objects.skeletonDataToComponent(skeletonData);
        sk.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());

        ComponentActor ca = Objects.getCA();
        ca.setPosition(centerX, bottomY);
        ca.addComponent(sk);

        String animationName = spineData.s("animation"); // 逻辑动画的名字
        Skeleton skeleton = sk.getSkeleton();
        skeleton.setSlotsToSetupPose();
        sk.getAnimationState().setAnimation(0, spineData.s("animation"), false);
        // The duration comes from the same animation name as the one started on track 0, so
        // removal lines up with the end of the single pass.
        float duration = skeletonData.findAnimation(animationName).getDuration();
        ca.addAction(Actions.delay(duration, Actions.removeActor()));

        return ca;
    }

    /**
     * Applies one factor to both the actor and its bullet box so the drawn size and the box stay
     * in step.
     */
    public static void setBulletScale(ComponentActor actor, BulletBox bb, float scale) {
        actor.setScale(scale);
        bb.setScale(scale);
    }

    /**
     * Reads a percentage scale from the data source, defaulting to 100, so 150 becomes 1.5. It
     * scales the actor and sizes the hit box from the character's unscaled hit data times that
     * factor, creating and attaching a hit box component if the actor has none. For example,
     * hit_width 40 at 150 gives width 60.
     */
    public static void setCharacterScales(CharacterBehavior beh, DataSource ds) {
        ComponentActor actor = beh.getActor();
        int scale = ds.getInt("scale", 100);
        float s = scale / 100f;
        actor.setScale(s);
        CharacterData data = beh.getCharacterData();
        HitBoxComponent hit = (HitBoxComponent) actor.getComponent(Subsystem.HIT);
        if (hit == null) {
            hit = Objects.getComponent(HitBoxComponent.class);
            actor.addComponent(hit);
        }
        hit.offX = data.hit_x * s;
        hit.offY = data.hit_y * s;
        hit.width = data.hit_width * s;
        hit.height = data.hit_height * s;
    }

    /**
     * Same hit-box scaling with the factor passed directly. Values are recomputed from the
     * unscaled data each call, so repeated calls do not compound.
     */
    public static void setSpineActorScale(ComponentActor actor, CharacterData data, float s) {
        actor.setScale(s);
        HitBoxComponent hit = (HitBoxComponent) actor.getComponent(Subsystem.HIT);
        if (hit == null) {
            hit = Objects.getComponent(HitBoxComponent.class);
            actor.addComponent(hit);
        }
        hit.offX = data.hit_x * s;
        hit.offY = data.hit_y * s;
        hit.width = data.hit_width * s;
        hit.height = data.hit_height * s;
    }

    /**
     * Writes f into the screen's shared message and sends it on the given code through the hub.
     * Other fields of the message keep whatever an earlier sender left.
     */
    public static void trySendF(float f, int code) {
        StickScreen screen = StickScreen.tryGet();
        if (screen != null) {
            MessageChannels.Message msg = screen.getShareMessage();
            msg.f = f;
            screen.getHub().sendMessage(msg, code);
        }
    }

    public static void trySendHpUpdate(Health health) {
        // The float cast makes the division fractional even if hp and max are integers, so hp 30
        // of max 120 sends 0.25. A max of 0 gives Infinity or NaN rather than an exception.
        float f = (float)health.getHp() / health.getMax();
        trySendF(f, 2);
    }

    /**
     * Recomputes the star count and sends it on code 120 only when it differs from the caller's
     * previous count. It returns the new count so the caller can pass it back next time; for
     * example, stars 3 dropping to 2 sends once and returns 2.
     */
    public static int updateStars(float[] thresholds, float hp, int stars) {
        int s = getStars(thresholds, hp);
        if (s != stars) {
            StickScreen screen = StickScreen.tryGet();
            if (screen != null) {
                MessageChannels.Message msg = screen.getShareMessage();
                msg.i = s;
                screen.getHub().sendMessage(msg, 120);
            }
        }
        return s;
    }
    /**
     * Integer twin of the float version, with the same change-only send on code 120.
     */
    public static int updateStars(int[] thresholds, int hp, int stars) {
        int s = getStars(thresholds, hp);
        if (s != stars) {
            StickScreen screen = StickScreen.tryGet();
            if (screen != null) {
                MessageChannels.Message msg = screen.getShareMessage();
                msg.i = s;
                screen.getHub().sendMessage(msg, 120);
            }
        }
        return s;
    }

}
