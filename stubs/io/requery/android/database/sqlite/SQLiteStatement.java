// Stand-in for requery's SQLiteStatement: a compiled statement, handed on to android.database.sqlite.SQLiteStatement.
package io.requery.android.database.sqlite;

import android.database.DatabaseUtils;

/**
 * Only part of requery's statement API is kept: there is no executeInsert, executeUpdateDelete or
 * simpleQueryForString, unlike requery's SQLiteStatement.
 */
public class SQLiteStatement {

    public android.database.sqlite.SQLiteStatement statement;

    public SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindObject(int index, Object value) {
        DatabaseUtils.bindObjectToProgram(statement, index, value);
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    public void execute() {
        statement.execute();
    }

    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    public void releaseReference() {
        statement.releaseReference();
    }

    public void close() {
        statement.close();
    }
}
