/*
 * Immutable holder for one question row from a query: an int id and four strings for symbol,
 * attribute, statement and attribute type. They are set once and read through getters.
 */
package ai.brarozo.medicuscore;

/*
 * Class for holding question data from a query result.
 *
 */
public final class QuestionFHIRData {
    final int mId;

    final String mSymbol;

    final String mAttribute;

    final String mStatement;

    /**
     * A plain String, not an enum, so any value passes and nothing here checks it against a fixed
     * set.
     */
    final String mAttributeType;

    public QuestionFHIRData(
            int id,
            String symbol,
            String attribute,
            String statement,
            String attributeType) {
        this.mId = id;
        this.mSymbol = symbol;
        this.mAttribute = attribute;
        this.mStatement = statement;
        this.mAttributeType = attributeType;
    }

    public int getId() {
        return mId;
    }

    public String getSymbol() {
        return mSymbol;
    }

    public String getAttribute() {
        return mAttribute;
    }

    public String getStatement() {
        return mStatement;
    }

    public String getAttributeType() {
        return mAttributeType;
    }

    /**
     * Prints all five fields in declaration order, separated by commas, with null strings shown as
     * null.
     */
    @Override
    public String toString() {
        return "QuestionFHIRData{" +
                "mId=" + mId +
                "," +
                "mSymbol=" + mSymbol +
                "," +
                "mAttribute=" + mAttribute +
                "," +
                "mStatement=" + mStatement +
                "," +
                "mAttributeType=" + mAttributeType +
                "}";
    }
}
