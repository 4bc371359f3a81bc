package com.misalix.entry;

import com.badlogic.gdx.utils.Queue;

/**
 * A first-in first-out queue; index 0 is the oldest element.
 */
public class ArrayQueue<T> {
	private final Queue<T> items = new Queue<T>();

	public void push(T t) {
		items.addLast(t);
	}

	public T pop() {
		// Throws when the queue is empty.
		return items.removeFirst();
	}

	public T get(int i) {
		// i counts from the oldest element; it must be below size().
		return items.get(i);
	}

	public int size() {
		return items.size;
	}
}
