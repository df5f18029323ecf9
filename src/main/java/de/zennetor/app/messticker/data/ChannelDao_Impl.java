/*
 * Stores, clears and reads channel rows for the DAO interface on top of one RoomDatabase. Writes
 * go through an insertion adapter and a shared delete statement, and each runs inside a database
 * transaction. Reads return a lazy Single: the SQL text and arguments are bound when the method is
 * called, but the query only runs when the Single is subscribed. Both reads convert cursor rows
 * through readChannel, and the same DateTimeConverter turns timestamps into text on the way in and
 * back into DateTime on the way out.
 */
package de.zennetor.app.messticker.data;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

/**
 * Data access for channel rows: one insert adapter that replaces rows by id, one shared delete
 * statement, and one-shot reads that map every column back into a ChannelDb.
 */
@SuppressWarnings("unchecked")
public class ChannelDao_Impl implements ChannelDao {
  private final RoomDatabase __db;

  /**
   * Built once per DAO and reused for every insert; its SQL and its bind method must keep the same
   * ten column positions.
   */
  private final EntityInsertionAdapter __insertionAdapterOfChannelDb;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Turns DateTime into the text stored in the created and modified columns, and turns that text
   * back into a DateTime when rows are read.
   */
  private final DateTimeConverter __dateTimeConverter = new DateTimeConverter();

  public ChannelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChannelDb = new EntityInsertionAdapter<ChannelDb>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes storing a channel whose id already exists overwrite that row instead of
        // failing on the primary key.
        return "INSERT OR REPLACE INTO `channel`(`id`,`parishId`,`name`,`isSelected`,`color`,`textColor`,`textWeight`,`textStyle`,`created`,`modified`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelDb value) {
        // Bind positions are 1-based and follow the column list in createQuery, so id is 1 and
        // modified is 10.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getParishId());
        bindStringOrNull(stmt, 3, value.getName());
        // The boolean is stored as 1 or 0, and readChannel turns any non-zero value back into
        // true.
        stmt.bindLong(4, value.isSelected() ? 1 : 0);
        bindStringOrNull(stmt, 5, value.getColor());
        bindStringOrNull(stmt, 6, value.getTextColor());
        bindStringOrNull(stmt, 7, value.getTextWeight());
        bindStringOrNull(stmt, 8, value.getTextStyle());
        bindStringOrNull(stmt, 9, __dateTimeConverter.toString(value.getCreated()));
        bindStringOrNull(stmt, 10, __dateTimeConverter.toString(value.getModified()));
      }
    };
    // A SharedSQLiteStatement compiles its SQL once and lends the same statement out through
    // acquire and release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM channel";
        return _query;
      }
    };
  }

  /**
   * Android's bindString rejects null, so a null value is bound as SQL NULL instead.
   */
  private static void bindStringOrNull(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void storeChannelsForParish(List<ChannelDb> channels) {
    // The whole list goes in as one transaction; if an insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row of the batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChannelDb.insert(channels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in finally, so it returns to
    // the shared slot even when the delete throws.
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
  public Single<ChannelDb> getChannelById(int id) {
    final String _sql = "SELECT * FROM channel WHERE id = ?";
    // Takes a pooled query object sized for one argument; call() hands it back to the pool after
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    // Nothing touches the database until subscription, so the caller's subscribeOn decides which
    // thread the query runs on.
    return Single.fromCallable(new Callable<ChannelDb>() {
      @Override
      public ChannelDb call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final ChannelDb _result;
          // Only the first row is read; id is the table's primary key, so at most one row can
          // match.
          if (_cursor.moveToFirst()) {
            _result = readChannel(_cursor);
          } else {
            _result = null;
          }
          // A Single cannot emit null, so a missing id becomes an EmptyResultSetException error
          // that names the SQL.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    });
  }

  @Override
  public Single<List<ChannelDb>> getAllChannelsForParish(int parishId) {
    final String _sql = "SELECT * FROM channel WHERE parishId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, parishId);
    return Single.fromCallable(new Callable<List<ChannelDb>>() {
      @Override
      public List<ChannelDb> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // The list is sized from the cursor's row count; no matching rows gives an empty list
          // rather than an error.
          final List<ChannelDb> _result = new ArrayList<ChannelDb>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readChannel(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    });
  }

  /**
   * Columns are looked up by name, so the column order returned by SELECT * does not matter, but a
   * missing column throws.
   */
  private ChannelDb readChannel(Cursor _cursor) {
    final DateTime _tmpCreated = __dateTimeConverter.toDate(_cursor.getString(_cursor.getColumnIndexOrThrow("created")));
    final DateTime _tmpModified = __dateTimeConverter.toDate(_cursor.getString(_cursor.getColumnIndexOrThrow("modified")));
    return new ChannelDb(
        _cursor.getInt(_cursor.getColumnIndexOrThrow("id")),
        _cursor.getInt(_cursor.getColumnIndexOrThrow("parishId")),
        _cursor.getString(_cursor.getColumnIndexOrThrow("name")),
        _cursor.getInt(_cursor.getColumnIndexOrThrow("isSelected")) != 0,
        _cursor.getString(_cursor.getColumnIndexOrThrow("color")),
        _cursor.getString(_cursor.getColumnIndexOrThrow("textColor")),
        _cursor.getString(_cursor.getColumnIndexOrThrow("textWeight")),
        _cursor.getString(_cursor.getColumnIndexOrThrow("textStyle")),
        _tmpCreated,
        _tmpModified);
  }
}
