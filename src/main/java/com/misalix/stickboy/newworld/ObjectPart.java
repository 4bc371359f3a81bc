/*
 * Attaches any one object to an actor as a tagged part; attachment(T) swaps in a new object and
 * returns the previous one.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.PartComponent;

public class ObjectPart<T> extends PartComponent {
	T obj;

	public ObjectPart() {
	}

	public ObjectPart(T attach, String tag) {
		this.obj = attach;
		setTag(tag);
	}

	public T attachment() {
		return obj;
	}

	public T attachment(T obj) {
		T old = this.obj;
		this.obj = obj;
		return old;
	}

	public ObjectPart init(T attach, String tag) {
		this.obj = attach;
		setTag(tag);
		return this;
	}
}
