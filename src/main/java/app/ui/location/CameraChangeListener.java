/*
 * Holds a DialogMap reference and implements e.e.a.b.h.b_2.b_3, adding no methods.
 */
package app.ui.location;

import de.mibemex.ninox.ui.main.location.DialogMap;

public class CameraChangeListener implements e.e.a.b.h.b_2.b_3 {
    public final DialogMap map;

    public CameraChangeListener(DialogMap map) {
        this.map=map;
    }
}
