package com.misalix.testing;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A GL20 that draws nothing, for tests: every call answers a default value, except that
 * glCreate* and glGen* hand out non-zero handles and glGetShaderiv / glGetProgramiv report 1 for
 * the compile and link status (0 for anything else), so SpriteBatch, textures and stages work.
 */
public final class NullGL {
	/**
	 * Handles start at 1 because GL treats 0 as "no object". The counter is shared by every proxy,
	 * so no two handles given out in one JVM run are equal.
	 */
	private static final AtomicInteger handles = new AtomicInteger(1);

	public static GL20 gl20() {
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
				(proxy, m, args) -> {
					String n = m.getName();
					Class<?> r = m.getReturnType();
					if (n.startsWith("glCreate") || n.startsWith("glGen")) {
						// glCreateProgram, glCreateShader and other int-returning creators take
						// their handle from the return value.
						if (r == int.class) return handles.getAndIncrement();
						for (Object a : args) {
							if (a instanceof IntBuffer) {
								IntBuffer b = (IntBuffer) a;
								// Fills each slot from position to limit with absolute puts, so
								// the buffer's position is unchanged and the caller reads the
								// handles from where it asked.
								for (int i = b.position(); i < b.limit(); i++) b.put(i, handles.getAndIncrement());
							}
						}
						return null;
					}
					if (n.equals("glGetShaderiv") || n.equals("glGetProgramiv")) {
						// args[1] is pname and args[2] the IntBuffer. Only the slot at the
						// buffer's position is written.
						int pname = (Integer) args[1];
						boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
						IntBuffer b = (IntBuffer) args[2];
						b.put(b.position(), ok ? 1 : 0);
						return null;
					}
					// A proxy handler must not return null for a primitive result, because
					// unboxing the null throws. So each primitive type gets its zero here.
					if (r == boolean.class) return false;
					if (r == int.class) return 0;
					if (r == float.class) return 0f;
					if (r == long.class) return 0L;
					// Info logs such as glGetShaderInfoLog come back empty rather than null.
					if (r == String.class) return "";
					return null;
				});
	}

	/** The headless graphics with an 800x480 screen. */
	public static class ScreenGraphics extends MockGraphics {
		/**
		 * Logical and back-buffer sizes are both fixed, so code that sizes viewports from either
		 * sees 800x480.
		 */
		@Override
		public int getWidth() {
			return 800;
		}

		@Override
		public int getHeight() {
			return 480;
		}

		@Override
		public int getBackBufferWidth() {
			return 800;
		}

		@Override
		public int getBackBufferHeight() {
			return 480;
		}
	}

	/** Sets Gdx.gl and Gdx.gl20 to a null GL. */
	public static void install() {
		Gdx.gl = Gdx.gl20 = gl20();
	}

	/**
	 * Starts libGDX's headless backend without its render loop (the test steps frames itself), with
	 * a null GL and an 800x480 screen.
	 */
	public static void headless() {
		// A second call in the same JVM reuses the running application. The GL and graphics are
		// still replaced every time.
		if (!(Gdx.app instanceof HeadlessApplication)) {
			HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
			// A negative rate keeps the backend from calling render, so frames advance only when
			// the test calls them.
			config.updatesPerSecond = -1;
			new HeadlessApplication(new ApplicationAdapter() {
			}, config);
		}
		// This must come after the application is built, because its constructor assigns
		// Gdx.graphics itself.
		install();
		Gdx.graphics = new ScreenGraphics();
	}
}
