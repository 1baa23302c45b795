// Stand-in of the platform: the commentary service; keeps the comments of each document (by its CUID) in memory, per cell reference.
package com.torvevia.rebean.wi.services;

import com.torvevia.rebean.wi.model.commentary.CommentContent;
import com.torvevia.rebean.wi.model.commentary.IComment;
import com.torvevia.rebean.wi.model.commentary.ICommentThread;
import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.sdk.core.context.IContext;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IDocumentCommentaryService {
    private final Map<String, Map<String, ICommentThread>> documents = new HashMap<>();

    private Map<String, ICommentThread> threads(IDocumentInstance document) {
        return documents.computeIfAbsent(document.getDocument().getString("SI_CUID"), cuid -> new LinkedHashMap<>());
    }

    /** The service answers for a context whose enterprise session is still signed on. */
    public boolean isServiceAvailable(IContext context, IDocumentInstance document) { return context != null && context.getEnterpriseSession().isValid(); }

    public synchronized boolean hasComment(IContext context, IDocumentInstance document) { return !threads(document).isEmpty(); }

    public synchronized ICommentThread getCommentThread(IContext context, IDocumentInstance document, String uiref) { return threads(document).get(uiref); }

    /** Each commented cell reference with its first comment. */
    public synchronized Map<String, IComment> getAllCommentedIref(IContext context, IDocumentInstance document) {
        Map<String, IComment> first = new LinkedHashMap<>();
        threads(document).forEach((uiref, thread) -> first.put(uiref, thread.getComments().get(0)));
        return first;
    }

    public synchronized IComment getCommentById(IContext context, IDocumentInstance document, int id) {
        for (ICommentThread thread : threads(document).values())
            for (IComment comment : thread.getComments()) if (comment.getID() == id) return comment;
        return null;
    }

    public synchronized void addComment(IContext context, IDocumentInstance document, CommentContent content) {
        threads(document).computeIfAbsent(content.getUIREF(), uiref -> new ICommentThread()).getComments().add(content);
    }

    public synchronized void updateComment(IContext context, IDocumentInstance document, CommentContent content) {
        ICommentThread thread = threads(document).get(content.getUIREF());
        List<IComment> comments = thread == null ? List.of() : thread.getComments();
        for (int i = 0; i < comments.size(); i++) if (comments.get(i).getID() == content.getID()) comments.set(i, content);
    }

    public synchronized void removeComment(IContext context, IDocumentInstance document, String uiref, int id) {
        ICommentThread thread = threads(document).get(uiref);
        if (thread == null) return;
        thread.getComments().removeIf(comment -> comment.getID() == id);
        if (thread.getComments().isEmpty()) threads(document).remove(uiref);
    }

    public synchronized boolean isCommentCell(IContext context, IDocumentInstance document, String uiref) { return threads(document).containsKey(uiref); }
}
