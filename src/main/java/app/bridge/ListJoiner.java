/*
 * Joins CharSequence elements with the delimiter and returns "" for none; a non-CharSequence
 * element throws ClassCastException.
 */
package app.bridge;

import java.util.Iterator;

public class ListJoiner {

    public static String join(CharSequence delimiter, Iterable elements) {

        StringBuilder strBuffer = new StringBuilder();

        Iterator it = elements.iterator();
        if (it.hasNext())
        {
            strBuffer.append((CharSequence) it.next());

            while (it.hasNext())
            {
                strBuffer.append(delimiter).append((CharSequence) it.next());
            }
        }

        return strBuffer.toString();
    }
}
