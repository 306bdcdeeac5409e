/*
 * Receives the stub provider's once-a-second fixes; that provider never calls
 * providerStateChanged.
 */
package javax.microedition.location;

/**
 * Stand-in for JSR-179's LocationListener.
 */
public interface LocationListener {
    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
