/*
 * Sends the parent's colour, then schedules a runnable that sends the brightness curves as effect
 * speeds; onPause removes that runnable.
 */
package unnamed;

/**
 * Breathing: the chosen colour, with the brightness rising and falling along
 * LightAppState.brightnessCurves until the page is left.
 */
public class BreathModeFragment extends BabyColorFragment {
    private int step;
    private final Runnable breathe = new Runnable() {
        @Override
        public void run() {
            // Steps 0..6 read row 0 and steps 7..13 read row 1, then the pattern repeats; step 9
            // reads row 1 at index 2, and a value of 0.5 there sends 50.
            double[] row = LightAppState.brightnessCurves[(step / 7) % 2];
            MeshCommands.setEffectSpeed(meshAddress, (int) (row[step % 7] * 100));
            step++;
        }
    };

    @Override
    protected void onColorChosen(int color) {
        super.onColorChosen(color);
        step = 0;
        TaskExecutor.getInstance().schedule(breathe, 300, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        TaskExecutor.getInstance().remove(breathe);
    }
}
