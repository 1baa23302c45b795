// Stand-in of the platform: the parameter service of a user's context
package com.sap.sl.sdk.parameter.service;

import com.sap.sl.parameter.service.ParameterService;

public interface ParameterContextualService extends ParameterService {

}
