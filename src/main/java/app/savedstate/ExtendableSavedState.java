/*
 * Saved view state that carries, besides the parent's superState, any number of Bundles keyed by
 * string, so several parties can keep separate state in one Parcelable. The parcel holds
 * superState, the entry count, the key array and then the Bundle array. The private Parcel
 * constructor reads these back in the same order and pairs keys with Bundles by index.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    /**
     * Callers store and fetch their own Bundles by key; writeToParcel saves entries in the map's
     * index order.
     */
    public final SimpleArrayMap<String, Bundle> states;

    @Override
    public String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        final int size = states.size();
        dest.writeInt(size);
        String[] keys = new String[size];
        // This local shadows the field, which is why the loop reads through this.states.
        Bundle[] states = new Bundle[size];
        for (int i = 0; i < size; i++) {
            keys[i] = this.states.keyAt(i);
            states[i] = this.states.valueAt(i);
        }
        dest.writeStringArray(keys);
        // Keys and Bundles go out as two arrays of equal length; an empty map writes a count of 0
        // and two empty arrays.
        dest.writeTypedArray(states, 0);
    }

    public static final Creator<ExtendableSavedState> CREATOR =
            new ClassLoaderCreator<ExtendableSavedState>() {
                @Override
                public ExtendableSavedState createFromParcel(Parcel in,
                                                             final ClassLoader loader) {
                    return new ExtendableSavedState(in, loader);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel in) {
                    return new ExtendableSavedState(in, null);
                }

                @Override
                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };

    @SuppressWarnings("deprecation")
    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        states = new SimpleArrayMap<>();
    }

    @SuppressWarnings("deprecation")
    private ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        // Must match the write order exactly: count, keys, then Bundles, otherwise the arrays are
        // read from the wrong positions.
        final int size = in.readInt();
        String[] keys = new String[size];
        in.readStringArray(keys);
        Bundle[] states = new Bundle[size];
        in.readTypedArray(states, Bundle.CREATOR);
        // Pre-sized to the count; a duplicate key would keep only its last Bundle.
        this.states = new SimpleArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            this.states.put(keys[i], states[i]);
        }
    }
}
