/*
 * Minimal read-only indexed sequence: its size and element access by position.
 */
package com.misalix.stickboy.newworld;

public interface SimpleList<T> {
    public int size();
    public T get(int index);
}
