/*
 * Empty abstract base class, extended by PlatformActionRetriever.
 */
package com.torvevia.adv_ivcdzview;

public abstract class PlatformBridge {
}
