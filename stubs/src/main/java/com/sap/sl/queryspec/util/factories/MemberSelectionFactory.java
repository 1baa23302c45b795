// Stand-in of the platform: creates member selections
package com.sap.sl.queryspec.util.factories;

import com.sap.sl.queryspec.MemberSelection;
import com.sap.sl.queryspec.MemberSelectionCompletion;

public class MemberSelectionFactory {
    public static MemberSelection createMemberSelection(String hierarchyIdentifier) {
        MemberSelection selection = new MemberSelection();
        selection.setHierarchyIdentifier(hierarchyIdentifier);
        return selection;
    }

    public static MemberSelection createMemberSelectionWithRelativeDepth(String hierarchyIdentifier, int relativeDepth) {
        MemberSelection selection = createMemberSelection(hierarchyIdentifier);
        MemberSelectionCompletion completion = new MemberSelectionCompletion();
        completion.setRelativeDepth(relativeDepth);
        selection.setMemberSelectionCompletion(completion);
        return selection;
    }
}
