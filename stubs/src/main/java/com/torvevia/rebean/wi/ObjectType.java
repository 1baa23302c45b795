// Stand-in of the platform: data type of a report object.
package com.torvevia.rebean.wi;

public enum ObjectType { DATE, NUMERIC, TEXT }
