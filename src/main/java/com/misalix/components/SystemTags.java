/*
 * String names for subsystems; the private constructor blocks instantiation.
 */
package com.misalix.components;

public class SystemTags {
	public static final String RENDER = "RENDER";
	public static final String HIT = "HIT";
	public static final String BEHAIVOR = "BEHAVIOR";
	
	private SystemTags() {
		
	}
}
