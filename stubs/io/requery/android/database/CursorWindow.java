// Stand-in for requery's CursorWindow: a cursor window of a chosen size, handed on to android.database.CursorWindow.
package io.requery.android.database;

public class CursorWindow extends android.database.CursorWindow {

    public CursorWindow(String name, int windowSizeBytes) {
        super(name, windowSizeBytes);
    }
}
