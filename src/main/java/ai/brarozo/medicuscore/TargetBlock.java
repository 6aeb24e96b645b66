/*
 * Immutable wrapper around a single reference string, set once and read through getReference.
 */
package ai.brarozo.medicuscore;

/*
 * Target block reference.
 *
 */
public final class TargetBlock {
    final String mReference;

    public TargetBlock(
            String reference) {
        this.mReference = reference;
    }

    public String getReference() {
        return mReference;
    }

    /**
     * Prints as TargetBlock{mReference=...}, with a null reference shown as null.
     */
    @Override
    public String toString() {
        return "TargetBlock{" +
                "mReference=" + mReference +
                "}";
    }
}
