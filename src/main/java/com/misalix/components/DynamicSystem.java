/*
 * Moves the actors of registered dynamic components each frame by simple integration. It also
 * points each actor along its velocity.
 */
package com.misalix.components;

import java.util.ArrayList;
import java.util.List;

public class DynamicSystem {
	
	List<DynamicComponent> components = new ArrayList<DynamicComponent>();

	
	public void addComponent(DynamicComponent c) {
		if (!components.contains(c)) {
			components.add(c);
		}
	}
	
	public void removeComponent(DynamicComponent c) {
		components.remove(c);
	}
	
	public void update(float deltaTime) {
		// Iterating backward keeps indices valid when detached components, those whose actor is
		// null, are dropped.
		for(int i = components.size()-1;i>=0;i--) {
			DynamicComponent c = components.get(i);
			ComponentActor actor = c.getActor();
			if(actor==null) {// lazy
				components.remove(i);
			} else {
				update(actor, c, deltaTime);
			}
		}
	}
	
	/*package*/ void update(ComponentActor actor, DynamicComponent c, float deltaTime) {
		deltaTime *= c.time_scale;
		// Position uses the velocity from before this step's acceleration. With vx=10, vy=0,
		// ay=-10 and dt=0.1, x gains 1 and vy becomes -1. The rotation becomes atan2(-1,10), about
		// -5.7 degrees. Only time_scale scales dt here; the actor's timeScale is not read.
		float x = actor.getX() + c.vx * deltaTime;
		float y = actor.getY() + c.vy * deltaTime;
		c.vx += c.ax * deltaTime;
		c.vy += c.ay * deltaTime;
		actor.setPosition(x, y);
		actor.setRotation((float)(Math.atan2(c.vy, c.vx) * 180 / Math.PI));
	}

}
