// Stand-in of the platform: gives the dictionary of a workspace
package com.sap.sl.dictionary.service;

import com.sap.sl.dictionary.Dictionary;
import com.sap.sl.workspace.Workspace;

public interface DictionaryService {
    Dictionary getDictionary(Workspace workspace);
}
