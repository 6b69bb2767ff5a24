package app.migrate;

/**
 * What the copiers report to while they run: the running file count and errors that do not stop
 * the copy.
 */
public interface MigrationStep {
    void onFileCopied(long totalFilesMigratedSoFar);

    void reportException(Exception e);
}
