/*
 * Checked exception that carries only a message string.
 */
package app.migrate;

public class MigrationHaltException extends Exception {
    public MigrationHaltException(String string) {
        super(string);
    }
}
