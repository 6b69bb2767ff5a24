/*
 * Expands the dialog's SearchView on click; setIconified(false) opens the query field so the user
 * can type.
 */
package app.ui.location;

import android.view.View;

import de.mibemex.ninox.ui.main.location.DialogMap;

public class SearchViewExpandListener implements View.OnClickListener {
    public final DialogMap map;

    @Override
    public void onClick(View v) {
        map.searchView.setIconified(false);
    }

    public SearchViewExpandListener(DialogMap map) {
        this.map=map;
    }
}
