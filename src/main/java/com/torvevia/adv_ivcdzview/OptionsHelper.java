package com.torvevia.adv_ivcdzview;

public class OptionsHelper {
	/**
	 * Reads the universe CUID from the defaultuniv= option. For
	 * "a=1&defaultuniv=UnivCUID:AbC;x&b=2" it returns "AbC". It returns null when the option is
	 * absent, set to "none", or lacks a UnivCUID: prefix.
	 */
	public static String getDefaultUniverseFromSetting(String options) {
		if (options == null || options.length() == 0) {
			return null;
		}

		String ret = "";
		String universeParam = "";
		int defaultIndex = options.indexOf(Attribute.Default_Universe.value);
		if (defaultIndex == -1) {
			return null;
		} else {
			int ndIndex = options.indexOf('&', defaultIndex + 1);
			if (ndIndex != -1) { // universe param is in the middle of the
									// options
				universeParam = options.substring(defaultIndex + 12, ndIndex);
			} else { // universe param is the last param of the options
				// 12 is the length of "defaultuniv=".
				universeParam = options.substring(defaultIndex + 12);
			}

			//Check if the universe option happens to be already set to "None"
			if(Attribute.None_Default_Universe.value.equals(universeParam)){
				return null;
			}else{
				
				int uidIndex = universeParam.indexOf(Attribute.UID_Universe.value);
				if (uidIndex != -1) { // universe is represented in UID format
					int endIndex = universeParam.indexOf(';');
					if (endIndex != -1) {
						// 9 is the length of "UnivCUID:".
						ret = universeParam.substring(uidIndex + 9, endIndex);
					} else {
						ret = universeParam.substring(uidIndex + 9);
					}
				}
			}
		}

		return ret == "" ? null : ret;
	}
	

	enum Attribute {
		Default_Universe("defaultuniv="), None_Default_Universe("none"), UID_Universe("UnivCUID:");
		String value;

		Attribute(String value) {
			this.value = value;
		}
	}
}
