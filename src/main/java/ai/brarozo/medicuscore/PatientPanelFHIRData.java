/*
 * Immutable holder for one panel row from a query: two int ids and a name, set once and read
 * through getters.
 */
package ai.brarozo.medicuscore;

/*
 * Panel instance from a query result.
 *
 */
public final class PatientPanelFHIRData {
    final int mId;

    final String mName;

    /**
     * Separate from mId; both are primitive ints, so neither can be null, and the class does not
     * relate one to the other.
     */
    final int mPanelId;

    public PatientPanelFHIRData(
            int id,
            String name,
            int panelId) {
        this.mId = id;
        this.mName = name;
        this.mPanelId = panelId;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getPanelId() {
        return mPanelId;
    }

    @Override
    public String toString() {
        return "PatientPanelFHIRData{" +
                "mId=" + mId +
                "," +
                "mName=" + mName +
                "," +
                "mPanelId=" + mPanelId +
                "}";
    }
}
