// Stand-in for the AdColony video ad (the one-letter class the caller imports): never ready.
package com.jirbo.adcolony;

public class s {
    public s() {
    }

    /** Whether a video ad is ready: never. */
    public boolean b() {
        return false;
    }

    /** Shows the video ad: does nothing. */
    public void f() {
    }
}
