package unnamed;

import com.google.zxing.ResultPoint;

/**
 * <p>
 *     Точка с координатами и яркостью
 * </p>
 */

public final class ColorPoint extends ResultPoint {

    public ColorPoint(float x, float y, float force) {
        super(x, y);
        this.brightness = force;
    }

    /**
     * Проверяет, находится ли точка (x, y) рядом с этой точкой
     * @param tolerance - допустимое отклонение
     * @param y - координата Y
     * @param x - координата X
     * @return true - если точка рядом и допуск близок к яркости
     */
    public boolean isNear(float tolerance, float y, float x) {
        /** Дистанция до точки */
        float yD = Math.abs(y - getY());
        /** Дистанция до точки */
        float xD = Math.abs(x - getX());

        // Each axis is tested separately, so this is a square around the point: an offset equal to
        // tolerance on both axes still passes.
        if(yD <= tolerance && xD <= tolerance) {
            float bitmapRadius = Math.abs(tolerance - brightness);
            // Tolerance must also lie within 1.0 of brightness or within brightness itself. With
            // brightness 2 and tolerance 3.5 the difference is 1.5, which still passes.
            return bitmapRadius <= 1.0f || bitmapRadius <= brightness;
        }
        return false;
    }

    /**
     * Вычисляет среднюю точку между этой точкой и заданной
     * @param y - координата Y
     * @param x - координата X
     * @param colorBrightness - яркость второй точки
     * @return средняя точка
     */
    public ColorPoint midpoint(float y, float x, float colorBrightness) {
        /** Среднее по X */
        float rx = (getX() + x) / 2.0f;
        /** Среднее по Y */
        float ry = (getY() + y) / 2.0f;
        /** Средняя яркость */
        float rc = (brightness + colorBrightness) / 2.0f;
        return new ColorPoint(rx, ry, rc);
    }

    /** Яркость точки */
    public final float brightness;
}
