/*
 * Bridges a WebView's JavaScript to one per-account SQLite database and also loads that database
 * from a streamed server sync log. The JavaScript side runs SQL through the exec, insert and query
 * families, which bind JSON-encoded arguments to statements cached by SQL text and turn cursor
 * rows into JSON strings. Sync happens in two phases. syncInit downloads the log, reads its
 * leading seq and config fields and keeps the parser open in fields. resumeSyncLogParsing then
 * creates tables and the schema and streams views, reports, updates and files into one
 * transaction. buildTables fills tableInfos, which queryNodes2 needs to map columns back to field
 * names.
 */
package app.bridge;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import io.requery.android.database.CursorWindow;
import io.requery.android.database.sqlite.SQLiteCursor;
import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteStatement;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.db.DatabaseHelper;
import app.db.TableRef;
import app.db.TableSchema;
import app.sync.SyncListener;
import app.ui.layout.ArgsConverter;
import app.storage.AppStorage;

/**
 * Fields are public and shared by every method, so the sync state (parser, stream, seq record, id)
 * lives between the syncInit and resumeSyncLogParsing calls and is cleared by resetSync.
 */
public class SyncDatabase {
    public String accountId;
    public String dbName;
    public SQLiteDatabase db;
    public DatabaseHelper dbHelper;
    public DatabaseBridge factory;
    /**
     * Per type name, the column list, field names and kinds built by buildTables; queryNodes2
     * reads it, and releaseStatements empties it.
     */
    public HashMap<String, TableSchema> tableInfos;
    /**
     * Compiled statements keyed by their exact SQL text, so an identical query string reuses one
     * statement; releaseStatements closes them all.
     */
    public HashMap<String, SQLiteStatement> statementCache;
    /**
     * Only written as the loop variable inside releaseStatements.
     */
    public SQLiteStatement currentStatement;
    public SyncListener logger;
    public String basePath;
    public String dbPath;
    public JsonFactory jsonFactory;

    /**
     * True from the first syncInit until resetSync, and it makes a second syncInit call return
     * early with an error callback.
     */
    public boolean syncInProgress = false;
    /**
     * The -1 values mark "no sync active"; resetSync restores them.
     */
    public long syncTimestamp = -1;
    public long syncId = -1;
    public InputStream responseStream = null;
    public JsonParser syncParser = null;
    /**
     * Two-element argument list [name, value] for the config REPLACE. expectSeq fills it, and
     * resumeSyncLogParsing writes it at the end of a sync.
     */
    public JSONArray seqRecord = null;
    /**
     * The parsed config object of the current sync log, whose schema entry decides how syncInit
     * continues.
     */
    public JSONObject configObject = null;

    public SimpleDateFormat dateFormat;
    public SimpleDateFormat monthDayFormat;

    /**
     * Builds paths and helpers only; the database handle used by every query method is the db
     * field.
     */
    public SyncDatabase(DatabaseBridge factory, Context ctx, String accountId, String dbName) {
        this.factory = factory;
        this.accountId = accountId;
        this.dbName = dbName;
        // The Context must also implement SyncListener, otherwise this cast throws
        // ClassCastException during construction.
        this.logger = (SyncListener)ctx;

        tableInfos = new HashMap<String, TableSchema>();
        statementCache = new HashMap<String, SQLiteStatement>();

        basePath = AppStorage.getDataDir(ctx).getAbsolutePath();
        // For example, account "a1" and database "main" give <dataDir>/accounts/a1/db/main/db/,
        // and basePath is then overwritten with the same value.
        dbPath = basePath + "/accounts/" + accountId + "/db/" + dbName + "/db/";
        basePath = dbPath;
        dbHelper = new DatabaseHelper(ctx, dbPath);

        jsonFactory = new JsonFactory();
        responseStream = null;
        // Both formatters use the default locale and time zone, so the date tokens written into
        // the fulltext index follow device settings.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        monthDayFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
    }

/**
 * Runs one statement with a JSON array of arguments in its own transaction, and returns false on a
 * parse or SQL error after reporting it.
 */
@JavascriptInterface
public boolean exec2(String query, String argListIn) {

        boolean ok = true;
        try {
            // Parse the arguments and run the statement
            JSONArray argList = new JSONArray(argListIn);
            // With true, runStatement opens its own transaction and commits only if the statement
            // executes.
            ok = runStatement(query, argList, true);
        } catch (Exception x) {
            logger.reportError(x);
            ok = false;
        }

        return ok;

}

/**
 * argListsIn is a JSON array of argument arrays, for example [[1,"a"],[2,"b"]], and the statement
 * runs once per inner array.
 */
@JavascriptInterface
public boolean exec2Batched(String queryIn, String argListsIn) {

        boolean ok = true;
        try {
            JSONArray argLists = new JSONArray(argListsIn);
            // runBatch wraps every row in one transaction, so a failing row rolls back the rows
            // before it.
            ok = runBatch(queryIn, argLists, true);
        } catch (Exception x) {
            logger.reportError(x);
            ok = false;
        }

        return ok;

}

/**
 * Rebuilds tableInfos from a schema's "types" map so that queryNodes2 can decode rows. Any
 * exception is reported and stops the rebuild, which can leave some types without an entry.
 */
public final void buildTables(JSONObject schema) {
    // Release cached statements and table info before rebuilding
    releaseStatements();

    // Build the column info for all the tables
    try {
        JSONObject types = schema.getJSONObject("types");
        Iterator<String> classes = types.keys();
        while (classes.hasNext()) {
            String className = classes.next();
            JSONObject fields = types.getJSONObject(className).getJSONObject("fields");
            TableSchema schemaInfo = new TableSchema();

            // Create a list of columns for this table.
            ArrayList<String> columns = new ArrayList<String>();
            // These five system columns always come first, which is why queryNodes2 starts field
            // columns at index 5.
            columns.add("_id");
            columns.add("_cu");
            columns.add("_cd");
            columns.add("_mu");
            columns.add("_md");
            ArrayList<Integer> columnKinds = new ArrayList<Integer>();
            ArrayList<String> columnNames = new ArrayList<String>();
            Iterator<String> fieldNames = fields.keys();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JSONObject field = fields.getJSONObject(fieldName);

                // Skip reverse fields, fullname fields
                String fieldType = field.getString("base");
                // Only fields other than fn and rev get an f_ column, matching the ALTER TABLE
                // rules in createSchema, so the column order here must agree with the column order
                // there.
                if (!fieldType.equalsIgnoreCase("fn") && !fieldType.equalsIgnoreCase("rev")) {
                    columns.add("f_" + fieldName);
                    columnNames.add(fieldName);
                    // Kind 2 marks booleans, decoded as true/false; kind 0 is any other stored
                    // value; kind 4 marks reverse fields with no column.
                    columnKinds.add(fieldType.equalsIgnoreCase("boolean") ? 2 : 0);
                } else if (fieldType.equalsIgnoreCase("rev")) {
                    columnKinds.add(4);
                    columnNames.add(fieldName);
                    String refTypeId = field.getString("refTypeId");
                    String refFieldId = field.getString("refFieldId");
                    // For example, refTypeId "B" and refFieldId "owner" give SELECT _id FROM t_B
                    // WHERE f_owner=? ORDER BY _id, which lists the ids of B rows pointing at the
                    // node.
                    String query = "SELECT _id FROM t_" + refTypeId + " WHERE f_" + refFieldId + "=? ORDER BY _id";

                    String sourceDb = field.has("dbId") ? field.getString("dbId") : null;
                    SyncDatabase reverseDb = null;
                    // A dbId opens the referenced database through the factory; without one, the
                    // lookup queries this database.
                    if (sourceDb != null) reverseDb = factory.open(accountId, sourceDb);
                    else reverseDb = this;

                    // Map the field name to its reverse lookup
                    if (reverseDb != null) {
                        try {
                            TableRef refInfo = new TableRef(reverseDb, query);
                            schemaInfo.tables.put(fieldName, refInfo);
                        } catch(Exception x) {
                            x.printStackTrace();
                        }
                    }
                }
            }

            // The three lists are replaced wholesale per type, and tableInfos.put overwrites any
            // earlier entry of the same name.
            schemaInfo.columnKinds = columnKinds;
            schemaInfo.columnNames = columnNames;
            schemaInfo.columns = columns;
            tableInfos.put(className, schemaInfo);
        }
    } catch (Exception x) {
        logger.reportError(x);
    }
}

/**
 * Requires the parser to sit on a "seq" field name and advances it onto the value, which must be
 * an integer token.
 */
public final void expectSeq(JsonParser parser) throws Exception {
    if(parser.getCurrentToken() != JsonToken.FIELD_NAME || !("seq".equals(parser.getCurrentName()))) {
        throw new Exception("Bad parser value, expected seq to be the field");
    }

    parser.nextToken();
    if(parser.getCurrentToken() != JsonToken.VALUE_NUMBER_INT) {
        throw new Exception("Bad sequence number or token not pointing to a value");
    }
    String intbuffer = parser.getValueAsString();
    seqRecord = new JSONArray();
    seqRecord.put("seq");
    // The value is stored wrapped in literal quote characters, so a seq of 42 is saved in config
    // as the six-character-free text "42" including its quotes.
    seqRecord.put("\"" + intbuffer + "\"");
}

/**
 * Must run inside an open transaction during sync. It stores the schema JSON in config, then
 * creates one data table t_<type> and one fulltext table s_<type> per type, adds the columns, and
 * finally calls buildTables.
 */
public final JSONObject createSchema(String schemaStr) throws Exception {
    JSONObject schema = new JSONObject(schemaStr);

    // Insert the schema into the config table
    JSONArray replaceSchema = new JSONArray();
    replaceSchema.put("schema");
    replaceSchema.put(schemaStr);
    // runStatement with false joins the caller's transaction, so the REPLACE rolls back with it if
    // a later step fails.
    if(!runStatement("REPLACE INTO config (name, value) VALUES (?,?)", replaceSchema, false)) {
        throw new Exception("Could not replace schema into config");
    }

    // Create blank tables.
    JSONObject types = schema.getJSONObject("types");
    Iterator<String> typeNames = types.keys();
    while (typeNames.hasNext()) {
        String typeName = typeNames.next();
        // There is no IF NOT EXISTS here, so an existing t_ table makes execSql return false and
        // the whole sync throws and rolls back.
        if (!execSql("CREATE TABLE t_" + typeName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _cu TEXT NOT NULL, _cd DATETIME NOT NULL, _mu TEXT NOT NULL, _md DATETIME NOT NULL)", false)) {
            throw new Exception("Could not create table t_" + typeName);
        }
        // The unicode61 tokenizer is given the characters []:-.#+ as token characters, so markers
        // built in applyUpdates such as [T], [B:status:3] or XXXX-05-17 are indexed as single
        // tokens.
        if(!execSql("CREATE VIRTUAL TABLE s_" + typeName + " USING fts4(content, tokenize=unicode61 \"tokenchars=[]:-.#+\")", false)) {
            throw new Exception("Could not create fulltext table s_" + typeName);
        }
        // An FTS4 configuration command written as an insert into the table's own hidden column;
        // it sets the table's automerge option to 8.
        if(!execSql("INSERT INTO s_" + typeName + "(s_" + typeName + ") VALUES ('automerge=8')", false)) {
            throw new Exception("Could not parameterize fulltext table");
        }

        JSONObject fields = types.getJSONObject(typeName).getJSONObject("fields");
        Iterator<String> fieldNames = fields.keys();
        while (fieldNames.hasNext()) {
            String fieldName = fieldNames.next();
            JSONObject field = fields.getJSONObject(fieldName);
            String fieldType = field.getString("base");
            // Mapping of schema base types to SQLite affinity: number becomes REAL; ref, boolean,
            // date, time, timeinterval and timestamp become INTEGER; every other base, including
            // choice, multi and appointment, becomes TEXT.
            String colType = "TEXT";
            if ("number".equals(fieldType)) {
                colType = "REAL";
            } else if ("ref".equals(fieldType) || "boolean".equals(fieldType) || "date".equals(fieldType) || "time".equals(fieldType) || "timeinterval".equals(fieldType) || "timestamp".equals(fieldType)) {
                colType = "INTEGER";
            }

            if ("rev".equals(fieldType) || "fn".equals(fieldType)) {
                // rev and fn fields are not stored as columns
            } else {
                if (!execSql("ALTER TABLE t_" + typeName + " ADD COLUMN f_" + fieldName + " " + colType, false)) {
                    throw new Exception("Failed to create field f_" + fieldName);
                }
                if ("ref".equals(fieldType)) {
                    // A partial index over non-null ref values only, used by lookups on the
                    // referencing field such as the reverse query built in buildTables.
                    if(!execSql("CREATE INDEX IF NOT EXISTS i_" + typeName + "_" + fieldName + " ON t_" + typeName + " (f_" + fieldName + ") WHERE f_" + fieldName + " IS NOT NULL", false)) {
                        throw new Exception("Failed to create index");
                    }
                }
            }
        }
    }

    buildTables(schema);
    return schema;
}

/**
 * Input is a JSON object mapping type name to an id array, for example {"A":[1,2]}. Output is one
 * flat JSON array of node objects for all types, with "_id" rebuilt as type plus id, for example
 * "A1". Any error yields "[]".
 */
@JavascriptInterface
public String queryNodes2(String mapStr) {
    String result = "[]";
    Cursor c = null;
    try {
        JSONObject map = new JSONObject(mapStr);
        Iterator<String> typeNames = map.keys();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        JsonGenerator g = jsonFactory.createGenerator(os, JsonEncoding.UTF8);
        g.writeStartArray();
        // All per-type reads run in one transaction, which is committed after the array is closed
        // and ended in finally.
        db.beginTransaction();
        while (typeNames.hasNext()) {
            String typeName = typeNames.next();
            JSONArray ids = map.getJSONArray(typeName);
            // One placeholder per id: three ids give "(?,?,?)", and ArgsConverter supplies the
            // matching string arguments.
            StringBuilder idList = new StringBuilder("(");
            for (int k = 0; k < ids.length(); ++k) {
                if (k > 0) {
                    idList.append(",");
                }
                idList.append("?");
            }
            idList.append(")");
            // The type must already be present in tableInfos (via setSchema or a sync); otherwise
            // info is null and the call ends in the catch with "[]".
            String[] idArgs = ArgsConverter.toArgs(ids);
            TableSchema info = tableInfos.get(typeName);
            List<Integer> columnKinds = info.columnKinds;
            List<String> columnNames = info.columnNames;
            // Selects exactly info.columns in order: the five system columns, then the f_ columns
            // in the same order buildTables used.
            String sql = "SELECT " + TextUtils.join(",", info.columns) + " FROM t_" + typeName + " WHERE _id in " + idList;
            c = db.rawQuery(sql, idArgs);

            // set cursor window size,the android version must be equal or better than 9.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On API 28 and later the cursor gets a window of 10000000 bytes, so rows with
                // large text values fit.
                CursorWindow cw = new CursorWindow("BigCursorWindow", 10000000);
                SQLiteCursor sqLiteCursor = (SQLiteCursor) c;
                sqLiteCursor.setWindow(cw);
            }

            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        String nodeId = c.getString(0);
                        // Field values start at column 5. For each field, realColumnId = 5 + i -
                        // skipColumns, so reverse fields without a column do not shift later
                        // fields.
                        int columnIndex = 5; // Start column after the default ones.
                        int skipColumns = 0;
                        g.writeStartObject();
                        g.writeStringField("_id", typeName + nodeId);
                        g.writeStringField("_cu", c.getString(1));
                        g.writeNumberField("_cd", c.getLong(2));
                        g.writeStringField("_mu", c.getString(3));
                        g.writeNumberField("_md", c.getLong(4));

                        for (int i = 0; i < columnNames.size(); ++i) {
                            String fieldName = columnNames.get(i);
                            int columnKind = columnKinds.get(i);
                            // Example: fields [r (rev), x] give i=0 for r, after which skipColumns
                            // becomes 1; then x at i=1 maps to 5 + 1 - 1 = 5, the first f_ column.
                            int realColumnId = columnIndex + i - skipColumns;
                            switch (columnKind) {
                                // A reverse field is emitted as an array of the referencing row
                                // ids, found by running the stored TableRef query with this node's
                                // numeric id. It is null when there is no TableRef or the query
                                // throws.
                                case 4:
                                    ++skipColumns;
                                    TableRef reverseRef = info.tables.get(fieldName);
                                    if (reverseRef != null) {
                                        Cursor values = null;
                                        try {
                                            String[] args = {nodeId};
                                            // The query runs on the TableRef's own database, which
                                            // may be a different SyncDatabase opened in
                                            // buildTables.
                                            values = reverseRef.database.db.query(reverseRef.query, args);
                                        } catch (Exception x) {
                                            x.printStackTrace();
                                        }
                                        if (values == null) {
                                            g.writeNullField(fieldName);
                                        } else {
                                            try {
                                                g.writeArrayFieldStart(fieldName);
                                                if (values.moveToNext()) {
                                                    while (!values.isAfterLast()) {
                                                        long value = values.getLong(0);
                                                        g.writeNumber(value);
                                                        values.moveToNext();
                                                    }
                                                }
                                                g.writeEndArray();
                                            } finally {
                                                closeCursor(values);
                                            }
                                        }
                                    } else {
                                        g.writeNullField(fieldName);
                                    }
                                    break;
                                default:
                                // Plain values are written by their SQLite storage type. A SQL
                                // NULL or a BLOB matches no case, so the field is left out of the
                                // object entirely.
                                case 0: {
                                    int typeIn = c.getType(realColumnId);
                                    switch (typeIn) {
                                        case Cursor.FIELD_TYPE_INTEGER:
                                            g.writeNumberField(fieldName, c.getLong(realColumnId));
                                            break;
                                        case Cursor.FIELD_TYPE_FLOAT:
                                            g.writeNumberField(fieldName, c.getDouble(realColumnId));
                                            break;
                                        case Cursor.FIELD_TYPE_STRING:
                                            // The second getString is only reached for a non-null
                                            // string, so the empty-string fallback applies only if
                                            // the cursor reports a string type with a null value.
                                            String value = c.getString(realColumnId) == null ? "" : c.getString(realColumnId);
                                            g.writeStringField(fieldName, value);
                                            break;
                                    }
                                    break;
                                }
                                // Booleans are stored as 0/1 integers, and only the value 1
                                // becomes true. A NULL column writes no field at all.
                                case 2: {
                                    int typeIn = c.getType(realColumnId);
                                    switch (typeIn) {
                                        case Cursor.FIELD_TYPE_INTEGER:
                                        case Cursor.FIELD_TYPE_FLOAT:
                                            if (!c.isNull(realColumnId)) {
                                                g.writeBooleanField(fieldName, c.getLong(realColumnId) == 1);
                                            }
                                            break;
                                    }
                                    break;
                                }
                            }
                        }
                        g.writeEndObject();
                        c.moveToNext();
                    }
                }
            }
            // Closing here frees each type's cursor before the next type's query reuses the
            // variable c; the finally block closes only the last one.
            closeCursor(c);
        }
        g.writeEndArray();
        g.close();
        // Commits the read transaction only after the generator has finished without error; the
        // finally block then ends it either way.
        if (db.inTransaction()) {
            db.setTransactionSuccessful();
        }
        if (os.size() > 0) {
            result = new String(os.toByteArray(), Charset.forName("UTF-8"));
        }
    } catch (Exception x) {
        logger.reportError(x);
        // Swallow and return empty array.
    } finally {
        closeCursor(c);
        if (db.inTransaction()) {
            db.endTransaction();
        }
    }
    return result;
}


/**
 * Second phase of a sync, run after syncInit has left the parser positioned just after the config
 * value. All table creation and data writes share one transaction, which is committed only after
 * the seq record is stored, so a failure anywhere rolls the whole load back.
 */
@JavascriptInterface
public void resumeSyncLogParsing(String schemaJson) {
    // Continue parsing the sync log opened by syncInit
    try {
        Date syncInitEndCallback = new Date();
        if (syncId == -1) {
            logger.reportError(new Exception("Failed: syncInitDoneCallback found to be -1"));
            return;
        }
        if (!syncInProgress) {
            logger.callCallback("syncInit-resumeSyncLogParsing", syncId, "No Sync In progress, cannot resume");
        }
        // The config, files, views, reports and sync tracking tables are created before
        // createSchema, because createSchema writes its schema row into config.
        db.beginTransaction();
        createTables();

        Date createTablesEndCallback = new Date();

        JSONObject schema = createSchema(schemaJson);

        Date createSchemaEndCallback = new Date();
        Date createViewsEndCallback = null;
        Date createReportsEndCallback = null;
        Date applyUpdatesEndCallback = null;
        Date createFilesEndCallback = null;

        // Read the records
        while(syncParser.nextToken() != JsonToken.END_OBJECT) {
            // Each remaining top-level key of the sync log must be a field name. Only views,
            // reports, updates and files have handlers, and each handler consumes its value
            // starting from the value's first token.
            String fieldName = expectFieldName(syncParser, "Expected synclog to have keys");
            syncParser.nextToken();
            if ("views".equals(fieldName)) {
                readViews(syncParser);
                createViewsEndCallback = new Date();
            } else if ("reports".equals(fieldName)) {
                readReports(syncParser);
                createReportsEndCallback = new Date();
            } else if ("updates".equals(fieldName)) {
                applyUpdates(schema, syncParser);
                applyUpdatesEndCallback = new Date();
            } else if ("files".equals(fieldName)) {
                readFiles(syncParser);
                createFilesEndCallback = new Date();
            }
        }


        // Store the sequence number in config
        if(!runStatement("REPLACE INTO config (name, value) VALUES (?,?)", seqRecord, false)) {
            throw new Exception("Could not replace sequence into config - " + seqRecord.getString(1));
        }

        // Done!
        db.setTransactionSuccessful();
        // After the commit, the new tables, rows and the seq value in config become visible
        // together.
        db.endTransaction();

        logger.callCallback("resumeSyncLogParsing", syncId, "");
        // Clears the stream, parser and sync flags so a later syncInit can start.
        resetSync();

        // Step timings (currently unused)
        long createTablesTime = createTablesEndCallback.getTime() - syncInitEndCallback.getTime();
        long createSchemaTime = createSchemaEndCallback.getTime() - createTablesEndCallback.getTime();
        if (createViewsEndCallback != null) {
            long createViewsTime = createViewsEndCallback.getTime() - createSchemaEndCallback.getTime();
        }
        if (createViewsEndCallback != null && createReportsEndCallback != null) {
            long createReportsTime = createReportsEndCallback.getTime() - createViewsEndCallback.getTime();
        }
        if (createReportsEndCallback != null && applyUpdatesEndCallback != null) {
            long applyUpdatesTime = applyUpdatesEndCallback.getTime() - createReportsEndCallback.getTime();
        }
        if (applyUpdatesEndCallback != null && createFilesEndCallback != null) {
            long createFilesTime = createFilesEndCallback.getTime() - applyUpdatesEndCallback.getTime();
        }

        //total
        if (createFilesEndCallback != null) {
            long totalTime = createFilesEndCallback.getTime() - syncInitEndCallback.getTime();
        }

    } catch(Exception x) {
        logger.reportError(x);
        logger.callCallback("resumeSyncLogParsing", syncId, x.getMessage());
        resetSync();
        // Ending the transaction without marking it successful rolls back everything written since
        // beginTransaction.
        db.endTransaction();
    }
}

/**
 * First phase of a sync. It downloads the sync log, checks that the object starts with seq and
 * then config, and either hands a protected schema to JavaScript through the callback or continues
 * straight into resumeSyncLogParsing. Every failure path reports the error, sends a callback with
 * the message and calls resetSync.
 */
@JavascriptInterface
public void syncInit(String url, long serverTimestamp, long syncId) {
    try {
        if(syncInProgress) {
            logger.callCallback("syncInit", syncId, "Duplicate call to syncInit");
            return;
        }
        syncInProgress = true;
        syncTimestamp = serverTimestamp;
        this.syncId = syncId;
        // The stream is read incrementally by a Jackson parser, so the whole sync log is never
        // held in memory as one string.
        HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
        connection.connect();
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            // Open the sync log stream
            this.responseStream = connection.getInputStream();
            this.syncParser = jsonFactory.createParser(this.responseStream);

            // Check for seq field, if not throw.
            if(syncParser.nextToken() != JsonToken.START_OBJECT) {
                throw new Exception("Expected synclog to be an object");
            }
            // Moves from START_OBJECT onto the first field name, which expectSeq requires to be
            // "seq".
            syncParser.nextToken();
            expectSeq(syncParser);

            syncParser.nextToken();
            if(syncParser.getCurrentToken() != JsonToken.FIELD_NAME || !("config".equals(syncParser.getCurrentName()))) {
                throw new Exception("Bad parser value, expected config to be the field");
            }

            syncParser.nextToken();
            // readObject consumes the whole config value, leaving the parser on its END_OBJECT so
            // that the next token is the following top-level key.
            this.configObject = readObject(syncParser);

            JSONObject schemaObj = this.configObject.getJSONObject("schema");
            // For this schema version, the schema text and hash go to JavaScript and the stream
            // stays open with syncInProgress still true, so JavaScript can later pass a schema to
            // resumeSyncLogParsing. Any other version resumes immediately with the schema object's
            // own JSON text.
            if("PROTECTED.1".equals(schemaObj.getString("version"))) {
                logger.callCallback("syncInit", syncId, schemaObj.getString("schema"), schemaObj.getString("hash"));
            } else {
                // resume sync log parsing
                resumeSyncLogParsing(schemaObj.toString());
            }
        } else {
            logger.reportError(new Exception("Failed: SyncLog response code was " + connection.getResponseCode() + " for " + url));
            // Failed to download from the given URL.
            logger.callCallback("syncInit", this.syncId, "Could not sync from server.");
            connection.disconnect();
            // A non-200 response closes the connection and clears the sync state, so syncInit can
            // be called again.
            resetSync();
        }
    } catch(Exception x) {
        logger.reportError(x);
        logger.callCallback("syncInit", this.syncId, x.getMessage());
        resetSync();
    }
}

/**
 * Called with the parser on the START_OBJECT of "updates", whose keys are node ids such as "A12"
 * and whose values are record objects. Each record is inserted into t_<type>, and a searchable
 * text is inserted into s_<type> with docid equal to the numeric id.
 */
public final void applyUpdates(JSONObject schema, JsonParser syncLogParser) throws Exception {
    if(syncLogParser.getCurrentToken() != JsonToken.START_OBJECT) {
        throw new Exception("Expected updates to be an object");
    }

    // Creation pass
    JSONObject statements = new JSONObject();
    JSONObject types = schema.getJSONObject("types");
    Iterator<String> typeNames = types.keys();
    while (typeNames.hasNext()) {
        String typeName = typeNames.next();
        JSONObject fields = types.getJSONObject(typeName).getJSONObject("fields");
        JSONArray argList = new JSONArray();
        JSONArray values = new JSONArray();
        // Add default fields to start
        values.put("_id");
        values.put("_cu");
        values.put("_cd");
        values.put("_mu");
        values.put("_md");
        String placeholders = "?,?,?,?,?";
        Iterator<String> fieldNames = fields.keys();
        while (fieldNames.hasNext()) {
            String fieldName = fieldNames.next();
            JSONObject field = fields.getJSONObject(fieldName);
            String fieldType = field.getString("base");
            if ("rev".equals(fieldType) || "fn".equals(fieldType)) {
                // rev and fn fields have no column
            } else {
                argList.put(fieldName);
                values.put("f_" + fieldName);
                placeholders += ",?";
            }
        }
        // We do the fields list in a single string so that we can pre-calculate it once and reuse it for every record
        String nodeInsertStatement = "INSERT INTO t_" + typeName + " (" + values.join(",") + ") VALUES (" + placeholders + ")";
        String fulltextInsertStatement = "INSERT INTO s_" + typeName + " (docid, content) VALUES (?,?)";
        JSONArray typeStatements = new JSONArray();
        typeStatements.put(argList);
        typeStatements.put(nodeInsertStatement);
        typeStatements.put(fulltextInsertStatement);
        statements.put(typeName, typeStatements);
    }

    String nid = "";
    // Loops until the END_OBJECT of updates, one node per key.
    while(syncLogParser.nextToken() != JsonToken.END_OBJECT) {
        nid = expectFieldName(syncLogParser, "Expected nid to be update keys");

        // For example, "AB34" gives type "AB" and id 34. An id without digits makes Long.parseLong
        // throw, which aborts the sync.
        String type = nodeType(nid);
        long _id = parseNodeId(nid);
        JSONArray descriptor = statements.optJSONArray(type);

        // Should be the object for the node
        syncLogParser.nextToken();
        // A node whose type prefix is not in the schema is skipped, with skipChildren jumping over
        // its whole value.
        if(descriptor != null) {
            // First pass - read the record and insert it
            JSONObject record = readObject(syncLogParser);

            JSONArray argList = descriptor.getJSONArray(0);
            String nodeInsertStatement = descriptor.getString(1);
            String fulltextInsertStatement = descriptor.getString(2);

            JSONArray args = new JSONArray();
            // Missing system fields default to "" for the user fields and 0 for the timestamps;
            // the NOT NULL constraints in createSchema would reject a missing value.
            Object _cu = record.has("_cu") ? record.get("_cu") : "";
            Object cd = record.has("_cd") ? record.get("_cd") : 0;
            Object _mu = record.has("_mu") ? record.get("_mu") : "";
            Object md = record.has("_md") ? record.get("_md") : 0;

            //Default information
            args.put(0, _id);
            args.put(1, _cu);
            args.put(2, cd);
            args.put(3, _mu);
            args.put(4, md);

            for(int i = 0; i < argList.length(); ++i) {
                String fieldName = argList.getString(i);
                // Absent fields get JSONObject.NULL, which runStatement leaves unbound. After
                // clearBindings in getStatement that parameter is SQL NULL. Since org.json removes
                // a key put with a null value, JSON nulls read by readObject also arrive here as
                // absent.
                args.put(i+5, record.has(fieldName) ? record.get(fieldName) : JSONObject.NULL);
            }

            // Without its own transaction this insert joins the sync transaction, and the throw
            // makes resumeSyncLogParsing roll everything back.
            if(!runStatement(nodeInsertStatement, args, false)) {
                throw new Exception("Failed to insert record nid = " + nid);
            }

            // 2nd pass - generate the fulltext fields
            String selfId = record.getString("_id");
            String recordType = nodeType(selfId);
            long recordId = parseNodeId(selfId);

            JSONObject schemaFields = schema.getJSONObject("types").getJSONObject(recordType).getJSONObject("fields");
            // The text starts with the numeric id, and each indexed field appends a space plus its
            // token. A record 7 with a true boolean and a text "Red" gives "7 [T] red".
            String fulltextValue = recordId + "";
            Iterator<String> fieldNames = schemaFields.keys();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JSONObject field = schemaFields.getJSONObject(fieldName);

                String fieldType = field.getString("base");
                if ("rev".equals(fieldType) || "fn".equals(fieldType)) { // skip these
                    continue;
                }

                // Fields missing from the record add nothing to the fulltext text.
                Object value = record.has(fieldName) ? record.get(fieldName) : null;
                if (value == null) {
                    continue;
                }

                // Only Boolean.TRUE produces [T]; any other non-null value, including numbers,
                // produces [F].
                if ("boolean".equals(fieldType)) {
                    if (Boolean.TRUE.equals(value)) {
                        fulltextValue += " [T]";
                    } else {
                        fulltextValue += " [F]";
                    }
                } else if ("date".equals(fieldType) || "timestamp".equals(fieldType)) {
                    if (!(value instanceof Number)) {
                        continue;
                    }

                    Date valueDate = new Date(((Number) value).longValue());
                    // A timestamp in milliseconds becomes a full date plus a year-less form. A
                    // value on 17 May gives " 2024-05-17 XXXX-05-17" (year as formatted), so
                    // searches can match by day and month alone.
                    fulltextValue += " " + dateFormat.format(valueDate) + " XXXX-" + monthDayFormat.format(valueDate);
                } else if ("appointment".equals(fieldType)) {
                    if (!(value instanceof String)){
                        continue;
                    }
                    // Expects a "start/end" string; only the part before the slash is indexed,
                    // parsed as a double number of milliseconds and formatted as a date. Strings
                    // without exactly one slash are skipped.
                    String ts = (String)value;
                    String[] parts = ts.split("/");
                    if (parts.length != 2) {
                        continue;
                    }
                    double d = Double.valueOf(parts[0]);
                    long time = (long) d;
                    Date valueDate = new Date(time);

                    fulltextValue += " " + dateFormat.format(valueDate);
                } else if ("time".equals(fieldType)) {
                    if (!(value instanceof Number)) {
                        continue;
                    }

                    // Splits milliseconds into zero-padded h:m:s. For example, 3723000 gives 1 h,
                    // 62 % 60 = 2 min and 3723 % 60 = 3 s, producing " 01:02:03". Hours are not
                    // wrapped at 24.
                    long millis = ((Number) value).longValue();
                    long hours = millis/3600000;
                    long minutes = millis/60000%60;
                    long seconds = millis/1000%60;

                    fulltextValue += " ";

                    if(hours < 10){
                        fulltextValue += "0";
                    }
                    fulltextValue += hours;

                    if(minutes < 10){
                        fulltextValue += ":0";
                    }else {
                        fulltextValue += ":";
                    }
                    fulltextValue += minutes;

                    if(seconds < 10){
                        fulltextValue += ":0";
                    }else {
                        fulltextValue += ":";
                    }
                    fulltextValue += seconds;

                } else if ("choice".equals(fieldType)) {
                    // A choice becomes a bracketed token "[Type:field:value]", kept as one token
                    // by the tokenchars set in createSchema.
                    fulltextValue += " [" + recordType + ":" + fieldName + ":" + value.toString() + "]";
                } else if ("multi".equals(fieldType)) {
                    if (!(value instanceof String)) {
                        continue;
                    }

                    // A multi value is a hex digit string in which digit t holds four flags, and
                    // bit b (0 to 3) of that digit means option 4*t + b + 1. Characters that are
                    // not hex digits count as 0.
                    String bitfield = value.toString();
                    ArrayList<Integer> values = new ArrayList<Integer>();

                    // Example: "3a" gives t=0 with 3, bits 1 and 2, options 1 and 2, then t=1 with
                    // 10, bits 2 and 8, options 6 and 8, so tokens [T:f:1] [T:f:2] [T:f:6] [T:f:8]
                    // are written.
                    for (int t = 0; t < bitfield.length(); ++t) {
                        int c = 0;
                        switch (bitfield.charAt(t)) {
                            case '0':
                                c = 0;
                                break;
                            case '1':
                                c = 1;
                                break;
                            case '2':
                                c = 2;
                                break;
                            case '3':
                                c = 3;
                                break;
                            case '4':
                                c = 4;
                                break;
                            case '5':
                                c = 5;
                                break;
                            case '6':
                                c = 6;
                                break;
                            case '7':
                                c = 7;
                                break;
                            case '8':
                                c = 8;
                                break;
                            case '9':
                                c = 9;
                                break;
                            case 'a':
                            case 'A':
                                c = 10;
                                break;
                            case 'b':
                            case 'B':
                                c = 11;
                                break;
                            case 'c':
                            case 'C':
                                c = 12;
                                break;
                            case 'd':
                            case 'D':
                                c = 13;
                                break;
                            case 'e':
                            case 'E':
                                c = 14;
                                break;
                            case 'f':
                            case 'F':
                                c = 15;
                                break;
                        }
                        if ((c & 1) != 0) {
                            values.add(4 * t + 1);
                        }
                        if ((c & 2) != 0) {
                            values.add(4 * t + 2);
                        }
                        if ((c & 4) != 0) {
                            values.add(4 * t + 3);
                        }
                        if ((c & 8) != 0) {
                            values.add(4 * t + 4);
                        }
                    }

                    for (int t = 0; t < values.size(); ++t) {
                        fulltextValue += " [" + recordType + ":" + fieldName + ":" + values.get(t) + "]";
                    }
                } else {
                    // Any other type is appended as text, lowercased by the default locale for
                    // strings and via toString for numbers and other values.
                    fulltextValue += " " + (value instanceof String ? ((String) value).toLowerCase(Locale.getDefault()) : value.toString());
                }
            }

            JSONArray insertValues = new JSONArray();
            insertValues.put(_id);
            insertValues.put(fulltextValue);
            if (!runStatement(fulltextInsertStatement, insertValues, false)) {
                throw new Exception("Failed to insert fulltext record");
            }
        } else {
            // No descriptor means the type is not in the schema, so the value is skipped whole to
            // keep the parser aligned on the next key.
            syncLogParser.skipChildren();
        }
    }
}

/**
 * Runs raw SQL with no arguments and returns every row as a JSON array of column values, for
 * example [[1,"a"],[2,null]]. Errors are reported and yield "[]".
 */
@JavascriptInterface
public String query(String query) {
    String result = "[]";
    Cursor c = null;
    JSONArray columns = null;
    try {
        columns = new JSONArray();
        c = db.rawQuery(query, null);
        int columnCount = c.getColumnCount();
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                JSONArray values = new JSONArray();
                for (int i = 0; i < columnCount; ++i) {
                    // Integers and floats keep numeric JSON types and text stays a string; SQL
                    // NULL and BLOB both become a null entry.
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            values.put(i, c.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            values.put(i, c.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            values.put(i, c.getString(i));
                            break;
                        default:
                            values.put(i, (String) null);
                            break;
                    }
                }
                columns.put(values);
                c.moveToNext();
            }
        }
        result = columns.toString();
    } catch (Exception x) {
        logger.reportError(x);
        // Swallow and return empty array.
    } finally {
        closeCursor(c);
    }
    return result;
}

/**
 * Same row-to-JSON conversion as query, but binds a JSON argument array converted to strings by
 * ArgsConverter.
 */
@JavascriptInterface
public String query2(String query, String argListIn) {
    String result = "[]";
    Cursor c = null;
    JSONArray columns = null;
    try {
        columns = new JSONArray();
        JSONArray argList = new JSONArray(argListIn);
        String[] args = ArgsConverter.toArgs(argList);
        c = db.rawQuery(query, args);
        int columnCount = c.getColumnCount();
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                JSONArray values = new JSONArray();
                for (int i = 0; i < columnCount; ++i) {
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            values.put(i, c.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            values.put(i, c.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            values.put(i, c.getString(i));
                            break;
                        default:
                            values.put(i, (String) null);
                            break;
                    }
                }
                columns.put(values);
                c.moveToNext();
            }
        }
        result = columns.toString();
    } catch (Exception x) {
        logger.reportError(x);
        // Swallow and return empty array.
    } finally {
        closeCursor(c);
    }
    return result;
}

/**
 * Returns only the first row as a JSON array of its columns, or null when the query yields no rows
 * or fails.
 */
@JavascriptInterface
public String queryOne(String query) {
    String result = null;
    Cursor c = null;
    JSONArray columns = null;
    try {
        columns = new JSONArray();
        c = db.rawQuery(query, null);
        if (c != null && c.getCount() > 0) {
            int columnCount = c.getColumnCount();
            if (c.moveToFirst()) {
                for (int i = 0; i < columnCount; ++i) {
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            columns.put(i, c.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            columns.put(i, c.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            columns.put(i, c.getString(i));
                            break;
                        default:
                            columns.put(i, (String) null);
                            break;
                    }
                }
                c.moveToNext();
            }
            result = columns.toString();
        }
    } catch (Exception x) {
        logger.reportError(x);
        // Swallow and return null.
    } finally {
        closeCursor(c);
    }

    return result;
}

/**
 * queryOne with bound arguments; a result with no rows or an error gives null rather than "[]".
 */
@JavascriptInterface
public String queryOne2(String query, String argListIn) {
    String result = null;
    Cursor c = null;
    JSONArray columns = null;
    try {
        columns = new JSONArray();
        JSONArray argList = new JSONArray(argListIn);
        String[] args = ArgsConverter.toArgs(argList);
        c = db.rawQuery(query, args);
        if (c != null && c.getCount() > 0) {
            int columnCount = c.getColumnCount();
            if (c.moveToFirst()) {
                for (int i = 0; i < columnCount; ++i) {
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            columns.put(i, c.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            columns.put(i, c.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            columns.put(i, c.getString(i));
                            break;
                        default:
                            columns.put(i, (String) null);
                    }
                }
                c.moveToNext();
            }
            result = columns.toString();
        }
    } catch (Exception x) {
        logger.reportError(x);
        // Swallow and return null.
    } finally {
        closeCursor(c);
    }

    return result;
}

/**
 * Returns the first column of the first row wrapped as {"value":...}. No rows give {"value":null},
 * and a NULL or BLOB cell gives an empty string.
 */
@JavascriptInterface
public String queryOneScalar(String query) {
    String result = "{\"value\":null}";
    Cursor c = null;
    Object o = null;
    try {
        c = db.rawQuery(query, null);
        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                switch (c.getType(0)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        o = c.getLong(0);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        o = c.getDouble(0);
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        o = c.getString(0);
                        break;
                    default:
                        o = "";
                }
                c.moveToNext();
            }

            JSONObject obj = new JSONObject();
            obj.put("value", o);
            result = obj.toString();
        } else {
            result = "{\"value\":null}";
        }
    } catch (Exception x) {
        logger.reportError(x);
        // Swallow and return a null value.
    } finally {
        closeCursor(c);
    }

    return result;
}

/**
 * Same as queryOneScalar but with bound arguments and the enlarged cursor window used by
 * queryNodes2, so a single large text value can be read.
 */
@JavascriptInterface
public String queryOneScalar2(String query, String argListIn) {
    String result = "{\"value\":null}";
    Cursor c = null;
    Object o = null;
    try {
        JSONArray argList = new JSONArray(argListIn);
        String[] args = ArgsConverter.toArgs(argList);
        c = db.rawQuery(query, args);

        // set cursor window size,the android version must be equal or better than 9.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            CursorWindow cw = new CursorWindow("BigCursorWindow", 10000000);
            SQLiteCursor sqLiteCursor = (SQLiteCursor) c;
            sqLiteCursor.setWindow(cw);
        }

        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                switch (c.getType(0)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        o = c.getLong(0);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        o = c.getDouble(0);
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        o = c.getString(0);
                        break;
                    default:
                        o = "";
                }
            }
            JSONObject obj = new JSONObject();
            obj.put("value", o);
            result = obj.toString();
        } else {
            result = "{\"value\":null}";
        }
    } catch (Exception x) {
        String err = x.getMessage();
        // An error whose message contains "no such table: config" is returned as {"value":null}
        // without being reported, which covers the case where no sync has created config yet.
        if (!err.contains("no such table: config (code 1)")) {
            logger.reportError(x);
        }
        // Swallow and return a null value.
    } finally {
        closeCursor(c);
    }

    return result;
}

/**
 * Returns the first column of every row as a flat JSON array, for example [3,5,8]; NULL and BLOB
 * become null.
 */
@JavascriptInterface
public String queryScalar(String query) {
    String result = "[]";
    Cursor c = null;
    JSONArray columns = null;
    try {
        columns = new JSONArray();
        c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                switch (c.getType(0)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        columns.put(c.getLong(0));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        columns.put(c.getDouble(0));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        columns.put(c.getString(0));
                        break;
                    default:
                        columns.put((String) null);
                }
                c.moveToNext();
            }
        }
        result = columns.toString();
    } catch (Exception x) {
        logger.reportError(x);
        // Swallow and return empty array.
    } finally {
        closeCursor(c);
    }

    return result;
}

/**
 * queryScalar with a JSON argument array bound as strings.
 */
@JavascriptInterface
public String queryScalar2(String query, String argListIn) {
    String result = "[]";
    Cursor c = null;
    JSONArray columns = null;
    try {
        columns = new JSONArray();
        JSONArray argList = new JSONArray(argListIn);
        String[] args = ArgsConverter.toArgs(argList);
        c = db.rawQuery(query, args);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                switch (c.getType(0)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        columns.put(c.getLong(0));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        columns.put(c.getDouble(0));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        columns.put(c.getString(0));
                        break;
                    default:
                        columns.put((String) null);
                        break;
                }
                c.moveToNext();
            }
        }
        result = columns.toString();
    } catch (Exception x) {
        logger.reportError(x);
        // Swallow and return empty array.
    } finally {
        closeCursor(c);
    }

    return result;
}

/**
 * Reads the reports object, keyed by report id, and stores each report's JSON text with sync set
 * to 0, inside the sync transaction.
 */
public final void readReports(JsonParser syncLogParser) throws Exception {
    JSONObject reports = readObject(syncLogParser);
    Iterator<String> reportIds = reports.keys();
    while (reportIds.hasNext()) {
        String reportId = reportIds.next();
        JSONObject report = reports.getJSONObject(reportId);
        JSONArray completedReport = new JSONArray();
        completedReport.put(reportId);
        completedReport.put(report.toString());
        // A plain INSERT, so a report id already in the table violates the primary key and aborts
        // the sync.
        if(!runStatement("INSERT INTO reports(reportid,report,sync) VALUES (?,?,0)", completedReport, false)) {
            throw new Exception("Could not insert report reportid = " + reportId);
        }
    }
}

/**
 * Same pattern as readReports for the views object: one row per view id holding the view's JSON
 * text.
 */
public final void readViews(JsonParser syncLogParser) throws Exception {
    JSONObject views = readObject(syncLogParser);
    Iterator<String> viewIds = views.keys();
    while (viewIds.hasNext()) {
        String viewId = viewIds.next();
        JSONObject view = views.getJSONObject(viewId);
        JSONArray completedView = new JSONArray();
        completedView.put(viewId);
        completedView.put(view.toString());
        if(!runStatement("INSERT INTO views(viewid,view,sync) VALUES (?,?,0)", completedView, false)) {
            throw new Exception("Could not insert view viewid = " + viewId);
        }
    }
}

/**
 * Rebuilds tableInfos from a schema JSON text without creating any tables, and also closes all
 * cached statements through buildTables.
 */
@JavascriptInterface
public void setSchema(String json) {
    try {
        JSONObject schema = new JSONObject(json);
        buildTables(schema);
    } catch (Exception x) {
        logger.reportError(x);
    }
}

/**
 * Creates the fixed bookkeeping tables. IF NOT EXISTS makes repeated syncs reuse existing tables,
 * and the first failure throws so the caller's transaction rolls back.
 */
public final void createTables() throws Exception {
    // Create the config table
    if(!execSql("CREATE TABLE IF NOT EXISTS config (name TEXT PRIMARY KEY, value TEXT NOT NULL)", false)) {
        throw new Exception("Failed to create table config");
    }

    // Create the file reference tracking table
    if(!execSql("CREATE TABLE IF NOT EXISTS files (nid TEXT NOT NULL, name TEXT NOT NULL, sync INTEGER NOT NULL, seq INTEGER NOT NULL, PRIMARY KEY (nid,name))", false)) {
        throw new Exception("Failed to create table files");
    }

    // Create the views and reports tables
    if (!execSql("CREATE TABLE IF NOT EXISTS views (viewid TEXT PRIMARY KEY, view TEXT NOT NULL, sync INTEGER NOT NULL)", false)) {
        throw new Exception("Failed to create table views");
    }
    if (!execSql("CREATE TABLE IF NOT EXISTS reports (reportid TEXT PRIMARY KEY, report TEXT NOT NULL, sync INTEGER NOT NULL)", false)) {
        throw new Exception("Failed to create table reports");
    }
    // Create an internal table for managing reportfiles
    if (!execSql("CREATE TABLE IF NOT EXISTS reportfiles (reportid TEXT PRIMARY KEY, file BLOB NOT NULL)", false)) {
        throw new Exception("Failed to create table reportfiles");
    }

    // sync_creates, sync_updates and sync_removes are keyed by node id (and field id for updates);
    // only their creation appears here.
    if(!execSql("CREATE TABLE IF NOT EXISTS sync_creates (nid TEXT NOT NULL, sync INTEGER NOT NULL, PRIMARY KEY (nid))", false)) {
        throw new Exception("Failed to create table sync_creates");
    }
    if(!execSql("CREATE TABLE IF NOT EXISTS sync_updates (nid TEXT NOT NULL, fid TEXT NOT NULL, original TEXT, sync INTEGER NOT NULL, PRIMARY KEY (nid,fid))", false)) {
        throw new Exception("Failed to create table sync_updates");
    }
    if(!execSql("CREATE TABLE IF NOT EXISTS sync_removes (nid TEXT NOT NULL, sync INTEGER NOT NULL, PRIMARY KEY (nid))", false)) {
        throw new Exception("Failed to create table sync_removes");
    }
}

// Returns the leading upper-case type prefix of a node id
public final String nodeType(String nid) {
    int length = nid.length();
    int i = 0;
    for (; i < length; ++i) {
        char c = nid.charAt(i);
        // Stops at the first character outside A to Z, so "ABC123" gives "ABC", and an id starting
        // with a digit gives "".
        if (c < 'A' || c > 'Z') {
            break;
        }
    }
    return nid.substring(0, i);
}

/**
 * Runs one SQL statement without arguments and returns false on error after reporting it. With
 * useTransaction false it runs inside whatever transaction the caller holds.
 */
public final boolean execSql(String query, boolean useTransaction) {
    try {
        if (useTransaction) {
            db.beginTransaction();
        }
        db.execSQL(query);
        // A transaction is marked successful only after execSQL returns; on an exception the
        // finally block ends it unmarked, so the statement rolls back.
        if (useTransaction && db.inTransaction()) {
            db.setTransactionSuccessful();
        }

    } catch (Exception x) {
        x.printStackTrace();
        logger.reportError(x);
        return false;
    } finally {
        if (useTransaction && db.inTransaction()) {
            db.endTransaction();
        }
    }
    return true;
}

/**
 * Binds a JSON argument array to the cached statement for the SQL text and executes it. Argument i
 * binds to parameter position i+1, because position advances for every argument, including
 * unsupported ones.
 */
public final boolean runStatement(String query, JSONArray argList, boolean useTransaction) {
    boolean ok = true;
    try {
        // Prepare statement
        if (useTransaction) {
            db.beginTransaction();
        }
        // Reuses the cached compiled statement, whose previous bindings getStatement has already
        // cleared.
        SQLiteStatement stmt = getStatement(query);

        // Bind parameters to the statement
        for (int i = 0, position = 1; i < argList.length(); ++i) {
            // Integer, Long and Boolean bind as integers (true gives 1), Float and Double as
            // reals, and strings as text.
            Object o = argList.get(i);

            if (o instanceof Integer) {
                stmt.bindLong(position++, (Integer) o);
            } else if (o instanceof Float) {
                stmt.bindDouble(position++, (Float) o);
            } else if (o instanceof Boolean) {
                stmt.bindLong(position++, Boolean.TRUE.equals(o) ? 1 : 0);
            } else if (o instanceof Double) {
                stmt.bindDouble(position++, (Double) o);
            } else if (o instanceof String) {
                String value = (String) o;
                // The string "null" is bound as an empty string, not as SQL NULL.
                stmt.bindString(position++, value.equals("null") ? "" : value);
            } else if (o instanceof Long) {
                stmt.bindLong(position++, (Long) o);
            } else if (o instanceof BigInteger) {
                // BigInteger values come from readObject via getNumberValue when an integer
                // exceeds the long range, and are passed to bindObject.
                stmt.bindObject(position++, o);
            } else {
                // Unsupported values (e.g. JSON null) leave this parameter unbound.
                position++;
            }
        }

        // Done - run it
        stmt.execute();

        if (useTransaction && db.inTransaction()) {
            db.setTransactionSuccessful();
        }

    } catch (Exception x) {
        // failed, log this error.
        logger.reportError(x);
        ok = false;
    } finally {
        if (useTransaction && db.inTransaction()) {
            db.endTransaction();
        }
    }

    return ok;
}

/**
 * Runs one SQL text once per argument array in the batch and stops at the first failing row,
 * returning false.
 */
public final boolean runBatch(String query, JSONArray batch, boolean useTransaction) {
    boolean ok = true;
    try {
        if (useTransaction) {
            db.beginTransaction();
        }
        for (int i = 0; i < batch.length(); ++i) {
            JSONArray argList = batch.getJSONArray(i);
            if (!runStatement(query, argList, false)) {
                // Returning here still runs the finally block, which ends the transaction unmarked
                // and rolls back earlier rows when useTransaction is true.
                return false;
            }
        }

        if (useTransaction && db.inTransaction()) {
            db.setTransactionSuccessful();
        }

    } catch (Exception x) {
        logger.reportError(x);
        ok = false;
    } finally {
        if (useTransaction && db.inTransaction()) {
            db.endTransaction();
        }
    }

    return ok;
}

/**
 * Compiles each distinct SQL text once and keeps it until releaseStatements, which buildTables and
 * close call.
 */
public final SQLiteStatement getStatement(String query) throws Exception {
    SQLiteStatement stmt = statementCache.get(query);
    if (stmt == null) {
        stmt = db.compileStatement(query);
        statementCache.put(query, stmt);
    } else {
        // Clearing bindings on reuse makes any parameter left unbound by runStatement read as NULL
        // instead of keeping the previous call's value.
        stmt.clearBindings();
    }
    return stmt;
}

/**
 * Executes an INSERT and returns the new row id via last_insert_rowid() on the same connection. It
 * returns 0 on any error, so 0 doubles as the failure value.
 */
public final long insertRow(String query, boolean useTransaction) {
    try {
        if (useTransaction) {
            db.beginTransaction();
        }
        db.execSQL(query);
        // last_insert_rowid() refers to the most recent insert on this connection, so it must be
        // read right after execSQL.
        SQLiteStatement stmt = getStatement("select last_insert_rowid()");
        if (useTransaction && db.inTransaction()) {
            db.setTransactionSuccessful();
        }

        // Get the rowid
        return stmt.simpleQueryForLong();
    } catch (Exception x) {
        logger.reportError(x);
    } finally {
        if (useTransaction && db.inTransaction()) {
            db.endTransaction();
        }
    }

    // error
    return 0;
}

/**
 * Runs one raw SQL text in its own transaction.
 */
@JavascriptInterface
public boolean exec(String query) {
    return execSql(query, true);

}

/**
 * Input is a JSON array of {"query":..., "args":[[...],...]} objects. Every batch runs in a single
 * outer transaction, so any failing row rolls back all of them.
 */
@JavascriptInterface
public boolean exec3(String queries) {
    try {
        db.beginTransaction();
        JSONArray statements = new JSONArray(queries);
        for (int i = 0; i < statements.length(); ++i) {
            JSONObject data = statements.getJSONObject(i);
            String query = data.getString("query");
            JSONArray argLists = data.getJSONArray("args");
            // An early return skips setTransactionSuccessful, so the finally block ends the outer
            // transaction as a rollback.
            if (!runBatch(query, argLists, false)) {
                return false;
            }
        }
        if (db.inTransaction()) {
            db.setTransactionSuccessful();
        }
    } catch (Exception x) {
        x.printStackTrace();
        logger.reportError(x);
        return false;
    } finally {
        if (db.inTransaction()) {
            db.endTransaction();
        }
    }
    return true;
}

/**
 * Runs a JSON array of raw SQL texts in one transaction and rolls all of them back at the first
 * failure.
 */
@JavascriptInterface
public boolean execBatched(String queries) {
    try {
        db.beginTransaction();
        JSONArray statements = new JSONArray(queries);
        for (int i = 0; i < statements.length(); ++i) {
            String query = statements.getString(i);
            if (!execSql(query, false)) {
                return false;
            }
        }
        if (db.inTransaction()) {
            db.setTransactionSuccessful();
        }
    } catch (Exception x) {
        logger.reportError(x);
        return false;
    } finally {
        if (db.inTransaction()) {
            db.endTransaction();
        }
    }
    return true;
}

/**
 * Returns the new row id, or 0 on failure.
 */
@JavascriptInterface
public long insert(String query) {
    return insertRow(query, true);
}

/**
 * Runs a JSON array of INSERT texts in one transaction and returns their row ids in input order. A
 * failed insert is reported and recorded as the string "null", while the others are still
 * committed.
 */
@JavascriptInterface
public String insertBatched(String queries) {
    JSONArray rowids = new JSONArray();
    db.beginTransaction();
    try {
        JSONArray statements = new JSONArray(queries);
        for (int i = 0; i < statements.length(); ++i) {
            long rowid = 0;
            try {
                String query = statements.getString(i);
                rowid = insertRow(query, false);
            } catch (Exception x) {
                logger.reportError(x);
            }

            if (rowid == 0) {
                // The string "null" is written, not a JSON null, so a result looks like
                // [5,"null",7].
                rowids.put("null");
            } else {
                rowids.put(rowid);
            }
        }

        // Success
        if (db.inTransaction()) {
            // Committing and ending happen only here on success; the catch ends the transaction
            // without marking it successful.
            db.setTransactionSuccessful();
            db.endTransaction();
        }

    } catch (Exception x) {
        logger.reportError(x);
        if (db.inTransaction()) {
            db.endTransaction();
        }
    }
    return rowids.toString();
}

/**
 * Closes every cached statement and empties both caches, so statement objects compiled before a
 * schema change are not reused afterwards and tableInfos must be rebuilt.
 */
public final void releaseStatements() {
    for (Iterator<Map.Entry<String,SQLiteStatement>> it = statementCache.entrySet().iterator(); it.hasNext();) {
        Map.Entry<String,SQLiteStatement> entry = it.next();
        currentStatement = entry.getValue();
        // releaseReference and close are both called on each statement before the map is cleared.
        currentStatement.releaseReference();
        currentStatement.close();
    }
    statementCache.clear();
    tableInfos.clear();
}

/**
 * Null and already-closed cursors are ignored, so the query methods can call this both inside
 * their loops and again in finally.
 */
public final void closeCursor(Cursor c) {
    if (c != null && !c.isClosed()) {
        c.close();
    }
}

/**
 * Converts the JSON array at the current START_ARRAY token into a JSONArray, recursing into nested
 * arrays and objects, and leaves the parser on the matching END_ARRAY.
 */
public final JSONArray readArray(JsonParser parser) throws Exception {
    if(parser.getCurrentToken() != JsonToken.START_ARRAY) {
        throw new Exception("Expected an array");
    }
    JSONArray result = new JSONArray();
    while(parser.nextToken() != JsonToken.END_ARRAY) {
        Object value = null;
        switch (parser.getCurrentToken()) {
            case VALUE_NUMBER_INT:
                // Integers in arrays always become Long, unlike readObject, which keeps the
                // parser's own number type.
                value = parser.getLongValue();
                result.put(value);
                break;
            case VALUE_NUMBER_FLOAT:
                value = parser.getDoubleValue();
                result.put(value);
                break;
            // Embedded objects are dropped; all other scalar tokens are copied.
            case VALUE_EMBEDDED_OBJECT:
                break;
            case VALUE_TRUE:
            case VALUE_FALSE:
                value = parser.getBooleanValue();
                result.put(value);
                break;
            case VALUE_NULL:
                value = null;
                result.put(value);
                break;
            case VALUE_STRING:
                value = parser.getValueAsString();
                result.put(value);
                break;
            case START_ARRAY:
                value = readArray(parser);
                result.put(value);
                break;
            case START_OBJECT:
                value = readObject(parser);
                result.put(value);
                break;
        }
    }
    return result;
}

/**
 * Converts the object at the current START_OBJECT token into a JSONObject and leaves the parser on
 * its END_OBJECT, so callers can continue with the next sibling token.
 */
public final JSONObject readObject(JsonParser parser) throws Exception {
    if(parser.getCurrentToken() != JsonToken.START_OBJECT) {
        throw new Exception("Expected an object");
    }
    JSONObject result = new JSONObject();

    while(parser.nextToken() != JsonToken.END_OBJECT) {
        String fieldName = expectFieldName(parser, null);
        Object value = null;
        switch (parser.nextToken()) {
            case VALUE_NUMBER_INT:
                // getNumberValue returns Integer, Long or BigInteger depending on magnitude, and
                // runStatement binds all three.
                value = parser.getNumberValue();
                result.put(fieldName, value);
                break;
            case VALUE_NUMBER_FLOAT:
                value = parser.getDoubleValue();
                result.put(fieldName, value);
                break;
            case VALUE_EMBEDDED_OBJECT:
                break;
            case VALUE_TRUE:
            case VALUE_FALSE:
                value = parser.getBooleanValue();
                result.put(fieldName, value);
                break;
            case VALUE_NULL:
                // Putting a null value into a JSONObject removes the key, so JSON null fields come
                // out absent.
                value = null;
                result.put(fieldName, value);
                break;
            case VALUE_STRING:
                value = parser.getValueAsString();
                result.put(fieldName, value);
                break;
            case START_ARRAY:
                value = readArray(parser);
                result.put(fieldName, value);
                break;
            case START_OBJECT:
                value = readObject(parser);
                result.put(fieldName, value);
                break;
        }
    }

    return result;
}

/**
 * Returns the current field name or throws with the given message, or with a default message when
 * the message is null.
 */
public final String expectFieldName(JsonParser parser, String message) throws Exception {
    if(parser.getCurrentToken() != JsonToken.FIELD_NAME) {
        throw new Exception(message == null ? "Expected current token to be a field name" : message);
    }
    return parser.getCurrentName();
}

// Parses the numeric part that follows the upper-case type prefix of a node id
public final long parseNodeId(String nid) {
    int length = nid.length();
    int i = 0;
    for (i = 0; i < length; ++i) {
        char c = nid.charAt(i);
        if(c < 'A' || c > 'Z') {
            break;
        }
    }
    // Parses everything after the upper-case prefix, so "AB34" gives 34. An empty or non-numeric
    // remainder throws NumberFormatException.
    return Long.parseLong(nid.substring(i));
}

/**
 * Reads the files array of {nid, name, seq} objects and records each one with sync set to 1,
 * inside the sync transaction. A duplicate (nid, name) pair breaks the primary key and aborts the
 * sync.
 */
public final void readFiles(JsonParser syncLogParser) throws Exception {
    // Insert the tracking information for the file set
    JSONArray payload = readArray(syncLogParser);
    for (int i = 0; i < payload.length(); ++i) {
        JSONObject replacement = payload.getJSONObject(i);
        JSONArray argList = new JSONArray();
        argList.put(replacement.getString("nid"));
        argList.put(replacement.getString("name"));
        argList.put(replacement.getLong("seq"));
        if (!runStatement("INSERT INTO files (nid,name,sync,seq) VALUES (?,?,1,?)", argList, false)) {
            throw new Exception("Failed to insert files record");
        }
    }
}

/**
 * Closes the stream and parser of a sync and clears every sync field; close errors are ignored.
 */
public final void resetSync() {
    try {
        if(null != responseStream) {
            responseStream.close();
            responseStream = null;
        }
        if(syncParser != null && !syncParser.isClosed()) {
            syncParser.close();
            syncParser = null;
        }
    } catch(Exception x) {
       // Swallowed.
    } finally {
        // Done in finally so the flags are reset even if closing the stream throws, which keeps
        // syncInit usable afterwards.
        syncInProgress = false;
        syncTimestamp = -1;
        syncId = -1;
        configObject = null;
        seqRecord = null;
    }
}


/**
 * Closes cached statements before the database and helper, since the statements belong to that
 * database connection.
 */
public void close() {
    releaseStatements();
    db.close();
    dbHelper.close();
}

}
