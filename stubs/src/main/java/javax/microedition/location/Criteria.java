package javax.microedition.location;

/**
 * Stand-in for JSR-179's Criteria: the stand-in provider gives altitude, speed and course anyway.
 */
public class Criteria {
    public void setAltitudeRequired(boolean altitudeRequired) {
    }

    public void setSpeedAndCourseRequired(boolean speedAndCourseRequired) {
    }
}
