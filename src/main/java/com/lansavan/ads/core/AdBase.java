/*
 * An empty abstract base class with no members or behaviour.
 */
package com.lansavan.ads.core;

public abstract class AdBase {
}
