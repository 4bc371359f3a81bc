/*
 * Behavior component that, on each update, ticks a behavior-tree root with the frame's delta. When
 * no root is set, update does nothing.
 */
package com.misalix.components;

import net.misalix.behavior.tree.core.BehaviorComponent;

public class AIComponent  extends BaseBehavior {
	
	BehaviorComponent root;

	public BehaviorComponent getRoot() {
		return root;
	}

	public void setRoot(BehaviorComponent root) {
		this.root = root;
	}

	@Override
	public void update(float delta) {
		if(root!=null) {
			root.behave(delta);
		}
	}
	
	
	
}
