// Stand-in of the platform: the options of an output (output.selected, mode.selected, output.format.*, page.*).
package com.torvevia.rebean.wi.model.viewing;

import java.util.Properties;

public class IReportEngineOutputProperties extends Properties {
}
