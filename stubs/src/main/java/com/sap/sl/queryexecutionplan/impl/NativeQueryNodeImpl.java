// Stand-in of the platform: a script of a query execution plan, as generated or as the user changed it
package com.sap.sl.queryexecutionplan.impl;

import com.sap.sl.queryexecutionplan.NativeQueryNode;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class NativeQueryNodeImpl extends MinimalEObjectImpl.Container implements NativeQueryNode {
    private final String generated;
    private String script;

    public NativeQueryNodeImpl(String script) { generated = this.script = script; }

    public String getNativeQueryString() { return script; }

    public void setNativeQueryString(String value) { script = value; }

    /** A script that differs from the generated one is custom. */
    public boolean isCustom() { return !script.equals(generated); }
}
