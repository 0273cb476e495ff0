package nowplaying;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * What the device's audio framework tells of its equalizer and Robolectric's leaves out: the
 * level range (-15 to 15 dB) and the center frequencies of its five bands.
 */
@Implements(Equalizer.class)
public class EqualizerHost extends ShadowEqualizer {
    /**
     * The Equalizer API gives center frequencies in millihertz: 60000 is 60 Hz and 14000000 is 14
     * kHz.
     */
    private static final int[] CENTERS = {60000, 230000, 910000, 3600000, 14000000};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        // duplicate() leaves the caller's buffer position as it was; parameters are packed in
        // native order.
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
        if (key.getInt(0) == Equalizer.PARAM_LEVEL_RANGE) {
            // Levels are in millibels: -1500 to 1500 is -15 to 15 dB.
            value.putShort((short) -1500).putShort((short) 1500);
        } else if (key.getInt(0) == Equalizer.PARAM_CENTER_FREQ) {
            // The key's second int is the band index, 0 to 4; any other index throws.
            value.putInt(CENTERS[key.getInt(4)]);
        } else {
            return super.getDefaultParameter(parameter);
        }
        // Rewound so the caller reads from the first value.
        value.rewind();
        return Optional.of(value);
    }
}
