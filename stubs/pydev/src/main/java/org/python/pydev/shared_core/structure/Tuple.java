/*
 * Stand-in for PyDev's org.python.pydev.shared_core.structure.Tuple (PyDev is not served
 * by any registry). Only what VoiceArtisan uses: a pair with public fields o1 and o2.
 */
package org.python.pydev.shared_core.structure;

import java.util.Objects;

/**
 * An immutable-by-convention pair of two values.
 *
 * @param <X> type of the first value
 * @param <Y> type of the second value
 */
public class Tuple<X, Y> {

    /** The first value. */
    public X o1;

    /** The second value. */
    public Y o2;

    /**
     * Creates a pair.
     *
     * @param o1 first value
     * @param o2 second value
     */
    public Tuple(X o1, Y o2) {
        this.o1 = o1;
        this.o2 = o2;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Tuple)) {
            return false;
        }
        Tuple<?, ?> other = (Tuple<?, ?>) obj;
        return Objects.equals(o1, other.o1) && Objects.equals(o2, other.o2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(o1, o2);
    }

    @Override
    public String toString() {
        return "Tuple [" + o1 + " -- " + o2 + "]";
    }
}
