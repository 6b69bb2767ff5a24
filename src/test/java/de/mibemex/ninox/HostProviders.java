package de.mibemex.ninox;

/**
 * Registers the host's stand-in providers (calendar, contacts, external-storage documents) that
 * Robolectric lacks.
 */
public class HostProviders {
    public static void register() {
    }
}
