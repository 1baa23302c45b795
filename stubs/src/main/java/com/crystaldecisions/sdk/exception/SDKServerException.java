// Stand-in of the platform: an error answered by the enterprise server.
package com.crystaldecisions.sdk.exception;

public class SDKServerException extends SDKException {
    public SDKServerException(String message) { super(message); }
}
