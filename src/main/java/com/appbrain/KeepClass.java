package com.appbrain;

/**
 * Marks a class whose members are called by name, from JavaScript, and must be kept.
 */
public interface KeepClass {
}
