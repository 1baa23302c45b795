// Stand-in of the platform: a comment on a cell (or element) of a document.
package com.torvevia.rebean.wi.model.commentary;

public class IComment {
    String uiref;
    int id;
    String text;

    public String getUIREF() { return uiref; }

    public int getID() { return id; }

    public String getText() { return text; }
}
