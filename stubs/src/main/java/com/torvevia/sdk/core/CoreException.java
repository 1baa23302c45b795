// Stand-in of the platform: the report engine core's exception.
package com.torvevia.sdk.core;

public class CoreException extends Exception {
    public CoreException(String message) { super(message); }
}
