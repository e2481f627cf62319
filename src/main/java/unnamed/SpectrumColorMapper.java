/*
 * Turns one sound level into a colour at full saturation and full brightness.
 */
package unnamed;

/**
 * Maps a sound level (log10 of the mean FFT magnitude, loud from 2.5 up) to a colour: louder is
 * further round the hue circle, from red towards violet.
 */
public class SpectrumColorMapper {
    public AlarmBitmaps.HsvColor map(double log10Level) {
        // Level 3.75 gives (1.25 / 2.5) × 0.8 = hue 0.4; levels below 2.5 clamp to 0, and 5 or
        // above clamp to 0.8.
        double hue = Math.max(0, Math.min(1, (log10Level - 2.5) / 2.5)) * 0.8;
        return new AlarmBitmaps.HsvColor(hue, 1.0, 1.0);
    }
}
