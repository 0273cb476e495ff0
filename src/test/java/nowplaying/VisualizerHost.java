package nowplaying;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The capture size range that the device's audio framework gives and Robolectric's Visualizer
 * leaves out.
 */
@Implements(Visualizer.class)
public class VisualizerHost extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        // The minimum and maximum capture sizes, in that order; both are powers of two.
        return new int[]{128, 1024};
    }
}
