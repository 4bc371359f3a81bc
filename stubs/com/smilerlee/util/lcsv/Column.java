/*
 * Stand-in for the outside lcsv CSV-to-object library (com.smilerlee.util.lcsv), which can't be
 * had: binds a field of a row class to a CSV column.
 */
package com.smilerlee.util.lcsv;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * Spreadsheet column letter: "A" is the first column, "Z" the 26th, "AA" the 27th.
     */
    String name();
}
