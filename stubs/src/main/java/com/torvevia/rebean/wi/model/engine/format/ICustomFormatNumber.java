// Stand-in of the platform: a custom number format of a document.
package com.torvevia.rebean.wi.model.engine.format;

public interface ICustomFormatNumber extends IFormatNumber {
}
