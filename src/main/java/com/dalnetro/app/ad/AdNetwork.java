/*
 * Marker interface with no members, implemented by AdProvider.
 */
package com.dalnetro.app.ad;

public interface AdNetwork {
}
