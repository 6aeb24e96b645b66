package ai.brarozo.medicuscore;

/*
 * Accession identifier of a specimen.
 *
 */
public final class AccessionIdentifier {
}
