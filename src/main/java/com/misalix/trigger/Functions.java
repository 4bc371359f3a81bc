/*
 * Abstract float-to-float function; subclasses define call.
 */
package com.misalix.trigger;

public abstract class Functions {
    public abstract float call(float evt);
}
