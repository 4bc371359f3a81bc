/*
 * Holds only the attachment's name, which toString returns.
 */
package com.esotericsoftware.spine.attachments;

/** What a slot shows. */
public abstract class Attachment {
	final String name;

	public Attachment (String name) {
		this.name = name;
	}

	public String toString () {
		return name;
	}
}
