/*
 * Immutable pair of a reference string and its display text, set once and read through getters.
 */
package ai.brarozo.medicuscore;

/*
 * Reference to a FHIR resource with its display text.
 *
 */
public final class Reference {
    final String mReference;

    final String mDisplay;

    /**
     * Neither string is checked, so both may be null or empty.
     */
    public Reference(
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
        return "Reference{" +
                "mReference=" + mReference +
                "," +
                "mDisplay=" + mDisplay +
                "}";
    }
}
