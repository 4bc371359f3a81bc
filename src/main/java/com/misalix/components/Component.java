/*
 * Base of every component. The actor field is set by ComponentActor's add methods and cleared when
 * the component is detached. enter runs just after attaching and exit runs just before detaching.
 */
package com.misalix.components;

/** 实体的组件，不能单独存在，必须依附于Actor
 */
public abstract class Component {
	
	ComponentActor actor;

	/** 通常子类会覆写它，执行删除操作时调用。
	 */
	public void exit() {
		
	}
	
	public void enter() {
		
	}

	/** 组件所属的实体 */
	public ComponentActor getActor() {
		return actor;
	}
	
	/** Pool回收时调用，清除所属实体
	 */
	public void reset() {
		actor = null;
	}

	/** 该组件所属的系统
	 */
	public abstract Subsystem subsystem();
	
	/** 从所属实体上移除该组件，并放回对象池
	 */
	public void remove() {
		// Does nothing when the component is not attached. Otherwise the owner's removeComponent
		// handles exit, detaching and pooling.
		if(actor!=null) {
			actor.removeComponent(this);
		}
	}
}
