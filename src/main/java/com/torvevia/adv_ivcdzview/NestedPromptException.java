/*
 * Checked exception with the four usual constructors: none, message, cause, and both.
 */
package com.torvevia.adv_ivcdzview;

public class NestedPromptException extends Exception {
	
	public NestedPromptException() {}
	
    public NestedPromptException(String msg) {
       super(msg);
    }
	
    public NestedPromptException(Throwable t) {
        super(t);
    }
    
    public NestedPromptException(String msg, Throwable t) {
        super(msg, t);
    }
}
