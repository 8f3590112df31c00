// Stand-in for the maker's booking database library, which can't be had: a plain SQLite store of
// bookings, routes, addresses and credit cards. Every value goes in as a ? parameter.
package digital.dispatch.mbsqldatabasev2;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    interface RowReader<T> {
        T read(Cursor c);
    }

    public DatabaseHandler(Context context) {
        super(context, "mbooker.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE booking (_id INTEGER PRIMARY KEY AUTOINCREMENT, tr_id INTEGER, status INTEGER,"
                + " route_link INTEGER, car TEXT, pickup_time TEXT, is_unknown INTEGER, paid_amount TEXT,"
                + " already_paid INTEGER, completion_time TEXT)");
        db.execSQL("CREATE TABLE route (_id INTEGER PRIMARY KEY AUTOINCREMENT, pickup_link INTEGER, dropoff_link INTEGER)");
        db.execSQL("CREATE TABLE address (_id INTEGER PRIMARY KEY AUTOINCREMENT, street_number TEXT, street_name TEXT, city TEXT)");
        db.execSQL("CREATE TABLE credit_card (_id INTEGER PRIMARY KEY AUTOINCREMENT, card_number TEXT, holder TEXT, expiry TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    <T> List<T> query(String sql, RowReader<T> reader, Object... args) {
        String[] params = new String[args.length];
        for (int i = 0; i < args.length; i++)
            params[i] = String.valueOf(args[i]);
        List<T> rows = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, params)) {
            while (c.moveToNext())
                rows.add(reader.read(c));
        }
        return rows;
    }

    <T> T first(String sql, RowReader<T> reader, Object... args) {
        List<T> rows = query(sql, reader, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    void exec(String sql, Object... args) {
        getWritableDatabase().execSQL(sql, args);
    }

    int insert(String sql, Object... args) {
        try (SQLiteStatement statement = getWritableDatabase().compileStatement(sql)) {
            for (int i = 0; i < args.length; i++)
                DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
            return (int) statement.executeInsert();
        }
    }
}
