/*
 * Base of per-frame behaviors, which ComponentActor.act updates with the time-scaled delta.
 */
package com.misalix.components;

public abstract class BaseBehavior extends Component {

	@Override
	public final Subsystem subsystem() {
		return Subsystem.BEHAVIOR;
	}
	
	public abstract void update(float delta);
}
