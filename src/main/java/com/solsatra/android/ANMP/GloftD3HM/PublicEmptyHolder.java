/*
 * Public final class with no declared fields, constructors or methods.
 */
package com.solsatra.android.ANMP.GloftD3HM;

public final class PublicEmptyHolder {
}
