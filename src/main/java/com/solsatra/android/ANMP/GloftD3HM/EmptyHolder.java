/*
 * Package-private final class with no declared fields, constructors or methods.
 */
package com.solsatra.android.ANMP.GloftD3HM;

final class EmptyHolder {
}
