package com.misalix.stickboy.data;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.components.Component;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;

import java.util.HashMap;
import java.util.Map;

/** 对象池：实体和组件的复用。
 * Components are pooled per exact class, for the classes asked for through getComponent; any
 * other component handed back is reset and dropped (many have no no-arg constructor).
 */
public class Objects {

	/**
	 * Each pool keeps at most this many free objects, and ones freed beyond that are dropped.
	 */
	static final int MAX = 100;

	static final Pool<ComponentActor> actors = new Pool<ComponentActor>(16, MAX) {
		@Override
		protected ComponentActor newObject() {
			return new ComponentActor();
		}
	};

	/**
	 * A plain map, so components are got and put back on one thread.
	 */
	static final Map<Class<?>, Pool<Component>> components = new HashMap<Class<?>, Pool<Component>>();

	/** A clean actor: no components, no actions, no parent. */
	public static ComponentActor getCA() {
		// A new actor when the pool is empty.
		return actors.obtain();
	}

	/** Resets the actor (which also removes it from its parent) and keeps it for getCA. */
	public static void putCA(ComponentActor ca) {
		actors.free(ca);
	}

	/** A detached, reset instance of exactly cls. */
	public static <T extends Component> T getComponent(final Class<T> cls) {
		Pool<Component> pool = components.get(cls);
		if(pool == null) {
			pool = new Pool<Component>(4, MAX) {
				@Override
				protected Component newObject() {
					try {
						return ClassReflection.newInstance(cls);
					} catch (ReflectionException e) {
						throw new RuntimeException(e);
					}
				}

				@Override
				protected void reset(Component object) {
				}
			};
			components.put(cls, pool);
		}
		// The cast always holds because each pool creates only instances of its exact class.
		return cls.cast(pool.obtain());
	}

	/** Called when a component leaves its actor: resets it, and keeps it if its class is pooled. */
	public static void putComponent(Component c) {
		c.reset();
		// Looked up by exact runtime class, so a subclass is not taken into its superclass's pool.
		Pool<Component> pool = components.get(c.getClass());
		if(pool != null) {
			pool.free(c);
		}
	}

	/** A detached skeleton component with a new skeleton and animation state for data. */
	public static SkeletonComponent skeletonDataToComponent(SkeletonData data) {
		SkeletonComponent sc = getComponent(SkeletonComponent.class);
		sc.setup(data);
		return sc;
	}
}
