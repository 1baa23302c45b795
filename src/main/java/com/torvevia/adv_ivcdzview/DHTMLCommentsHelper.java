/*
 * Works on the comments of one document in one SDK context through the document commentary
 * service. It reads comment threads, looks comments up by iref or ID, and adds, updates and
 * removes comments. A new comment's ID is one past the highest ID already in its thread. The user
 * CUID and whether the service is available are cached in the HTTP session under keys built from
 * the viewer ID, so each is fetched once per viewer ID and session.
 */
package com.torvevia.adv_ivcdzview;

import com.torvevia.rebean.wi.model.commentary.CommentContent;
import com.torvevia.rebean.wi.model.commentary.IComment;
import com.torvevia.rebean.wi.model.commentary.ICommentThread;
import com.torvevia.rebean.wi.model.engine.IDocumentInstance;
import com.torvevia.rebean.wi.services.IDocumentCommentaryService;
import com.torvevia.sdk.core.context.IContext;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.sap.webi.client.toolkit.services.ServicesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DHTMLCommentsHelper
{
  private IContext _context = null ;
  private IDocumentInstance _document = null;
  private String _rid = null;
  private IDocumentCommentaryService _commentaryService ;
  private HttpSession _session ;
  private String _viewerID ;
  
  public DHTMLCommentsHelper(IContext context, IDocumentInstance document, String rid, HttpSession session, String viewerID, HttpServletRequest request)
  {
    _context = context;
    _document = document;
    _rid = rid;
    
    _commentaryService = ServicesHelper.getDocumentCommentaryService();
	_viewerID = viewerID;
	_session = session;
  }

  public enum CommentsOrder
  {
    /**
     * Each order is identified by a string code, "0" or "1", which fromString matches back.
     */
    LastCreateDate("0"), FirstCreateDate("1");
    String _value;
    CommentsOrder(String value)
    {
      this._value = value;
    }
    public String getStringValue()
    {
      return this._value;
    }
    /**
     * The match ignores case. Null or an unknown code returns null; for example "1" gives
     * FirstCreateDate and "2" gives null.
     */
    public static CommentsOrder fromString(String value)
    {
      if(value != null)
      {
        for(CommentsOrder order : values())
        {
          if(value.equalsIgnoreCase(order.getStringValue()))
            return order;
        }
      }
      return null;
    }
  } 
  
  public CommentsOrder getCommentOrder(String OrderMode)
  {
    return CommentsOrder.fromString(OrderMode);
  }
  
  public ICommentThread getComments(String rid, String uiref)
  {
    return _commentaryService.getCommentThread(_context, _document, uiref);
  }
  
  /**
   * All commented irefs are fetched in one service call and then picked out in the order of irefs.
   * An iref with no comment adds a null entry, so the result has the same size and order as the
   * input.
   */
  public List<IComment> getComments(List<String> irefs)
  {
    List<IComment> comments = new ArrayList<IComment>();
    
    Map<String, IComment>commentsByIref = _commentaryService.getAllCommentedIref(_context, _document);
    for(String  iref: irefs)
    {
        comments.add(commentsByIref.get(iref));
    }
    return comments;
  }
    
  /**
   * Each ID takes its own service call, and a non-numeric ID makes Integer.parseInt throw
   * NumberFormatException before any later IDs are read.
   */
  public List<IComment> getComments(String[] commentsID)
  {
    List<IComment> comments = new ArrayList<IComment>();
    for(int i=0;i<commentsID.length; i++)
    {
      comments.add(_commentaryService.getCommentById(_context, _document, Integer.parseInt(commentsID[i])));
    }
    return comments;
  }
  
  public void updateComment(String uiref, int commentID, String commentText)
  {
    CommentContent content = new CommentContent();
    content.setUIREF(uiref);
    content.setID(commentID);
    content.setText(commentText);
    _commentaryService.updateComment(_context, _document, content);
  }
  
  public void removeComment(String uiref, int commentID)
  {
    _commentaryService.removeComment(_context, _document, uiref, commentID);
  }
  
  /**
   * Null text adds nothing. Otherwise the ID is taken from the current thread just before the add.
   */
  public void addComment(String iRef, String commentText)
  {
    if(commentText != null)
    {
      int commentID = getNextCommentID(iRef);    
      CommentContent content = new CommentContent();
      content.setUIREF(iRef);
      content.setID(commentID);
      content.setText(commentText);
      _commentaryService.addComment(_context, _document, content);
    }
  }
  
  /**
   * Existing IDs 1, 4 and 2 give 5. A missing thread or an empty comment list gives 1.
   */
  private int getNextCommentID(String iRef)
  {
    int max = 0; 
    
    ICommentThread ct = _commentaryService.getCommentThread(_context, _document, iRef);
    if(ct != null)
    {
        List<IComment> list = ct.getComments();
        if(list!=null)
        {
            for(IComment comment:list)
            {
                if(comment.getID()>max)
                {
                    max=comment.getID();
                }
            }
        }
    }
    return ++max;
  }

  public boolean isCommentCell(String refCell)
  {
	    return _commentaryService.isCommentCell(_context, _document, refCell);
  }

  /**
   * Falls back to the element type, so a reportCell or block counts as commentable even when the
   * service says the cell is not a comment cell.
   */
  public boolean isCommentableElement (String refCell, String reportElementType)
  {
    boolean bOk = _commentaryService.isCommentCell(_context, _document, refCell);
    if (!bOk) {
		bOk = ("reportCell".equals(reportElementType) || "block".equals(reportElementType));
    }

    return bOk;
  } // public boolean isCommentableElement (String refCell, String reportElementType)
  
  /**
   * The first call reads the CUID from the enterprise session stored under the app-kind key and
   * caches it. Any exception, such as a missing enterprise session, is printed and null is
   * returned.
   */
  public String getUserCUID (HttpServletRequest request)
  {
    String s_userCUID = null;
    
    try
    {
        // get AppKind
        String strAppKind = ViewerTools.getAppKind(request);

    	// session key caching the user CUID
        String strAppKeyCUID = ViewerTools.getSessionVariableKey(_viewerID + ".UserCUID"); //$NON-NLS-1$
        
    	if(_session.getAttribute(strAppKeyCUID) == null)
    	{
            	s_userCUID=((IEnterpriseSession) _session.getAttribute(ViewerTools.getSessionVariableKey(strAppKind,
       		 ViewerTools.SessionEnterprise))).getUserInfo().getUserCUID();
            	
            	  _session.setAttribute(strAppKeyCUID, s_userCUID);
        }
        else
        {
        	s_userCUID = (String) _session.getAttribute(strAppKeyCUID);
        } // else
    	
    } // try
    catch (Exception e)
    {
      e.printStackTrace();
    } // catch

    return s_userCUID;
  } // public String getUserCUID(javax.servlet.http.HttpServletRequest request)

  /**
   * The result is cached as the string "true" or "false" under a key that depends only on the
   * viewer ID. Later calls in the same session therefore reuse it, even for another document.
   */
  public boolean isServiceAvailable()
  {
    boolean bAvailable;
    
    String strSKey = ViewerTools.getSessionVariableKey(_viewerID + ".CommentaryServiceChecked");
    
    if(_session.getAttribute(strSKey) == null)
    {
      bAvailable = _commentaryService.isServiceAvailable(_context, _document);
      
      // store it for the other render
      _session.setAttribute(strSKey, Boolean.toString(bAvailable));
    }
    else
    {
      bAvailable = Boolean.parseBoolean((String)_session.getAttribute(strSKey));
    }
    
    return bAvailable;  
  }
  
}
