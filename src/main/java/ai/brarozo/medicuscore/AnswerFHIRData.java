package ai.brarozo.medicuscore;

/*
 * Class for holding answer data from a query result.
 *
 */
public final class AnswerFHIRData {
}
