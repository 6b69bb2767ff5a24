/*
 * Column lists for one table, plus a string-keyed map of TableRef entries that starts empty.
 */
package app.db;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableSchema {
    public List<Integer> columnKinds;
    public List<String> columnNames;
    public List<String> columns;
    public Map<String, TableRef> tables = new HashMap<>();
}
