/*
 * Checked exception whose four constructors pass an optional message and cause straight to
 * Exception, so callers must catch or declare it.
 */
package com.torvevia.adv_ivcdzview;

public class UniverseGenerationException extends Exception {

    public UniverseGenerationException(){
        super();
    }

    public UniverseGenerationException(String message){
        super(message);
    }

    public UniverseGenerationException(Throwable cause){
        super(cause);
    }

    public UniverseGenerationException(String message, Throwable cause) {
        super(message, cause);
    }
}
