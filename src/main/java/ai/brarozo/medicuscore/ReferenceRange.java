/*
 * Immutable pair of low and high ValueQuantity bounds, set once and read through getters.
 */
package ai.brarozo.medicuscore;

/*
 * Range of values, corresponding to a biomarker value.
 *
 */
public final class ReferenceRange {
    final ValueQuantity mLow;

    final ValueQuantity mHigh;

    /**
     * Does not compare the bounds, so low may exceed high, and either bound may be null.
     */
    public ReferenceRange(
            ValueQuantity low,
            ValueQuantity high) {
        this.mLow = low;
        this.mHigh = high;
    }

    public ValueQuantity getLow() {
        return mLow;
    }

    public ValueQuantity getHigh() {
        return mHigh;
    }

    @Override
    public String toString() {
        return "ReferenceRange{" +
                "mLow=" + mLow +
                "," +
                "mHigh=" + mHigh +
                "}";
    }
}
