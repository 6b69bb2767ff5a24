/*
 * Checked exception that carries only a message string.
 */
package app.migrate;

public class MigrationException extends Exception {
    public MigrationException(String string) {
        super(string);
    }
}
