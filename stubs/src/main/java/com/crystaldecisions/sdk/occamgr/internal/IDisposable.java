// Stand-in of the platform: an object that the session manager disposes of.
package com.crystaldecisions.sdk.occamgr.internal;

public interface IDisposable {
    void dispose(boolean force);

    int getOrder();

    boolean isDisposed();
}
