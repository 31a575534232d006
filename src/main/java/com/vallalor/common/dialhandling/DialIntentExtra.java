/*
 * Pairs one string key with one string value, both null until set.
 */
package com.vallalor.common.dialhandling;

public class DialIntentExtra {
    public String keyExtra;
    public String valueExtra;
}
