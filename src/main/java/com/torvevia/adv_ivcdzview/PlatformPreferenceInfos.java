package com.torvevia.adv_ivcdzview;

import com.torvevia.swd.appcontext.RequestInfo;

public class PlatformPreferenceInfos
{

  public PlatformPreferenceInfos()
  {
  }

  // Get the language direction from the SAP platform as a boolean value (true for left-to-right).
  public boolean isLanguageDirectionLTR()
  {
    boolean sapLanguageDirection = false;
    // True only for exactly "ltr". Any other value, including "LTR" or "rtl", gives false.
    if(RequestInfo.getInstance().getAppWebSessionContext().getLangDirection().equals("ltr"))
    {
      sapLanguageDirection = true;
    }
    
    return sapLanguageDirection;
    
  }
}
