// Stand-in of the platform: a source object of a change-source mapping, with its validation policy type (the project only holds them).
package com.torvevia.rebean.wi.app.changesource.dsomapping;

public class SourceProxy {
    public static class TargetValidationPolicy {
    }
}
