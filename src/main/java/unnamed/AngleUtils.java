package unnamed;

/**
 * Utility class for angle calculations
 */
public final class AngleUtils {

    /**
     * Returns tan^-1(y/x), with the result expressed in degrees, in the range [-180,180].
     *
     * @param x
     *            the x co-ordinate of the point
     * @param y
     *            the y co-ordinate of the point
     * @return An angle whose tangent is y/x and is measured in degrees in the range [-180,180].
     */
    public static double toDegrees(double x, double y) {
        // The arguments are (x, y), the reverse of Math.atan2(y, x).
        return atan2Radians(x, y) * 180.0 / Math.PI;
    }


    /**
     * Returns the theta component of the polar coordinates (r,theta) corresponding to
     * the supplied x and y.
     *
     * @param x
     *            the x co-ordinate of the point
     * @param y
     *            the y co-ordinate of the point
     * @return An angle whose tangent is y/x and is measured in radians in the range [-&pi;,&pi;].
     */
    public static double atan2Radians(double x, double y) {
        if (x == 0) {
            if (y == 0) {
                return 0.0;
            }
            if (y > 0) {
                return Math.PI / 2.0;
            }
            return -Math.PI / 2.0;
        } else if (x > 0) {
            return Math.atan(y / x);
        } else if (x < 0) {
            // With y = 0 and x negative, the result is +π. For example, (-1, 0) gives 180 degrees.
            if (y >= 0) {
                return Math.atan(y / x) + Math.PI;
            }
            return Math.atan(y / x) - Math.PI;
        }

        // Reached only when x is NaN.
        return 0.0;
    }
}
