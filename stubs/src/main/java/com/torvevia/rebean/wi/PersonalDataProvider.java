// Stand-in of the platform: a data provider of personal data (a local file).
package com.torvevia.rebean.wi;

public interface PersonalDataProvider {
}
