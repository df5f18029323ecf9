/*
 * Stores calendar entries in the SQLite table calendar_entry through Room and reads them back as
 * EntryDb objects. Writes go through a shared insert-or-replace adapter and a shared delete
 * statement, each wrapped in a database transaction. Reads build parameterised SELECTs over a list
 * of channel ids and a date window, bind the values, and map each cursor row to a new EntryDb. One
 * Flowable query re-runs whenever the table changes, while the Single queries run once and release
 * their statement afterwards. Dates and the entry type pass through the two converter fields both
 * when binding and when reading.
 */
package de.zennetor.app.messticker.data;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

@SuppressWarnings("unchecked")
public class EntryDao_Impl implements EntryDao {
  /**
   * Database that owns the connection, the transactions and the table invalidation that the
   * Flowable query observes.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter built once in the constructor and reused by storeEntriesForChannel for every
   * batch.
   */
  private final EntityInsertionAdapter __insertionAdapterOfEntryDb;

  /**
   * DELETE statement reused across calls to deleteAll; it must be acquired before use and released
   * afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Turns EntryDb.Type into the stored text of the type column and back, on both the write and the
   * read path.
   */
  private final EntryTypeConverter __entryTypeConverter = new EntryTypeConverter();

  /**
   * Turns DateTime into the stored text of start, end, relevanceTimestamp, created and modified,
   * and back; the same instance also formats the query bounds.
   */
  private final DateTimeConverter __dateTimeConverter = new DateTimeConverter();

  /**
   * Sets up the reusable insert and delete statements against the given database; the query
   * methods build their statements per call instead.
   */
  public EntryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEntryDb = new EntityInsertionAdapter<EntryDb>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes SQLite delete any existing row that collides on a primary key or unique
        // constraint and insert the new one, so storing an entry again overwrites it rather than
        // failing.
        return "INSERT OR REPLACE INTO `calendar_entry`(`id`,`channelId`,`type`,`text`,`start`,`end`,`relevanceTimestamp`,`location`,`locationLink`,`participants`,`deleted`,`notificationDeleted`,`created`,`modified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntryDb value) {
        // Placeholder positions follow the column list in createQuery, from 1 (id) to 14
        // (modified); reordering either side without the other writes values into the wrong
        // columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getChannelId());
        // A null converter result is bound as SQL NULL, because bindString does not take a null
        // value.
        final String _tmp;
        _tmp = __entryTypeConverter.toString(value.getType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // Nullable text columns each get the same choice between NULL and the string itself.
        if (value.getText() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getText());
        }
        // The three date columns are stored as the converter's strings, which the range queries
        // below compare against bound strings of the same form.
        final String _tmp_1;
        _tmp_1 = __dateTimeConverter.toString(value.getStart());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __dateTimeConverter.toString(value.getEnd());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __dateTimeConverter.toString(value.getRelevanceTimestamp());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_3);
        }
        if (value.getLocation() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLocation());
        }
        if (value.getLocationLink() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLocationLink());
        }
        if (value.getParticipants() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getParticipants());
        }
        // Booleans are stored as 1 or 0; the readers treat any non-zero value as true.
        final int _tmp_4;
        _tmp_4 = value.getDeleted() ? 1 : 0;
        stmt.bindLong(11, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.getNotificationDeleted() ? 1 : 0;
        stmt.bindLong(12, _tmp_5);
        final String _tmp_6;
        _tmp_6 = __dateTimeConverter.toString(value.getCreated());
        if (_tmp_6 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_6);
        }
        final String _tmp_7;
        _tmp_7 = __dateTimeConverter.toString(value.getModified());
        if (_tmp_7 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_7);
        }
      }
    };
    // Deletes every row of calendar_entry with no filter, whatever the channel.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM calendar_entry";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list in one transaction, so either all entries are written or, if any insert
   * throws, none are.
   */
  @Override
  public void storeEntriesForChannel(List<EntryDb> entry) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfEntryDb.insert(entry);
      // Marks the transaction for commit only after every insert has succeeded; if an exception
      // skips this line, endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure alike, so the transaction is always closed and the database
      // is not left inside an open transaction.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction starts and released only after it ends, in
    // the finally block, so it returns for reuse even when the delete throws.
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

  /**
   * Returns a Flowable of entries for the given channels that fall in a window: appointments that
   * start at or after today and end at or before nextWeek, and text entries whose
   * relevanceTimestamp is after today. The list is sorted by start and emitted again after each
   * change to calendar_entry.
   */
  @Override
  public Flowable<List<EntryDb>> getAllEntriesForAllChannels(List<Integer> channelIds,
      DateTime today, DateTime nextWeek) {
    // The SQL is assembled per call because the number of channel id placeholders depends on the
    // list size.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM calendar_entry WHERE channelId in (");
    final int _inputSize = channelIds.size();
    // Adds one comma-separated placeholder per channel id; with an empty list the IN clause has no
    // placeholders, and SQLite treats an empty IN list as matching nothing, so no rows are
    // returned.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND ((start >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND end <= ");
    _stringBuilder.append("?");
    // The type literals match only rows whose stored type text equals them, so they have to agree
    // with what the type converter writes.
    _stringBuilder.append(" AND type = 'APPOINTMENT') OR (relevanceTimestamp > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND type = 'TEXT'))");
    // The closing parenthesis in front of ORDER is enough to separate the tokens, so the missing
    // space still gives valid SQL.
    _stringBuilder.append("ORDER BY start");
    final String _sql = _stringBuilder.toString();
    // Channel ids come first, then the three date bounds; for channelIds [3, 7] this makes 5
    // arguments, at positions 1 and 2 for the ids, 3 for today, 4 for nextWeek and 5 for today
    // again.
    final int _argCount = 0 + _inputSize + 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A null id is bound as NULL, which never equals any channelId in an IN test, so it adds no
    // matches.
    for (Integer _item : channelIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Date positions are computed from the list size rather than taken from the loop counter, so
    // they land right after the last channel id.
    _argIndex = 1 + _inputSize;
    final String _tmp;
    // The date comparisons run on the converter's strings, not on DateTime values, so the window
    // is correct only as far as that string form sorts like the dates it encodes.
    _tmp = __dateTimeConverter.toString(today);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2 + _inputSize;
    final String _tmp_1;
    _tmp_1 = __dateTimeConverter.toString(nextWeek);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    // today is bound a second time as the strict lower bound for text entries, while for
    // appointments it is an inclusive lower bound on start.
    _argIndex = 3 + _inputSize;
    final String _tmp_2;
    _tmp_2 = __dateTimeConverter.toString(today);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_2);
    }
    // RxRoom re-runs the callable whenever calendar_entry is invalidated, and every run reuses the
    // same bound statement, so the statement cannot be released after one run.
    return RxRoom.createFlowable(__db, new String[]{"calendar_entry"}, new Callable<List<EntryDb>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<EntryDb> call() throws Exception {
        // Each run opens a fresh cursor and closes it in the finally block, while the statement
        // stays bound for later runs.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up once per run by name, and each lookup throws if the
          // column is missing from the result, so SELECT * has to keep returning every mapped
          // column.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
          final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
          final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
          final int _cursorIndexOfRelevanceTimestamp = _cursor.getColumnIndexOrThrow("relevanceTimestamp");
          final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
          final int _cursorIndexOfLocationLink = _cursor.getColumnIndexOrThrow("locationLink");
          final int _cursorIndexOfParticipants = _cursor.getColumnIndexOrThrow("participants");
          final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
          final int _cursorIndexOfNotificationDeleted = _cursor.getColumnIndexOrThrow("notificationDeleted");
          final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
          final int _cursorIndexOfModified = _cursor.getColumnIndexOrThrow("modified");
          // The row count sizes the list up front; an empty cursor gives an empty list, not an
          // error, for this Flowable.
          final List<EntryDb> _result = new ArrayList<EntryDb>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EntryDb _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpChannelId;
            _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
            final EntryDb.Type _tmpType;
            final String _tmp;
            // The type text goes through the same converter that wrote it, so a stored value the
            // converter does not recognise is handled however toType handles it.
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = __entryTypeConverter.toType(_tmp);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final DateTime _tmpStart;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfStart);
            _tmpStart = __dateTimeConverter.toDate(_tmp_1);
            final DateTime _tmpEnd;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfEnd);
            _tmpEnd = __dateTimeConverter.toDate(_tmp_2);
            final DateTime _tmpRelevanceTimestamp;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfRelevanceTimestamp);
            _tmpRelevanceTimestamp = __dateTimeConverter.toDate(_tmp_3);
            final String _tmpLocation;
            _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            final String _tmpLocationLink;
            _tmpLocationLink = _cursor.getString(_cursorIndexOfLocationLink);
            final String _tmpParticipants;
            _tmpParticipants = _cursor.getString(_cursorIndexOfParticipants);
            final boolean _tmpDeleted;
            final int _tmp_4;
            // The stored integer becomes a boolean through != 0, so 1 and any other non-zero value
            // read as true.
            _tmp_4 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_4 != 0;
            final boolean _tmpNotificationDeleted;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfNotificationDeleted);
            _tmpNotificationDeleted = _tmp_5 != 0;
            final DateTime _tmpCreated;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfCreated);
            _tmpCreated = __dateTimeConverter.toDate(_tmp_6);
            final DateTime _tmpModified;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfModified);
            _tmpModified = __dateTimeConverter.toDate(_tmp_7);
            // Constructor arguments follow the column order id through modified; EntryDb's
            // constructor defines this order, and swapping two values of the same type would go
            // unnoticed at compile time.
            _item = new EntryDb(_tmpId,_tmpChannelId,_tmpType,_tmpText,_tmpStart,_tmpEnd,_tmpRelevanceTimestamp,_tmpLocation,_tmpLocationLink,_tmpParticipants,_tmpDeleted,_tmpNotificationDeleted,_tmpCreated,_tmpModified);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Runs once and returns the entries in the same channel and date window as
   * getAllEntriesForAllChannels, limited further to rows whose deleted column is 1 and sorted by
   * start.
   */
  @Override
  public Single<List<EntryDb>> getAllDeletedEntries(List<Integer> channelIds, DateTime today,
      DateTime nextWeek) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM calendar_entry WHERE channelId in (");
    final int _inputSize = channelIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // An extra pair of parentheses groups the whole OR so that the deleted filter added after it
    // applies to both the appointment branch and the text branch.
    _stringBuilder.append(") AND (((start >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND end <= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND type = 'APPOINTMENT') OR (relevanceTimestamp > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND type = 'TEXT'))) AND deleted = 1");
    _stringBuilder.append(" ORDER BY start");
    final String _sql = _stringBuilder.toString();
    // Same argument layout as the Flowable query: channel ids, then today, nextWeek and today at
    // the three positions after them.
    final int _argCount = 0 + _inputSize + 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : channelIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    _argIndex = 1 + _inputSize;
    final String _tmp;
    _tmp = __dateTimeConverter.toString(today);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2 + _inputSize;
    final String _tmp_1;
    _tmp_1 = __dateTimeConverter.toString(nextWeek);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    _argIndex = 3 + _inputSize;
    final String _tmp_2;
    _tmp_2 = __dateTimeConverter.toString(today);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_2);
    }
    // fromCallable defers the query until subscription, so the database is read on whatever
    // scheduler the subscriber chooses, and a thrown exception reaches the subscriber as an error.
    return Single.fromCallable(new Callable<List<EntryDb>>() {
      @Override
      public List<EntryDb> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
          final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
          final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
          final int _cursorIndexOfRelevanceTimestamp = _cursor.getColumnIndexOrThrow("relevanceTimestamp");
          final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
          final int _cursorIndexOfLocationLink = _cursor.getColumnIndexOrThrow("locationLink");
          final int _cursorIndexOfParticipants = _cursor.getColumnIndexOrThrow("participants");
          final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
          final int _cursorIndexOfNotificationDeleted = _cursor.getColumnIndexOrThrow("notificationDeleted");
          final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
          final int _cursorIndexOfModified = _cursor.getColumnIndexOrThrow("modified");
          // With no matching rows this returns an empty list, which the Single emits as a normal
          // value.
          final List<EntryDb> _result = new ArrayList<EntryDb>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EntryDb _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpChannelId;
            _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
            final EntryDb.Type _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = __entryTypeConverter.toType(_tmp);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final DateTime _tmpStart;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfStart);
            _tmpStart = __dateTimeConverter.toDate(_tmp_1);
            final DateTime _tmpEnd;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfEnd);
            _tmpEnd = __dateTimeConverter.toDate(_tmp_2);
            final DateTime _tmpRelevanceTimestamp;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfRelevanceTimestamp);
            _tmpRelevanceTimestamp = __dateTimeConverter.toDate(_tmp_3);
            final String _tmpLocation;
            _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            final String _tmpLocationLink;
            _tmpLocationLink = _cursor.getString(_cursorIndexOfLocationLink);
            final String _tmpParticipants;
            _tmpParticipants = _cursor.getString(_cursorIndexOfParticipants);
            final boolean _tmpDeleted;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_4 != 0;
            final boolean _tmpNotificationDeleted;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfNotificationDeleted);
            _tmpNotificationDeleted = _tmp_5 != 0;
            final DateTime _tmpCreated;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfCreated);
            _tmpCreated = __dateTimeConverter.toDate(_tmp_6);
            final DateTime _tmpModified;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfModified);
            _tmpModified = __dateTimeConverter.toDate(_tmp_7);
            _item = new EntryDb(_tmpId,_tmpChannelId,_tmpType,_tmpText,_tmpStart,_tmpEnd,_tmpRelevanceTimestamp,_tmpLocation,_tmpLocationLink,_tmpParticipants,_tmpDeleted,_tmpNotificationDeleted,_tmpCreated,_tmpModified);
            _result.add(_item);
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Both the cursor and the statement are released after the single run, because a Single
          // has no later re-query that would need the binding.
          _cursor.close();
          _statement.release();
        }
      }
    });
  }

  /**
   * Runs once and returns entries in the same channel and date window whose notificationDeleted
   * column is 1, sorted by start, mapped and cleaned up in the same way as getAllDeletedEntries.
   */
  @Override
  public Single<List<EntryDb>> getAllAlreadyNotifiedTextMessages(List<Integer> channelIds,
      DateTime today, DateTime nextWeek) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM calendar_entry WHERE channelId in (");
    final int _inputSize = channelIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND (((start >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND end <= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND type = 'APPOINTMENT') OR (relevanceTimestamp > ");
    _stringBuilder.append("?");
    // Only this filter differs from getAllDeletedEntries; the outer parentheses again make it
    // apply to both entry types.
    _stringBuilder.append(" AND type = 'TEXT'))) AND notificationDeleted = 1");
    _stringBuilder.append(" ORDER BY start");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize + 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : channelIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    _argIndex = 1 + _inputSize;
    final String _tmp;
    _tmp = __dateTimeConverter.toString(today);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2 + _inputSize;
    final String _tmp_1;
    _tmp_1 = __dateTimeConverter.toString(nextWeek);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    _argIndex = 3 + _inputSize;
    final String _tmp_2;
    _tmp_2 = __dateTimeConverter.toString(today);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_2);
    }
    // The mapping below matches the other queries column for column, so a change to the table's
    // columns has to be made in every copy.
    return Single.fromCallable(new Callable<List<EntryDb>>() {
      @Override
      public List<EntryDb> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
          final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
          final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
          final int _cursorIndexOfRelevanceTimestamp = _cursor.getColumnIndexOrThrow("relevanceTimestamp");
          final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
          final int _cursorIndexOfLocationLink = _cursor.getColumnIndexOrThrow("locationLink");
          final int _cursorIndexOfParticipants = _cursor.getColumnIndexOrThrow("participants");
          final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
          final int _cursorIndexOfNotificationDeleted = _cursor.getColumnIndexOrThrow("notificationDeleted");
          final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
          final int _cursorIndexOfModified = _cursor.getColumnIndexOrThrow("modified");
          final List<EntryDb> _result = new ArrayList<EntryDb>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EntryDb _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpChannelId;
            _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
            final EntryDb.Type _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = __entryTypeConverter.toType(_tmp);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final DateTime _tmpStart;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfStart);
            _tmpStart = __dateTimeConverter.toDate(_tmp_1);
            final DateTime _tmpEnd;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfEnd);
            _tmpEnd = __dateTimeConverter.toDate(_tmp_2);
            final DateTime _tmpRelevanceTimestamp;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfRelevanceTimestamp);
            _tmpRelevanceTimestamp = __dateTimeConverter.toDate(_tmp_3);
            final String _tmpLocation;
            _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            final String _tmpLocationLink;
            _tmpLocationLink = _cursor.getString(_cursorIndexOfLocationLink);
            final String _tmpParticipants;
            _tmpParticipants = _cursor.getString(_cursorIndexOfParticipants);
            final boolean _tmpDeleted;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_4 != 0;
            final boolean _tmpNotificationDeleted;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfNotificationDeleted);
            _tmpNotificationDeleted = _tmp_5 != 0;
            final DateTime _tmpCreated;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfCreated);
            _tmpCreated = __dateTimeConverter.toDate(_tmp_6);
            final DateTime _tmpModified;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfModified);
            _tmpModified = __dateTimeConverter.toDate(_tmp_7);
            _item = new EntryDb(_tmpId,_tmpChannelId,_tmpType,_tmpText,_tmpStart,_tmpEnd,_tmpRelevanceTimestamp,_tmpLocation,_tmpLocationLink,_tmpParticipants,_tmpDeleted,_tmpNotificationDeleted,_tmpCreated,_tmpModified);
            _result.add(_item);
          }
          if(_result == null) {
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

  /**
   * Looks up one entry by its id and emits it once, or fails the Single when no row has that id.
   */
  @Override
  public Single<EntryDb> getEntryById(int entryId) {
    final String _sql = "SELECT * from calendar_entry WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is the only argument, so it always takes position 1.
    _statement.bindLong(_argIndex, entryId);
    return Single.fromCallable(new Callable<EntryDb>() {
      @Override
      public EntryDb call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
          final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
          final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
          final int _cursorIndexOfRelevanceTimestamp = _cursor.getColumnIndexOrThrow("relevanceTimestamp");
          final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
          final int _cursorIndexOfLocationLink = _cursor.getColumnIndexOrThrow("locationLink");
          final int _cursorIndexOfParticipants = _cursor.getColumnIndexOrThrow("participants");
          final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
          final int _cursorIndexOfNotificationDeleted = _cursor.getColumnIndexOrThrow("notificationDeleted");
          final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
          final int _cursorIndexOfModified = _cursor.getColumnIndexOrThrow("modified");
          final EntryDb _result;
          // Only the first row is read; if more than one row shared the id, the others would be
          // ignored.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpChannelId;
            _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
            final EntryDb.Type _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = __entryTypeConverter.toType(_tmp);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final DateTime _tmpStart;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfStart);
            _tmpStart = __dateTimeConverter.toDate(_tmp_1);
            final DateTime _tmpEnd;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfEnd);
            _tmpEnd = __dateTimeConverter.toDate(_tmp_2);
            final DateTime _tmpRelevanceTimestamp;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfRelevanceTimestamp);
            _tmpRelevanceTimestamp = __dateTimeConverter.toDate(_tmp_3);
            final String _tmpLocation;
            _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            final String _tmpLocationLink;
            _tmpLocationLink = _cursor.getString(_cursorIndexOfLocationLink);
            final String _tmpParticipants;
            _tmpParticipants = _cursor.getString(_cursorIndexOfParticipants);
            final boolean _tmpDeleted;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_4 != 0;
            final boolean _tmpNotificationDeleted;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfNotificationDeleted);
            _tmpNotificationDeleted = _tmp_5 != 0;
            final DateTime _tmpCreated;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfCreated);
            _tmpCreated = __dateTimeConverter.toDate(_tmp_6);
            final DateTime _tmpModified;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfModified);
            _tmpModified = __dateTimeConverter.toDate(_tmp_7);
            _result = new EntryDb(_tmpId,_tmpChannelId,_tmpType,_tmpText,_tmpStart,_tmpEnd,_tmpRelevanceTimestamp,_tmpLocation,_tmpLocationLink,_tmpParticipants,_tmpDeleted,_tmpNotificationDeleted,_tmpCreated,_tmpModified);
          } else {
            // A null result here means the cursor had no rows and leads to the exception below.
            _result = null;
          }
          // An empty result surfaces as an EmptyResultSetException delivered through the Single's
          // error path, with the SQL text in the message, instead of a null value that a Single
          // could not emit.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement is released in the finally block on both the success path and the error
          // path.
          _statement.release();
        }
      }
    });
  }
}
