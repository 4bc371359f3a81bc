/*
 * Loads the skeleton data once, behind proxy GL20, Graphics and Application objects that draw
 * nothing, and checks the Spine runtime against it: skins and attachments, posing bones over time,
 * events, hooks, listener order, mixing and what the renderer hands to a batch. Every test builds
 * its own Skeleton and AnimationState over the shared SkeletonData, so regions remapped on that
 * data would be seen by later tests; loadsSkinsAndSetupAttachments maps them all back to the
 * placeholder before it ends. Poses follow the order update, apply, updateWorldTransform: time
 * advances, timelines write local bone values, then world values are computed. restore puts back
 * the libGDX globals that load saved.
 */
package com.esotericsoftware.spine;

import static org.junit.Assert.*;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.esotericsoftware.spine.AnimationState.AnimationStateAdapter;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.SkinnedMeshAttachment;
import com.esotericsoftware.spine.ext.DoomyAttachmentLoader;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The runtime as the game drives it, on src/test/resources/spine/hero.json: bones root > body > arm; slots body, cape
 * (skinned mesh), weapon (only in skin "sword"), flash (shown by "raise"); animations idle, raise, swing (events "hit"). */
public class SpineRuntimeTest {
	/**
	 * The one region the tests expect every attachment to start with; the renderer test checks
	 * drawn texture and UVs against it.
	 */
	static TextureRegion placeholder;
	static SkeletonData data;
	/**
	 * The globals as they were before load replaced them, kept so restore can put them back for
	 * other test classes.
	 */
	static Application app;
	static Graphics graphics;
	static GL20 gl;

	@BeforeClass
	public static void load () throws Exception {
		// Just enough of libGDX for textures and a PolygonSpriteBatch: a GL20 that draws nothing.
		app = Gdx.app;
		graphics = Gdx.graphics;
		gl = Gdx.gl20;
		// Native libraries are loaded before any buffer, texture or batch is made.
		GdxNativesLoader.load();
		// Every GL call lands in this handler: shader and program status queries report success,
		// glGen and glCreate calls return handle 1, and everything else returns its type's
		// default.
		Gdx.gl = Gdx.gl20 = (GL20)Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] {GL20.class},
			(proxy, method, args) -> {
				String name = method.getName();
				if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
					int pname = (Integer)args[1];
					((IntBuffer)args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
					return null;
				}
				// Every generated or created GL object gets the nonzero handle 1.
				if (name.startsWith("glGen") || name.startsWith("glCreate")) return 1;
				return defaultValue(method.getReturnType());
			});
		// Graphics and Application answer every method with a default: false, 0 or null.
		Gdx.graphics = (Graphics)Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class[] {Graphics.class},
			(proxy, method, args) -> defaultValue(method.getReturnType()));
		Gdx.app = (Application)Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[] {Application.class},
			(proxy, method, args) -> defaultValue(method.getReturnType()));
		// The region is 32 x 32 inside the 64 x 64 BlankTextureData, so its U2 and V2 are 32 / 64
		// = 0.5.
		placeholder = new TextureRegion(new Texture(new BlankTextureData()), 0, 0, 32, 32);
		File file = new File(SpineRuntimeTest.class.getResource("/spine/hero.json").toURI());
		// DoomyAttachmentLoader is given the placeholder; the asserts below expect it on region
		// and mesh attachments until mapAttachments swaps regions by path.
		data = new SkeletonJson(new DoomyAttachmentLoader(placeholder)).readSkeletonData(new FileHandle(file));
	}

	@AfterClass
	public static void restore () {
		Gdx.app = app;
		Gdx.graphics = graphics;
		// The chained assignment sets both gl and gl20 back to the saved GL20.
		Gdx.gl = Gdx.gl20 = gl;
	}

	/**
	 * Covers boolean, int, long and float; every other return type, objects and void included,
	 * gets null.
	 */
	static Object defaultValue (Class type) {
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == long.class) return 0L;
		if (type == float.class) return 0f;
		return null;
	}

	/**
	 * A fresh state with fresh AnimationStateData per call, so tracks, listeners, hooks and mix
	 * settings never carry over between tests.
	 */
	static AnimationState newState () {
		return new AnimationState(new AnimationStateData(data));
	}

	@Test
	public void loadsSkinsAndSetupAttachments () {
		Skeleton skeleton = new Skeleton(data);
		// A new skeleton has no skin, so only default-skin attachments are shown.
		assertNull(skeleton.getSkin());
		assertNull(skeleton.findSlot("weapon").getAttachment()); // Only the sword skin has it.
		RegionAttachment body = (RegionAttachment)skeleton.findSlot("body").getAttachment();
		assertSame(placeholder, body.getRegion());
		assertEquals(10, body.getY(), 0);
		assertEquals(40, body.getHeight(), 0);
		SkinnedMeshAttachment cape = (SkinnedMeshAttachment)skeleton.findSlot("cape").getAttachment();
		assertEquals(8, cape.getWidth(), 0);
		assertNull(skeleton.findBone("leg"));
		assertNull(skeleton.findSlot("leg"));
		assertNull(data.findAnimation("run"));
		assertEquals(1, data.findAnimation("swing").getDuration(), 0);

		// setSlotsToSetupPose after setSkin makes each slot show its setup attachment looked up in
		// the new skin, which is how the weapon appears.
		skeleton.setSkin("sword");
		skeleton.setSlotsToSetupPose();
		assertEquals("sword", skeleton.getSkin().getName());
		assertNotSame(data.getDefaultSkin(), skeleton.getSkin());
		int weapon = skeleton.findSlotIndex("weapon");
		assertSame(skeleton.findSlot("weapon").getAttachment(), skeleton.getSkin().getAttachment(weapon, "weapon"));
		assertSame(body, skeleton.findSlot("body").getAttachment()); // Falls back to the default skin.
		skeleton.setSkin(data.getDefaultSkin());
		skeleton.setSlotsToSetupPose();
		assertNull(skeleton.findSlot("weapon").getAttachment());

		// Binding the placeholder regions to real ones, by attachment path.
		TextureRegion red = new TextureRegion(placeholder);
		// Replaces regions by attachment path: only the cape's path answers red, and a null answer
		// leaves the region as it was, so the body keeps the placeholder.
		data.mapAttachments(path -> path.equals("capes/red") ? red : null);
		assertSame(red, cape.getRegion());
		assertSame(placeholder, body.getRegion());
		// Puts every region back to the placeholder, since the data is shared with the tests that
		// follow.
		data.mapAttachments(path -> placeholder);

		// An unknown animation name and an unknown skin name both throw IllegalArgumentException.
		try {
			newState().setAnimation(0, "run", true);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			skeleton.setSkin("bang");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void animationPosesBonesAtTimesAndLoops () {
		Skeleton skeleton = new Skeleton(data);
		AnimationState state = newState();
		// Looping swing; 0.5 s in, its keys give the arm 45 degrees.
		state.setAnimation(0, "swing", true);
		state.update(0.5f);
		state.apply(skeleton);
		skeleton.setPosition(100, 50); // Not part of the bones' world values.
		skeleton.updateWorldTransform();
		Bone arm = skeleton.findBone("arm");
		assertEquals(45, arm.getRotation(), 1e-4);
		assertEquals(15, arm.getWorldX(), 1e-4); // body moved 5 right, arm 10 along it
		assertEquals(10, arm.getWorldY(), 1e-4);
		Vector2 tip = new Vector2(10, 0);
		assertSame(tip, arm.localToWorld(tip));
		// A point 10 along the arm at 45 degrees adds 10 × cos 45° = 7.0711 to both x and y of the
		// arm's world position.
		assertEquals(15 + 7.0711f, tip.x, 1e-3);
		assertEquals(10 + 7.0711f, tip.y, 1e-3);

		skeleton.setFlipX(true); // Mirrors positions, not the world rotation.
		skeleton.updateWorldTransform();
		assertTrue(arm.getWorldFlipX());
		assertEquals(45, arm.getWorldRotation(), 1e-4);
		tip = arm.localToWorld(new Vector2(10, 0));
		// Flipping negates x: the arm sits at -15 and the tip at -15 - 7.0711, while y stays as it
		// was.
		assertEquals(-15 - 7.0711f, tip.x, 1e-3);
		assertEquals(10 + 7.0711f, tip.y, 1e-3);

		state.update(1); // 1.5 s: the second loop, same pose.
		state.apply(skeleton);
		skeleton.updateWorldTransform();
		assertEquals(45, arm.getRotation(), 1e-4);
		// The body's x of 5 is mirrored to -5 because flipX is still on.
		assertEquals(-5, skeleton.findBone("body").getWorldX(), 1e-4);

		state.setAnimation(0, "raise", false); // A stepped key holds its value until the next key.
		state.update(0.25f);
		state.apply(skeleton);
		// 0.25 s into raise, its stepped keys give body scale 2 and arm rotation 60.
		assertEquals(2, skeleton.findBone("body").getScaleX(), 0);
		assertEquals(60, arm.getRotation(), 1e-4);
		// setToSetupPose puts bones back to the JSON's setup values without touching the animation
		// state.
		skeleton.setToSetupPose();
		assertEquals(0, arm.getRotation(), 0);
		assertEquals(1, skeleton.findBone("body").getScaleX(), 0);
	}

	@Test
	public void eventsAndHooksFireAtTheirTimes () {
		final List<String> log = new ArrayList();
		// clock is advanced between update and apply, so each log line carries the time reached;
		// the expected log shows the callbacks fire during apply.
		final float[] clock = {0};
		Skeleton skeleton = new Skeleton(data);
		AnimationState state = newState();
		state.addListener(new AnimationStateAdapter() {
			public void event (int trackIndex, Event event) {
				log.add(clock[0] + " event " + event.getData().getName());
			}

			public void complete (int trackIndex, int loopCount) {
				log.add(clock[0] + " complete " + loopCount);
			}
		});
		// Swing lasts 1 s and loops, so its loops end at 1.0 and 2.0.
		state.setAnimation(0, "swing", true);
		// Registered after setAnimation: a hook at 0 still fires when the entry starts; returning true makes it fire once.
		state.getHook().register(new MyUevent("swing", 0, "once") {
			public boolean invoke (int trackIndex, Object userData) {
				log.add(clock[0] + " hook " + userData);
				return true;
			}
		});
		// A quarter into the animation, on every loop while it returns false.
		state.getHook().register(new MyUevent("swing", 0.25f, "each") {
			public boolean invoke (int trackIndex, Object userData) {
				// getUserData gives the "each" passed to the constructor, the same value the
				// callback receives.
				log.add(clock[0] + " hook " + getUserData());
				return false;
			}
		});
		// Registered for idle, which never plays here, so its text must not reach the log.
		state.getHook().register(new MyUevent("idle", 0, null) {
			public boolean invoke (int trackIndex, Object userData) {
				log.add("wrong animation");
				return false;
			}
		});
		// The apply at time 0, before any update, is where the hook at 0 fires.
		state.apply(skeleton);
		// Nine steps of 0.25 s reach 2.25 s: two full loops and a quarter, hence two completes and
		// three "each" hooks.
		for (int i = 0; i < 9; i++) {
			state.update(0.25f);
			clock[0] += 0.25f;
			state.apply(skeleton);
		}
		assertEquals("[0.0 hook once, 0.25 hook each, 0.5 event hit, 1.0 complete 1, 1.25 hook each, 1.5 event hit, "
			+ "2.0 complete 2, 2.25 hook each]", log.toString());
	}

	@Test
	public void startCompleteEndOrder () {
		final List<String> log = new ArrayList();
		final AnimationState state = newState();
		state.addListener(new AnimationStateAdapter() {
			public void complete (int trackIndex, int loopCount) {
				// Logs the track's current entry at callback time, which shows whether the entry
				// is still on the track.
				log.add("complete " + state.getCurrent(trackIndex));
			}

			public void start (int trackIndex) {
				log.add("start " + state.getCurrent(trackIndex));
			}

			public void end (int trackIndex) {
				log.add("end " + state.getCurrent(trackIndex));
			}
		});
		state.addListener(new AnimationStateAdapter() { // Leaves from inside its first call.
			public void start (int trackIndex) {
				log.add("once");
				// Removes itself during the start dispatch; the log shows it ran for the first
				// start only.
				state.removeListener(this);
			}
		});
		Skeleton skeleton = new Skeleton(data);
		state.setAnimation(0, "idle", true);
		state.setAnimation(0, "raise", false); // Replaced: end of the old entry, then start of the new one.
		// 0.5 s reaches the end of raise, so complete fires in the next apply.
		state.update(0.5f);
		state.apply(skeleton); // Reaches its end, still current during complete...
		assertEquals("raise", state.getCurrent(0).toString());
		state.update(0.1f); // ...and leaves the track on the next update.
		assertNull(state.getCurrent(0));
		assertEquals("[start idle, once, end idle, start raise, complete raise, end raise]", log.toString());

		log.clear();
		state.setAnimation(0, "raise", false);
		state.addAnimation(0, "idle", true, 0); // Queued: starts when raise ends.
		state.update(0.25f);
		state.apply(skeleton);
		state.update(0.25f);
		state.apply(skeleton);
		// The extra 0.1 s moves past raise's end, which ends raise and starts the queued idle.
		state.update(0.1f);
		state.apply(skeleton);
		// clearTracks ends idle, giving the last end entry.
		state.clearTracks();
		assertNull(state.getCurrent(0));
		assertEquals("[start raise, complete raise, end raise, start idle, end idle]", log.toString());
	}

	@Test
	public void mixBlendsTwoAnimations () {
		Skeleton skeleton = new Skeleton(data);
		AnimationState state = newState();
		// The default mix applies to every pair of animations without a mix of its own; it stays
		// on this state's own data.
		state.getData().setDefaultMix(0.5f);
		state.setAnimation(0, "idle", true); // arm at 0
		state.apply(skeleton);
		state.setAnimation(0, "raise", false); // arm at 60, faded in over 0.5 s
		state.update(0.25f);
		state.apply(skeleton);
		Bone arm = skeleton.findBone("arm");
		// Halfway through the 0.5 s mix: 0 + (60 - 0) × 0.25 / 0.5 = 30 degrees.
		assertEquals(30, arm.getRotation(), 1e-4);
		state.update(0.25f);
		state.apply(skeleton);
		// At 0.5 s the mix is complete and raise alone sets 60.
		assertEquals(60, arm.getRotation(), 1e-4);
	}

	@Test
	public void rendererDrawsWhatTheSlotsShow () {
		// The proxy batch records a copy of the vertex array of each matching draw, so later draws
		// cannot change what was recorded.
		final List<float[]> quads = new ArrayList();
		Batch batch = (Batch)Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class[] {Batch.class},
			(proxy, method, args) -> {
				// Matches only draw(Texture, float[], int, int): four arguments with a float[]
				// second.
				if (method.getName().equals("draw") && args.length == 4 && args[1] instanceof float[]) {
					assertSame(placeholder.getTexture(), args[0]);
					quads.add(((float[])args[1]).clone());
				}
				return defaultValue(method.getReturnType());
			});
		SkeletonRenderer renderer = new SkeletonRenderer();
		Skeleton skeleton = new Skeleton(data);
		// Position and a half-alpha colour go into the vertices: x and y offset by 100 and 50,
		// colour packed with alpha 0.5.
		skeleton.setPosition(100, 50);
		skeleton.getColor().set(1, 1, 1, 0.5f);
		skeleton.updateWorldTransform();
		renderer.draw(batch, skeleton); // Only the body: the cape is a mesh, weapon and flash show nothing.
		assertEquals(1, quads.size());
		float[] body = quads.get(0);
		// Bottom left and top right corners: body bone at (0, 10), attachment centred 10 above it, 20 x 40.
		assertArrayEquals(new float[] {90, 50}, new float[] {body[0], body[1]}, 1e-4f);
		// Each vertex is 5 floats (x, y, colour, u, v), so indices 0-1 and 10-11 are the first and
		// third corners: 100 - 10 = 90, 50 + 10 + 10 - 20 = 50, then 110 and 90.
		assertArrayEquals(new float[] {110, 90}, new float[] {body[10], body[11]}, 1e-4f);
		assertEquals(new Color(1, 1, 1, 0.5f).toFloatBits(), body[2], 0);
		assertEquals(placeholder.getU(), body[3], 0);
		// The bottom-left vertex samples the placeholder's left edge U and bottom row V2.
		assertEquals(placeholder.getV2(), body[4], 0);

		quads.clear();
		// The sword skin adds the weapon to what is drawn.
		skeleton.setSkin("sword");
		skeleton.setSlotsToSetupPose();
		AnimationState state = newState();
		state.setAnimation(0, "raise", false); // Shows the flash slot, coloured red.
		state.apply(skeleton);
		// The skeleton colour goes back to white, so the red in flash's vertices comes from the
		// slot.
		skeleton.getColor().set(Color.WHITE);
		skeleton.updateWorldTransform();
		renderer.draw(batch, skeleton);
		assertEquals(3, quads.size()); // body, weapon, flash
		assertEquals(Color.RED.toFloatBits(), quads.get(2)[2], 0);

		// Through a PolygonSpriteBatch the mesh is drawn too, weighted over its bones.
		final List<float[]> meshes = new ArrayList();
		// Building this batch creates its shader and mesh against the proxy GL20, which is why
		// load makes compile and link report success; both draw forms are overridden to record
		// vertices.
		PolygonSpriteBatch polygonBatch = new PolygonSpriteBatch() {
			public void draw (com.badlogic.gdx.graphics.Texture texture, float[] vertices, int offset, int count,
				short[] triangles, int trianglesOffset, int trianglesCount) {
				meshes.add(java.util.Arrays.copyOfRange(vertices, offset, offset + count));
			}

			public void draw (com.badlogic.gdx.graphics.Texture texture, float[] vertices, int offset, int count) {
				quads.add(vertices.clone());
			}
		};
		quads.clear();
		// Back to setup pose at the origin, so flash shows nothing again and vertices are in bone
		// coordinates.
		skeleton.setToSetupPose();
		skeleton.setPosition(0, 0);
		skeleton.updateWorldTransform();
		renderer.draw(polygonBatch, skeleton);
		assertEquals(2, quads.size()); // body, weapon
		assertEquals(1, meshes.size());
		float[] cape = meshes.get(0);
		// 15 floats: three vertices of 5 values each (x, y, colour, u, v).
		assertEquals(15, cape.length);
		// The x and y of the three cape vertices, weighted over their bones in setup pose.
		assertArrayEquals(new float[] {0, 10, 4, 10, 7, 12},
			new float[] {cape[0], cape[1], cape[5], cape[6], cape[10], cape[11]}, 1e-4f);
	}

	/** A texture with nothing to upload. */
	static class BlankTextureData implements TextureData {
		/**
		 * With the Custom type, Texture calls consumeCustomData instead of uploading a Pixmap, so
		 * nothing is sent to the proxy GL.
		 */
		public TextureDataType getType () {
			return TextureDataType.Custom;
		}

		public boolean isPrepared () {
			// Already prepared, so prepare has nothing to do.
			return true;
		}

		public void prepare () {
		}

		public Pixmap consumePixmap () {
			throw new UnsupportedOperationException();
		}

		public boolean disposePixmap () {
			return false;
		}

		public void consumeCustomData (int target) {
		}

		public int getWidth () {
			// The 64 x 64 size Texture reports, the base from which the placeholder's UVs are
			// worked out.
			return 64;
		}

		public int getHeight () {
			return 64;
		}

		public Pixmap.Format getFormat () {
			return Pixmap.Format.RGBA8888;
		}

		public boolean useMipMaps () {
			return false;
		}

		public boolean isManaged () {
			return false;
		}
	}
}
