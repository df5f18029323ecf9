/*
 * Stores, deletes and watches parish rows. storeParish and deleteAll run the insertion adapter or
 * the shared delete statement inside a transaction. getParishDetails binds the id once and gives
 * RxRoom a callable that it runs again whenever the invalidation tracker reports a change to the
 * parish table. Every parish read and write goes through the same DateTimeConverter for the
 * created column.
 */
package de.zennetor.app.messticker.data;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import io.reactivex.Flowable;

import java.util.concurrent.Callable;

/**
 * Data access for parish rows. The details read is a Flowable that runs again after every change
 * to the parish table; with no matching row it emits nothing.
 */
@SuppressWarnings("unchecked")
public class ParishDao_Impl implements ParishDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfParishDb;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final DateTimeConverter __dateTimeConverter = new DateTimeConverter();

  public ParishDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfParishDb = new EntityInsertionAdapter<ParishDb>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes storing a parish whose id already exists overwrite that row.
        return "INSERT OR REPLACE INTO `parish`(`id`,`name`,`description`,`mainColor`,`accentColor`,`website`,`contact`,`email`,`created`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ParishDb value) {
        stmt.bindLong(1, value.getId());
        // The array order must follow columns 2 to 9 of the insert; index _i binds at _i + 2
        // because id occupies position 1, so name goes to 2 and created goes to 9.
        final String[] _texts = {value.getName(), value.getDescription(), value.getMainColor(), value.getAccentColor(),
            value.getWebsite(), value.getContact(), value.getEmail(), __dateTimeConverter.toString(value.getCreated())};
        for (int _i = 0; _i < _texts.length; _i++) {
          if (_texts[_i] == null) {
            stmt.bindNull(_i + 2);
          } else {
            stmt.bindString(_i + 2, _texts[_i]);
          }
        }
      }
    };
    // Compiled once and lent out through acquire and release on each deleteAll.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM parish";
        return _query;
      }
    };
  }

  @Override
  public Flowable<ParishDb> getParishDetails(int parishId) {
    final String _sql = "SELECT * FROM parish WHERE id = ?";
    // The query is bound once and reused for every re-run of the Flowable, so it cannot be
    // released after a single call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, parishId);
    return RxRoom.createFlowable(__db, new String[]{"parish"}, new Callable<ParishDb>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public ParishDb call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          if (!_cursor.moveToFirst()) {
            // Returning null, rather than throwing, leaves the Flowable subscribed, so a later
            // insert of this id can still be emitted.
            return null;
          }
          return new ParishDb(
              _cursor.getInt(_cursor.getColumnIndexOrThrow("id")),
              _cursor.getString(_cursor.getColumnIndexOrThrow("name")),
              _cursor.getString(_cursor.getColumnIndexOrThrow("description")),
              _cursor.getString(_cursor.getColumnIndexOrThrow("mainColor")),
              _cursor.getString(_cursor.getColumnIndexOrThrow("accentColor")),
              _cursor.getString(_cursor.getColumnIndexOrThrow("website")),
              _cursor.getString(_cursor.getColumnIndexOrThrow("contact")),
              _cursor.getString(_cursor.getColumnIndexOrThrow("email")),
              __dateTimeConverter.toDate(_cursor.getString(_cursor.getColumnIndexOrThrow("created"))));
        } finally {
          // Only the cursor is closed after each run; the query stays bound for the next run.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public void deleteAll() {
    // The statement is acquired outside the transaction and released in finally, even when the
    // delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void storeParish(ParishDb parish) {
    // A single row is inserted in its own transaction, which rolls back if the insert throws.
    __db.beginTransaction();
    try {
      __insertionAdapterOfParishDb.insert(parish);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
