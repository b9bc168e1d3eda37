/*
 * Declares a single callback, handleChanges, which takes no arguments and returns nothing.
 */
package com.elvodor.utils;

public interface IONHandleChanges {
    public void handleChanges();
}
