/*
 * Robolectric tests of the SQL bridge the WebView sees as NativeNinoxSQLDBMS and of the
 * SyncDatabase handles it opens. setUp clears the static DatabaseBridge.instance, builds the
 * activity and opens database db of account acc. It also starts a local HTTP server whose /log
 * path serves the log field with the current status. tearDown stops the server, resets the bridge
 * and clears the instance again. Failures are counted as log entries under the CrashReporter tag,
 * and query results are compared as JSON text.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.storage.AppStorage;
import com.sun.net.httpserver.HttpServer;
import de.mibemex.ninox.ui.main.home.ActivityHome;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DatabaseBridgeTest {
    ActivityHome home;
    DatabaseBridge bridge;
    SyncDatabase d;
    HttpServer server;
    int status = 200;
    String log;

    @Before
    public void setUp() throws Exception {
        // The static instance outlives a single test, so clearing it here and in tearDown keeps
        // tests apart.
        DatabaseBridge.instance = null;
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        bridge = (DatabaseBridge) shadowOf(home.webView).getJavascriptInterface("NativeNinoxSQLDBMS");
        d = bridge.open("acc", "db");
        // Logs written during setup are dropped, so errors() counts only what the test itself
        // triggers.
        ShadowLog.clear();
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", x -> {
            // The handler reads log and status on each request, so a test can change them between
            // syncInit calls.
            byte[] b = log.getBytes("UTF-8");
            x.sendResponseHeaders(status, b.length);
            try (OutputStream os = x.getResponseBody()) {
                os.write(b);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        bridge.reset();
        DatabaseBridge.instance = null;
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/log";
    }

    // What the page last heard through NativeBridge.callCallback.
    String heard() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home.webView).getLastEvaluatedJavascript();
    }

    int errors() {
        return ShadowLog.getLogsForTag("CrashReporter").size();
    }

    String q(String sql) {
        return d.query(sql);
    }

    @Test
    public void openKeepsOneDatabasePerKeyUntilReleased() {
        // Opening acc/db created its file named ninox under accounts/acc/db/db/db in the data
        // directory.
        File dir = new File(AppStorage.getDataDir(home), "accounts/acc/db/db/db");
        assertTrue(new File(dir, "ninox").isFile());
        // The same key returns the same handle, while another name gets its own handle.
        assertSame(d, bridge.open("acc", "db"));
        SyncDatabase other = bridge.open("acc", "other");
        assertNotSame(d, other);
        // close shuts the handle, and reopening the same key then yields a new object.
        bridge.close(d);
        assertFalse(d.db.isOpen());
        SyncDatabase again = bridge.open("acc", "db");
        assertNotSame(d, again);
        // removing an open database's folder closes and forgets it; the one beside it stays
        bridge.remove(dir.getParent());
        // Removing the folder of an open database closes that database and forgets it, while the
        // database beside it stays open until reset closes everything and empties the map.
        assertFalse(dir.exists());
        assertFalse(again.db.isOpen());
        assertNotSame(again, bridge.open("acc", "db"));
        assertTrue(other.db.isOpen());
        bridge.reset();
        assertFalse(other.db.isOpen());
        assertTrue(bridge.databases.isEmpty());
    }

    @Test
    public void statementsBindTheirArguments() {
        assertTrue(d.exec("CREATE TABLE t (a, b, c, d)"));
        // true binds as 1, false as 0 and JSON null as NULL; the batched forms bind one inner
        // array per execution, and columns left out of an insert stay NULL.
        assertTrue(d.exec2("INSERT INTO t VALUES (?,?,?,?)", "[1.5,true,\"null\",null]"));
        assertTrue(d.exec2Batched("INSERT INTO t (a) VALUES (?)", "[[2],[3]]"));
        assertTrue(d.exec3("[{\"query\":\"INSERT INTO t (a,b) VALUES (?,?)\",\"args\":[[4,false]]}]"));
        assertTrue(d.execBatched("[\"INSERT INTO t (a) VALUES (5)\"]"));
        assertEquals("[[1.5,1,\"\",null],[2,null,null,null],[3,null,null,null],[4,0,null,null],[5,null,null,null]]",
                q("SELECT * FROM t"));
        assertEquals(0, errors());
    }

    @Test
    public void aFailingStatementReportsAndABatchRollsBack() {
        d.exec("CREATE TABLE t (a UNIQUE)");
        // Each of the five calls fails and logs once: a missing table, two arguments for one
        // placeholder, and a UNIQUE clash in each batch form. The table ends empty, so each batch
        // rolls back whole, including the rows before the clash.
        assertFalse(d.exec("INSERT INTO nosuch VALUES (1)"));
        assertFalse(d.exec2("INSERT INTO t VALUES (?)", "[1,2]"));
        assertFalse(d.exec2Batched("INSERT INTO t VALUES (?)", "[[1],[1],[2]]"));
        assertFalse(d.exec3("[{\"query\":\"INSERT INTO t VALUES (?)\",\"args\":[[3]]},"
                + "{\"query\":\"INSERT INTO t VALUES (?)\",\"args\":[[3]]}]"));
        assertFalse(d.execBatched("[\"INSERT INTO t VALUES (4)\",\"INSERT INTO t VALUES (4)\",\"INSERT INTO t VALUES (5)\"]"));
        assertEquals("[]", q("SELECT * FROM t"));
        assertEquals(5, errors());
    }

    @Test
    public void insertReturnsRowIds() {
        d.exec("CREATE TABLE t (a UNIQUE)");
        // insert returns the new rowid. insertBatched gives one entry per statement, with the text
        // "null" for the duplicate, and keeps the other rows, so 9 gets rowid 3.
        assertEquals(1, d.insert("INSERT INTO t VALUES (7)"));
        assertEquals("[2,\"null\",3]", d.insertBatched(
                "[\"INSERT INTO t VALUES (8)\",\"INSERT INTO t VALUES (8)\",\"INSERT INTO t VALUES (9)\"]"));
        assertEquals("[[7],[8],[9]]", q("SELECT a FROM t ORDER BY a"));
    }

    @Test
    public void queriesGiveColumnsTheirJsonTypes() {
        // The JSON keeps each value's stored type: integers as numbers, REAL as decimals, text
        // quoted and NULL as null; the bound true is stored in b as 1.
        d.exec("CREATE TABLE t (i INTEGER, f REAL, s TEXT, n, b INTEGER)");
        d.exec2("INSERT INTO t VALUES (?,?,?,?,?)", "[1,1.5,\"s\",null,true]");
        d.exec("INSERT INTO t VALUES (2, 2.5, 'x', NULL, 0)");
        String sel = "SELECT i, f, s, n FROM t";
        // With [true,null], b = 1 and n IS NULL match only the first row.
        String where = " WHERE b = ? AND n IS ?";
        String args = "[true,null]";
        assertEquals("[[1,1.5,\"s\",null],[2,2.5,\"x\",null]]", q(sel));
        assertEquals("[[1,1.5,\"s\",null]]", d.query2(sel + where, args));
        assertEquals("[1,1.5,\"s\",null]", d.queryOne(sel));
        assertEquals("[1,1.5,\"s\",null]", d.queryOne2(sel + where, args));
        // [false,1] fails on the first row by b and on the second by n, so queryOne2 returns Java
        // null.
        assertNull(d.queryOne2(sel + where, "[false,1]"));
        // queryScalar gathers the first column of every row into one array; queryOneScalar wraps
        // the first row's value as {"value":...} and gives {"value":null} when no row matches.
        assertEquals("[\"s\",\"x\"]", d.queryScalar("SELECT s FROM t"));
        assertEquals("[null]", d.queryScalar2("SELECT n FROM t" + where, args));
        assertEquals("{\"value\":1.5}", d.queryOneScalar("SELECT f FROM t"));
        assertEquals("{\"value\":\"s\"}", d.queryOneScalar2("SELECT s FROM t" + where, args));
        assertEquals("{\"value\":null}", d.queryOneScalar("SELECT s FROM t WHERE i = 3"));
        assertEquals("{\"value\":null}", d.queryOneScalar2("SELECT s FROM t WHERE i = ?", "[3]"));
        assertEquals(0, errors());
    }

    @Test
    public void queryNodesFollowsReverseFieldsAcrossDatabases() {
        // Database o holds table t_C, which d reaches through the dbId of the ext field.
        SyncDatabase other = bridge.open("acc", "o");
        other.exec("CREATE TABLE t_C (_id INTEGER PRIMARY KEY, f_q INTEGER)");
        other.exec("INSERT INTO t_C VALUES (9, 1)");
        d.exec("CREATE TABLE t_A (_id INTEGER PRIMARY KEY, _cu, _cd, _mu, _md, f_n, f_ok)");
        d.exec("CREATE TABLE t_B (_id INTEGER PRIMARY KEY, f_p INTEGER)");
        // A type's rows live in t_<type> with each field in an f_<field> column beside the _id,
        // _cu, _cd, _mu and _md columns.
        d.exec("INSERT INTO t_A VALUES (1, 'u', 10, 'v', 20, 'x', 1), (2, 'u', 10, 'v', 20, 3, 0)");
        d.execBatched("[\"INSERT INTO t_B VALUES (6, 1)\",\"INSERT INTO t_B VALUES (5, 1)\"]");
        d.setSchema("{\"types\":{\"A\":{\"fields\":{\"n\":{\"base\":\"string\"},"
                + "\"kids\":{\"base\":\"rev\",\"refTypeId\":\"B\",\"refFieldId\":\"p\"},"
                + "\"ok\":{\"base\":\"boolean\"},"
                + "\"ext\":{\"base\":\"rev\",\"refTypeId\":\"C\",\"refFieldId\":\"q\",\"dbId\":\"o\"}}},"
                + "\"B\":{\"fields\":{\"p\":{\"base\":\"ref\"}}}}}");
        // Node ids become type plus row id, such as A1. Reverse fields list referring ids in
        // ascending order, 5 before 6 though 6 was inserted first. Booleans turn 1/0 into
        // true/false, and a string field keeps a stored integer as the number 3.
        assertEquals("[{\"_id\":\"A1\",\"_cu\":\"u\",\"_cd\":10,\"_mu\":\"v\",\"_md\":20,\"n\":\"x\",\"kids\":[5,6],\"ok\":true,\"ext\":[9]},"
                + "{\"_id\":\"A2\",\"_cu\":\"u\",\"_cd\":10,\"_mu\":\"v\",\"_md\":20,\"n\":3,\"kids\":[],\"ok\":false,\"ext\":[]}]",
                d.queryNodes2("{\"A\":[1,2]}"));
        assertEquals(0, errors());
    }

    /**
     * Type A with one field of each base type the sync log handling converts; REST below completes
     * a log with views, reports, an update of node A3 and one file entry.
     */
    static final String SCHEMA = "{\"version\":\"1\",\"types\":{\"A\":{\"fields\":{"
            + "\"s\":{\"base\":\"string\"},\"n\":{\"base\":\"number\"},\"b\":{\"base\":\"boolean\"},"
            + "\"d\":{\"base\":\"date\"},\"t\":{\"base\":\"time\"},\"c\":{\"base\":\"choice\"},"
            + "\"m\":{\"base\":\"multi\"},\"r\":{\"base\":\"ref\"},\"a\":{\"base\":\"appointment\"},\"e\":{\"base\":\"string\"}}}}}";
    static final String REST = ",\"views\":{\"v1\":{\"n\":1}},\"reports\":{\"r1\":{\"n\":2}},"
            + "\"updates\":{\"A3\":{\"_id\":\"A3\",\"_cu\":\"u\",\"_cd\":1,\"_mu\":\"v\",\"_md\":2,\"s\":\"Hello\","
            + "\"n\":1.5,\"b\":true,\"d\":129600000,\"t\":3723000,\"c\":2,\"m\":\"5a\",\"r\":4,\"a\":\"129600000.0/3600000\",\"e\":null}},"
            + "\"files\":[{\"nid\":\"A3\",\"name\":\"f.png\",\"seq\":3}]}";

    void assertSynced() {
        // Update A3 lands in t_A as row 3, with the boolean stored as 1, the choice as the text
        // "2" and the other values as given.
        assertEquals("[[3,\"u\",1,\"v\",2,\"Hello\",1.5,1,129600000,3723000,\"2\",\"5a\",4,\"129600000.0\\/3600000\",null]]", q("SELECT * FROM t_A"));
        // The s_A full-text row holds the string lowercased, the boolean as [T], date 129600000 ms
        // (1.5 days) as 1970-01-02 and time 3723000 ms as 01:02:03. The choice becomes [A:c:2],
        // the multi value four [A:m:n] tokens, then the ref id and the appointment's date.
        assertEquals("[\"3 hello 1.5 [T] 1970-01-02 XXXX-01-02 01:02:03 [A:c:2] [A:m:1] [A:m:3] [A:m:6] [A:m:8] 4 1970-01-02\"]",
                d.queryScalar("SELECT content FROM s_A"));
        // A phrase MATCH on one multi token finds docid 3, so the tokens are indexed.
        assertEquals("[3]", d.queryScalar2("SELECT docid FROM s_A WHERE s_A MATCH ?", "[\"\\\"[A:m:8]\\\"\"]"));
        assertEquals("[[\"v1\",\"{\\\"n\\\":1}\",0]]", q("SELECT * FROM views"));
        assertEquals("[[\"r1\",\"{\\\"n\\\":2}\",0]]", q("SELECT * FROM reports"));
        assertEquals("[[\"A3\",\"f.png\",1,3]]", q("SELECT * FROM files"));
        // config stores seq as the JSON text "42".
        assertEquals("[\"\\\"42\\\"\"]", d.queryScalar("SELECT value FROM config WHERE name = 'seq'"));
    }

    @Test
    public void syncInitStoresTheLog() {
        log = "{\"seq\":42,\"config\":{\"schema\":" + SCHEMA + "}" + REST;
        // On success syncInit answers callback 7 with an empty string.
        d.syncInit(url(), 100, 7);
        assertEquals("javascript:NativeBridge.callCallback(7,[\"\"])", heard());
        assertSynced();
        assertEquals(0, errors());
    }

    @Test
    public void protectedSchemaWaitsForThePage() {
        // A version starting with PROTECTED. is not applied: callback 7 gets the schema and hash
        // text and parsing waits. A second syncInit meanwhile is refused, and resumeSyncLogParsing
        // with the plain schema finishes the sync and answers callback 7.
        log = "{\"seq\":42,\"config\":{\"schema\":{\"version\":\"PROTECTED.1\",\"schema\":\"S\",\"hash\":\"H\"}}" + REST;
        d.syncInit(url(), 100, 7);
        assertEquals("javascript:NativeBridge.callCallback(7,[\"S\",\"H\"])", heard());
        d.syncInit(url(), 100, 8);
        assertEquals("javascript:NativeBridge.callCallback(8,[\"Duplicate call to syncInit\"])", heard());
        d.resumeSyncLogParsing(SCHEMA);
        assertEquals("javascript:NativeBridge.callCallback(7,[\"\"])", heard());
        assertSynced();
    }

    @Test
    public void failedSyncReportsAndResets() {
        log = "{\"seq\":42,\"config\":{\"schema\":" + SCHEMA + "},\"updates\":{\"A3\":{\"_id\":\"A3\",\"x\":[}}}";
        d.syncInit(url(), 100, 7);
        // A malformed update makes the parse fail with a message beginning "Unexpected", and no
        // table but android_metadata is left.
        assertTrue(heard().startsWith("javascript:NativeBridge.callCallback(7,[\"Unexpected"));
        assertEquals("[]", q("SELECT name FROM sqlite_master WHERE name <> 'android_metadata'"));
        status = 500;
        d.syncInit(url(), 100, 8);
        // HTTP 500 answers "Could not sync from server.", a log without seq is refused by the
        // parser, and each of the three failures logs once.
        assertEquals("javascript:NativeBridge.callCallback(8,[\"Could not sync from server.\"])", heard());
        status = 200;
        log = "{\"config\":{}}";
        d.syncInit(url(), 100, 9);
        assertEquals("javascript:NativeBridge.callCallback(9,[\"Bad parser value, expected seq to be the field\"])", heard());
        assertEquals(3, errors());
    }
}
