/*
 * Declares an empty final class with no members in this package.
 */
package net.nend.android.network;

public final class AdSdkUtils {
}
