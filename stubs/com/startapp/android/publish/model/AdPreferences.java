// Stand-in for the StartApp ad SDK: ad preferences with no settings.
package com.startapp.android.publish.model;

public class AdPreferences {
    public AdPreferences() {
    }
}
