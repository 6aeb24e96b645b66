/*
 * Immutable triple of system, value and use strings describing one contact point, set once and
 * read through getters.
 */
package ai.brarozo.medicuscore;

public final class TelecomBlock {
    final String mSystem;

    final String mValue;

    final String mUse;

    /**
     * No check ties system to value, so any strings, including null, are stored as given.
     */
    public TelecomBlock(
            String system,
            String value,
            String use) {
        this.mSystem = system;
        this.mValue = value;
        this.mUse = use;
    }

    public String getSystem() {
        return mSystem;
    }

    public String getValue() {
        return mValue;
    }

    public String getUse() {
        return mUse;
    }

    @Override
    public String toString() {
        return "TelecomBlock{" +
                "mSystem=" + mSystem +
                "," +
                "mValue=" + mValue +
                "," +
                "mUse=" + mUse +
                "}";
    }
}
