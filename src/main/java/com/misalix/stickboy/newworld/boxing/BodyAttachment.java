/*
 * Common type for body attachments: type() returns a BodyID TYPE_ code.
 */
package com.misalix.stickboy.newworld.boxing;

public interface BodyAttachment {
  
    short type();
    
}
