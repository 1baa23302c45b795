// Stand-in of the platform: the result of an InfoStore query.
package com.crystaldecisions.sdk.occa.infostore;

import java.util.ArrayList;
import java.util.List;

public class IInfoObjects extends ArrayList<IInfoObject> {
    public IInfoObjects(List<IInfoObject> objects) {
        super(objects);
    }
}
