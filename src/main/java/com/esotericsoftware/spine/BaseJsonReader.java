/*
 * Abstracts JSON parsing into a JsonValue, read from either a raw InputStream or a FileHandle.
 */
package com.esotericsoftware.spine;

import com.badlogic.gdx.files.FileHandle;

import java.io.InputStream;

public interface BaseJsonReader{
	JsonValue parse (InputStream input);
	JsonValue parse (FileHandle fileHandle);
}
