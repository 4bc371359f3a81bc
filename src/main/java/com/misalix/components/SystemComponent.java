/*
 * Marker base for components that occupy a single per-subsystem slot of an actor.
 */
package com.misalix.components;

public abstract class SystemComponent extends Component {

}
