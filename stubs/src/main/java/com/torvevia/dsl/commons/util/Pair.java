// Stand-in of the platform: Pair
package com.torvevia.dsl.commons.util;

public class Pair<A, B> {
}
