/*
 * Each arithmetic method returns a new Complex and leaves both operands unchanged.
 */
package unnamed;

/**
 * An immutable complex number for the FFT of the microphone page.
 */
public class Complex {
    public final double re;
    public final double im;

    public Complex(double re) {
        this(re, 0);
    }

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public Complex plus(Complex other) {
        return new Complex(re + other.re, im + other.im);
    }

    public Complex minus(Complex other) {
        return new Complex(re - other.re, im - other.im);
    }

    public Complex times(Complex other) {
        // Uses (a+bi)(c+di) = (ac-bd) + (ad+bc)i, so (1+2i)(3+4i) gives -5+10i.
        return new Complex(re * other.re - im * other.im, re * other.im + im * other.re);
    }

    public int magnitude() {
        // The cast truncates toward zero, so 3+4i gives 5 and 0.9+0i gives 0.
        return (int) Math.hypot(re, im);
    }
}
