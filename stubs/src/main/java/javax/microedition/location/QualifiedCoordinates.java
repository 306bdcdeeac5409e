package javax.microedition.location;

/**
 * Stand-in for JSR-179's QualifiedCoordinates: a position read from the track file.
 */
public class QualifiedCoordinates {
    private final double latitude, longitude;
    private final float altitude;

    QualifiedCoordinates(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    /**
     * Both accuracies are fixed at 10 in this stub, unlike JSR-179, which returns the accuracies
     * given when constructed.
     */
    public float getHorizontalAccuracy() {
        return 10;
    }

    public float getVerticalAccuracy() {
        return 10;
    }
}
