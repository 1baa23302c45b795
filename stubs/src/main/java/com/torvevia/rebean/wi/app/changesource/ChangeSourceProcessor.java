// Stand-in of the platform: the change-source engine (the project only holds it).
package com.torvevia.rebean.wi.app.changesource;

public class ChangeSourceProcessor {
}
