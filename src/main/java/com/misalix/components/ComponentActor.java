/*
 * Entity actor that keeps its components in three stores: one component per subsystem in map, an
 * ordered list of behaviors, and parts keyed by tag. The add methods reject components that
 * already have an owner, then set the owner and call enter. removeComponent,
 * removeComponent(Subsystem) and destroy call exit, clear the owner and pass the component to
 * Objects.putComponent. Each act scales delta by timeScale and updates every behavior. draw and
 * hit delegate to the RENDER and HIT components. reset only empties the stores, without calling
 * exit or pooling.
 */
package com.misalix.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.SnapshotArray;
import com.misalix.stickboy.data.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 组件实体。
 * act时的顺序：基类，各个行为组件
 * draw时：渲染组件
 *
 */
public class ComponentActor extends Actor  implements Pool.Poolable {
	
	/** 渲染组建、碰撞组件等一对一的组件 */
	Map<Subsystem,SystemComponent> map = new HashMap<Subsystem, SystemComponent>();
	/** 行为组件，一对多 */
	SnapshotArray<Component> behaviors = new SnapshotArray<Component>();
	/** 部件组件 */
	Map<String,PartComponent> parts = new HashMap<String, PartComponent>();
	
	/**
	 * Created on the first registration and kept sorted by ascending priority. Null means no
	 * handlers exist.
	 */
	List<EventHandler> eventHandlers;
	
	/** 时间缩放
	 */
	float timeScale = 1;
	
	private void check(Component c) {
		for(Component a:map.values()){
			if(a == c) {
				throw new RuntimeException("component add two times");
			}
		}
		for(Component a:parts.values()){
			if(a == c) {
				throw new RuntimeException("add two times");
			}
		}
		if(behaviors.contains(c, true)) {
			throw new RuntimeException("add two times");
		}
	}

	@Override
	public void act(float delta) {
		
		// With timeScale 0.5 and delta 0.016, the base actions and every behavior receive 0.008. A
		// timeScale of 0 freezes them.
		delta *= timeScale;
		super.act(delta);
		behaviors.begin();
		// 迭代期间可能有组件被移除，跳过移位后重复的组件
		Component pre = null;
		// Runs from last to first. Suppose size is 3, and at i=2 behavior c2 removes c1. The array
		// becomes [c0,c2], so i=1 yields c2 again and the pre check skips it. The i < size test
		// covers removals that shrink the array below i.
		for(int i=behaviors.size-1;i>=0 && i < behaviors.size; i--) {
			Component cur = behaviors.get(i);
			if(cur!= pre) {
				((BaseBehavior)cur).update(delta);
			}
			pre = cur;
		}
		behaviors.end();
	}
	
	/** 添加行为组件
	 */
	public void addBehavior(BaseBehavior c) {
		// A component can belong to only one actor at a time. It must be detached before it is
		// added here.
		if(c.getActor() != null) {
			throw new IllegalArgumentException("actor not null");
		}
		if(c.subsystem()==null) {
			throw new IllegalArgumentException("component subsystem is null");
		}
		behaviors.add(c);
		// The owner is set before enter, so enter can already call getActor.
		c.actor = this;
		c.enter();
	}
	
	/** 添加组件。拿来即可用
	 */
	public void addComponent(Component c) {
		Subsystem sub = c.subsystem();
		if(c.getActor() != null) {
			throw new IllegalArgumentException("actor not null");
		}
		if(sub==null) {
			throw new IllegalArgumentException("component subsystem is null");
		}
		// Behaviors must be BaseBehavior and parts must be PartComponent, otherwise the cast
		// throws ClassCastException. Every other subsystem must be a SystemComponent.
		switch (sub) {
		case BEHAVIOR:
			addBehavior((BaseBehavior) c);
			break;
		case PART:
			addPart((PartComponent) c);
			break;
		default:
			if(c instanceof SystemComponent) {
				addSystemComponent((SystemComponent) c);
			} else {
				throw new IllegalArgumentException("no system-component: subsys=" + c.subsystem() + ", name=" + c.getClass().getName());
			}
			break;
		}
	}
	
	
	/** 添加部件，同标签的旧部件被替换。拿来即可用
	 */
	public void addPart(PartComponent c) {
		if(c.getActor() != null) {
			throw new IllegalArgumentException("actor not null");
		}
		if(c.subsystem()==null) {
			throw new IllegalArgumentException("component subsystem is null");
		}
		if(c.getTag()==null) {
			throw new IllegalArgumentException("tag is null");
		}
		// The tag is the key, so a new part takes the slot of any part with the same tag.
		PartComponent old = parts.get(c.getTag());
		if(old != null) {
			parts.remove(c.getTag());
		}
		parts.put(c.getTag(), c);
		c.actor = this;
		c.enter();
	}
	
	/** 添加系统级组件。添加完毕立即可用
	 */
	public void addSystemComponent(SystemComponent c){
		if(c.getActor() != null) {
			throw new IllegalArgumentException("actor not null");
		}
		if(c.subsystem()==null) {
			throw new IllegalArgumentException("component subsystem is null");
		}
		// The map holds one component per subsystem. Adding a second component for the same
		// subsystem replaces the entry for the first.
		map.put(c.subsystem(), c);
		c.actor = this;
		c.enter();
	}
	
	/** 清空该实体的各个组件列表，并把组件放入对象池。
	 */
	public void destroy() {
		// Releases behaviors, then parts, then system components. Each one gets exit, a cleared
		// owner and a return to the pool.
		for(Component c:behaviors) {
			c.exit();
			c.actor = null;
			Objects.putComponent(c);
		}
		behaviors.clear();
		for(Component c:parts.values()){
			c.exit();
			c.actor = null;
			Objects.putComponent(c);
		}
		parts.clear();
		for(Component c:map.values()){
			c.exit();
			c.actor = null;
			Objects.putComponent(c);
		}
		map.clear();
		// The handler list object is kept and only emptied.
		if(eventHandlers!=null) {
			eventHandlers.clear();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Only the RENDER component draws. The base Actor drawing is not used.
		if(isVisible()) {
			RenderComponent rc = (RenderComponent) getComponent(Subsystem.RENDER);
			if(rc!=null) {
				rc.draw(batch, parentAlpha);
			}
		}
	}
	
	public void event(short group,int code,Object data) {
		if(eventHandlers==null) {
			return;
		}
		// Handlers run in ascending priority order until one returns true, which consumes the
		// event.
		int size = eventHandlers.size();
		for(int i=0;i<size;i++) {
			EventHandler h = eventHandlers.get(i);
			if(h.invoke(group, code, data)) {
				break;
			}
		}
	}

	public <T extends BaseBehavior> T getComponent(Class<T> cls) {
		for(Component c:behaviors) {
			// Matches the exact class only, so a subclass of cls is not returned. The first match
			// in behavior order wins.
			if(c.getClass() == cls) {
				@SuppressWarnings("unchecked")
				T r = (T) c;
				return r;
			}
		}
		return null;
	}
	
	public Component getComponent(Subsystem s) {
		return map.get(s);
	}
	
	/** 返回组件，可以是任何一种组件的子类
	 */
	public <T extends Component> T getComponentByType(Class<T> cls) {
		// Searches system components first, then parts, then behaviors, using exact class
		// equality.
		for(Component c:map.values()) {
			if(c.getClass() == cls) {
				@SuppressWarnings("unchecked")
				T r = (T) c;
				return r;
			}
		}
		for(Component c:parts.values()) {
			if(c.getClass() == cls) {
				@SuppressWarnings("unchecked")
				T r = (T) c;
				return r;
			}
		}
		for(Component c:behaviors) {
			if(c.getClass() == cls) {
				@SuppressWarnings("unchecked")
				T r = (T) c;
				return r;
			}
		}
		return null;
	}
	
	/** 部件组件 */
	public PartComponent getPartComponentByTag(String tag) {
		return parts.get(tag);
	}
	
	public float getTimeScale() {
		return timeScale;
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Hits on a non-touchable actor return null. Otherwise a HIT component, if present,
		// decides the hit instead of the actor's bounds.
		if(!touchable || getTouchable() != Touchable.enabled) {
			return null;
		}
		HitComponent hit = (HitComponent) getComponent(Subsystem.HIT);
		if(hit!=null) {
			return hit.hit(x, y, touchable);
		} else {
			return super.hit(x, y, touchable);
		}
	}
	
	/**
	 * 按优先级升序插入，同优先级的排在已有处理器之后
	 */
	public void registerEventHandler(EventHandler h) {
		if(eventHandlers==null) {
			eventHandlers = new ArrayList<EventHandler>();
			eventHandlers.add(h);
		} else {
			if(eventHandlers.contains(h)) {
				throw new RuntimeException("dup event handler is registered");
			}
			// With priorities [1,3,3,5] and a new handler of priority 3, i stops at index 2 and
			// the new handler is inserted at index 3, giving [1,3,3,new,5]. Equal priorities
			// therefore keep registration order.
			int i = eventHandlers.size()-1;
			while(i>=0 && eventHandlers.get(i).priority() > h.priority()) {
				i--;
			}
			eventHandlers.add(i+1, h);
		}
	}
	 
	public void removeComponent(Component c) {
		// Ignores null and components owned by another actor.
		if(c!=null && c.getActor() == this) {
			Subsystem sub = c.subsystem();
			if(sub == Subsystem.BEHAVIOR) {
				// Matches by identity, not equals, so only this exact instance is removed.
				for(int i=behaviors.size-1;i>=0;i--) {
					Component a = behaviors.get(i);
					if(a == c) {
						a.exit();
						a.actor = null;
						behaviors.removeIndex(i);
						Objects.putComponent(c);
						return;
					}
				}
			}
			if (sub == Subsystem.PART) {
				// Removing from parts during keySet iteration is followed by an immediate return,
				// so iteration never continues over the changed map.
				for (String key : parts.keySet()) {
					Component a = parts.get(key);
					if (a == c) {
						a.exit();
						a.actor = null;
						parts.remove(key);
						Objects.putComponent(c);
						return;
					}
				}
			}
			// Falls through here for a behavior or part not found above; this removes c from the
			// map only if c itself holds its subsystem key.
			Component a = map.get(c.subsystem()) == c ? map.remove(c.subsystem()) : null;
			// The component is released only when it really occupied the map slot for its
			// subsystem.
			if(a!=null) {
				c.exit();
				c.actor = null;
				Objects.putComponent(c);
			}
		}
	}
	
	public void removeComponent(Subsystem s) {
		switch (s) {
		case BEHAVIOR:
			// Removes every component of the given kind: all behaviors, all parts, or the single
			// system component.
			for(Component c:behaviors) {
				c.exit();
				c.actor = null;
				Objects.putComponent(c);
			}
			behaviors.clear();
			break;
		case PART:
			for(String key:parts.keySet()){
				Component a = parts.get(key);
				a.exit();
				a.actor = null;
				Objects.putComponent(a);
			}
			parts.clear();
			break;
		default:
			Component a = map.remove(s);
			if(a!=null) {
				a.exit();
				a.actor = null;
				Objects.putComponent(a);
			}
			break;
		}
	}

	@Override
	public void reset() {
		// Runs on pool reuse. The stores are emptied without exit or pooling, so components still
		// attached should be released with destroy before this.
		map.clear();
		parts.clear();
		behaviors.clear();
		if(eventHandlers!=null) {
			eventHandlers.clear();
		}
		timeScale = 1;
		// Actor.clear drops all actions and listeners. remove below detaches the actor from its
		// parent.
		clear();
		setName(null);
		setTouchable(Touchable.enabled);
		setVisible(true);
		setScale(1);
		setColor(Color.WHITE);
		setPosition(0,0);
		setSize(0,0);
		setRotation(0);
		remove();
	}

	/** 设置渲染组件，替换原有的渲染组件
	 */
	public void setRenderComponent(RenderComponent render) {
		if(render==null) {
			throw new NullPointerException("render component");
		}
		if(render.actor != null) {
			throw new IllegalArgumentException("acto not null");
		}
		Subsystem sub = render.subsystem();
		// Any previous render component is exited and detached but is not returned to the pool
		// here.
		Component old = map.remove(sub);
		if(old!=render) {
			if(old!=null) {
				old.exit();
				old.actor = null;
			}
			map.put(render.subsystem(), render);
			render.actor = this;
			render.enter();
		}
	}
	
	public void setTimeScale(float scale) {
		this.timeScale = scale;
	}
	

	public void unregisterEventHandler(EventHandler h) {
		if(eventHandlers!=null) {
			// Removal uses equals, and a handler that is not registered is ignored.
			eventHandlers.remove(h);
		}
	}

}
