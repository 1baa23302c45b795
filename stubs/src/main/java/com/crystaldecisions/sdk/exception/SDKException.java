// Stand-in of the platform: the enterprise SDK's exception.
package com.crystaldecisions.sdk.exception;

public class SDKException extends Exception {
    public SDKException(String message) { super(message); }

    /** A property that the object does not hold. */
    public static class PropertyNotFound extends SDKException {
        public PropertyNotFound(String name) { super("Property not found: " + name); }
    }

    /** An argument that is not valid (e.g. null). */
    public static class InvalidArg extends SDKException {
        public InvalidArg() { super("Invalid argument"); }
    }
}
