// Stand-in of the platform: a color of the report specification.
package com.torvevia.rebean.wi.model.reportspec;

public interface RGBColor {
}
