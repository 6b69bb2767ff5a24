// Stand-in for the PDF renderer's document handle (PdfiumCore's document): its pointer and its loaded pages.
package e.g.a;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    // the document's pointer
    public long a;
    // loaded pages: page index -> page pointer
    public final Map<Integer, Long> c = new HashMap<>();
}
