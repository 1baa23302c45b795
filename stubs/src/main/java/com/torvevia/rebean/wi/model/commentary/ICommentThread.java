// Stand-in of the platform: the comments of one cell reference, in the order they were added.
package com.torvevia.rebean.wi.model.commentary;

import java.util.ArrayList;
import java.util.List;

public class ICommentThread {
    private final List<IComment> comments = new ArrayList<>();

    public List<IComment> getComments() { return comments; }
}
