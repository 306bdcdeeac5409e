package javax.microedition.location;

/**
 * Stand-in for JSR-179's Location: one line of the track file, stamped with the time of the
 * update.
 */
public class Location {
    private final QualifiedCoordinates coordinates;
    private final float speed, course;
    private final long timestamp;

    Location(QualifiedCoordinates coordinates, float speed, float course, long timestamp) {
        this.coordinates = coordinates;
        this.speed = speed;
        this.course = course;
        this.timestamp = timestamp;
    }

    public boolean isValid() {
        return true;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    public float getSpeed() {
        return speed;
    }

    public float getCourse() {
        return course;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
