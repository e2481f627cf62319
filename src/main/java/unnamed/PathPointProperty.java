/*
 * Animates an object along a path through a Float property that is a fraction of the path's
 * length. set turns the fraction into a point with PathMeasure and passes it to the wrapped PointF
 * property, and get returns the last fraction set. One PointF and one array are reused on every
 * set.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.Property;

public class PathPointProperty<T> extends Property<T, Float> {
    public final PathMeasure pathMeasure;
    public final float pathLength;
    public final Property<T, PointF> pointProperty;
    public float fraction;
    /**
     * Holds the position from getPosTan, not a tangent.
     */
    public final float[] tangent = new float[2];
    public final PointF point = new PointF();

    public PathPointProperty(Property<T, PointF> pointProperty, Path path) {
        super(Float.class, pointProperty.getName());
        this.pointProperty = pointProperty;

        pathMeasure = new PathMeasure(path, false);
        pathLength = pathMeasure.getLength();
    }

    @Override
    public Float get(T object) {
        return fraction;
    }

    @Override
    public void set(T object, Float value) {
        fraction = value;
        // Fraction 0.5 gives the point at half the measured path length.
        pathMeasure.getPosTan(pathLength * fraction, tangent, null);
        point.x = tangent[0];
        point.y = tangent[1];
        pointProperty.set(object, point);
    }
}
