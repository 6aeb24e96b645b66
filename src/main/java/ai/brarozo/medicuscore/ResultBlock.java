/*
 * Immutable pair of a reference string and display text, set once and read through getters.
 */
package ai.brarozo.medicuscore;

/*
 * Result block reference passed to a diagnosis report block.
 *
 */
public final class ResultBlock {
    final String mReference;

    final String mDisplay;

    /**
     * Same shape as Reference but a separate type, so one cannot be passed where the other is
     * expected without copying both strings.
     */
    public ResultBlock(
            String reference,
            String display) {
        this.mReference = reference;
        this.mDisplay = display;
    }

    public String getReference() {
        return mReference;
    }

    public String getDisplay() {
        return mDisplay;
    }

    @Override
    public String toString() {
        return "ResultBlock{" +
                "mReference=" + mReference +
                "," +
                "mDisplay=" + mDisplay +
                "}";
    }
}
