/*
 * Reads and deletes notification rows by a list of channel ids. Both methods build their SQL at
 * call time with one placeholder per id and fill those placeholders through bindIds in list order.
 * The read returns a lazy Single whose query runs on subscription and maps each row, converting
 * the timestamp text with DateTimeConverter. The delete runs at once inside a transaction and
 * reports how many rows it removed.
 */
package de.zennetor.app.messticker.data;

import android.arch.persistence.db.SupportSQLiteProgram;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for notification rows, read and deleted by a list of channel ids bound one
 * placeholder each.
 */
@SuppressWarnings("unchecked")
public class NotificationDao_Impl implements NotificationDao {
  private final RoomDatabase __db;

  private final DateTimeConverter __dateTimeConverter = new DateTimeConverter();

  public NotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Binds the ids to positions 1 to n in list order; for example, [11, 12] binds 11 at position 1
   * and 12 at position 2. A null entry binds SQL NULL, which no IN comparison matches.
   */
  private static void bindIds(SupportSQLiteProgram _statement, List<Integer> channelIds) {
    int _argIndex = 1;
    for (Integer _item : channelIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
  }

  @Override
  public Single<List<NotificationDb>> getAllNotificationsForChannelList(List<Integer> channelIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM notification WHERE channelId IN(");
    // One placeholder is appended per id, so two ids give "?,?"; with an empty list the text ends
    // in IN() and no argument is bound.
    StringUtil.appendPlaceholders(_stringBuilder, channelIds.size());
    _stringBuilder.append(")");
    // The pooled query is sized to the list so that every placeholder has a bound slot.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), channelIds.size());
    bindIds(_statement, channelIds);
    return Single.fromCallable(new Callable<List<NotificationDb>>() {
      @Override
      public List<NotificationDb> call() throws Exception {
        // Runs only on subscription; the cursor is closed and the query returned to its pool in
        // finally, even when mapping a row throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<NotificationDb> _result = new ArrayList<NotificationDb>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new NotificationDb(
                _cursor.getInt(_cursor.getColumnIndexOrThrow("id")),
                _cursor.getInt(_cursor.getColumnIndexOrThrow("entryId")),
                _cursor.getInt(_cursor.getColumnIndexOrThrow("channelId")),
                __dateTimeConverter.toDate(_cursor.getString(_cursor.getColumnIndexOrThrow("timestamp")))));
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
  public int deleteAllNotificationsForChannelList(List<Integer> channelIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM notification WHERE channelId IN(");
    StringUtil.appendPlaceholders(_stringBuilder, channelIds.size());
    _stringBuilder.append(")");
    // A new statement is compiled on each call because the SQL text changes with the number of
    // ids, so it cannot be shared the way a fixed statement is.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    bindIds(_stmt, channelIds);
    __db.beginTransaction();
    try {
      // Returns the number of rows deleted, which is 0 when no row has a listed channel.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
