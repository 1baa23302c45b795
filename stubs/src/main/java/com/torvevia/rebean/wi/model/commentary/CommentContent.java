// Stand-in of the platform: the content of a comment to add or update.
package com.torvevia.rebean.wi.model.commentary;

public class CommentContent extends IComment {
    public void setUIREF(String uiref) { this.uiref = uiref; }

    public void setID(int id) { this.id = id; }

    public void setText(String text) { this.text = text; }
}
