package app.migrate;

/**
 * Marker interface with no methods.
 */
public interface MigrationStep {
}
