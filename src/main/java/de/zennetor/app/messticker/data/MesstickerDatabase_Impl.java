/*
 * Defines how the app's SQLite database is opened, checked and emptied, and hands out the four
 * DAOs. createOpenHelper wraps a RoomOpenHelper delegate in the helper produced by the
 * configuration's factory, and the SQLite helper then calls the delegate to create, open or
 * validate the tables. onOpen keeps the open database and starts the invalidation tracker that
 * reactive reads depend on. Every DAO getter passes this database object to its DAO, so all four
 * DAOs share one connection and one transaction state.
 */
package de.zennetor.app.messticker.data;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room's database class for MesstickerDatabase, version 3: creates the four tables, checks them
 * after a migration, tracks changes to them for the Flowable reads and hands out one DAO each.
 */
@SuppressWarnings("unchecked")
public class MesstickerDatabase_Impl extends MesstickerDatabase {
  /**
   * Volatile so the unlocked null check in the getters sees a DAO published by another thread, for
   * this field and the three below.
   */
  private volatile ChannelDao _channelDao;

  private volatile EntryDao _entryDao;

  private volatile ParishDao _parishDao;

  private volatile NotificationDao _notificationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 3. The same string that createAllTables writes into
    // room_master_table is passed as both expected hashes, so RoomOpenHelper can compare it with
    // the stored value when the database is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These column definitions must agree exactly with the expectations built in
        // validateMigration, or a freshly created database would fail that check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `channel` (`id` INTEGER NOT NULL, `parishId` INTEGER NOT NULL, `name` TEXT NOT NULL, `isSelected` INTEGER NOT NULL, `color` TEXT NOT NULL, `textColor` TEXT NOT NULL, `textWeight` TEXT NOT NULL, `textStyle` TEXT NOT NULL, `created` TEXT NOT NULL, `modified` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Unlike channel and parish, calendar_entry leaves created nullable, along with start,
        // end, relevanceTimestamp and the location and participant fields.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `calendar_entry` (`id` INTEGER NOT NULL, `channelId` INTEGER NOT NULL, `type` TEXT NOT NULL, `text` TEXT NOT NULL, `start` TEXT, `end` TEXT, `relevanceTimestamp` TEXT, `location` TEXT, `locationLink` TEXT, `participants` TEXT, `deleted` INTEGER NOT NULL, `notificationDeleted` INTEGER NOT NULL, `created` TEXT, `modified` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `parish` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `mainColor` TEXT NOT NULL, `accentColor` TEXT NOT NULL, `website` TEXT NOT NULL, `contact` TEXT NOT NULL, `email` TEXT NOT NULL, `created` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`id` INTEGER NOT NULL, `entryId` INTEGER NOT NULL, `channelId` INTEGER NOT NULL, `timestamp` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6f634dcea443771d6bf2d90ccca2b563\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the same four tables that createAllTables makes; room_master_table is not dropped
        // here.
        _db.execSQL("DROP TABLE IF EXISTS `channel`");
        _db.execSQL("DROP TABLE IF EXISTS `calendar_entry`");
        _db.execSQL("DROP TABLE IF EXISTS `parish`");
        _db.execSQL("DROP TABLE IF EXISTS `notification`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so the loop is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker and the callbacks run, so they already see the open
        // database.
        mDatabase = _db;
        // Initialising the tracker here makes table changes visible to it from the first open,
        // which is what re-runs Flowable reads such as the parish details.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      /**
       * After the migrations ran, every table must have exactly the columns the entities declare.
       */
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Capacity 10 matches the ten channel columns. Each Column takes a name, a type, a
        // not-null flag and a primary-key position, where 1 marks id as the only key column and 0
        // marks a column outside the key.
        final HashMap<String, TableInfo.Column> _columnsChannel = new HashMap<String, TableInfo.Column>(10);
        _columnsChannel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsChannel.put("parishId", new TableInfo.Column("parishId", "INTEGER", true, 0));
        _columnsChannel.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsChannel.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0));
        _columnsChannel.put("color", new TableInfo.Column("color", "TEXT", true, 0));
        _columnsChannel.put("textColor", new TableInfo.Column("textColor", "TEXT", true, 0));
        _columnsChannel.put("textWeight", new TableInfo.Column("textWeight", "TEXT", true, 0));
        _columnsChannel.put("textStyle", new TableInfo.Column("textStyle", "TEXT", true, 0));
        _columnsChannel.put("created", new TableInfo.Column("created", "TEXT", true, 0));
        _columnsChannel.put("modified", new TableInfo.Column("modified", "TEXT", true, 0));
        // The expected table has no foreign keys and no indices, and it is compared with what
        // TableInfo.read finds in the database.
        final TableInfo _infoChannel = new TableInfo("channel", _columnsChannel, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingChannel = TableInfo.read(_db, "channel");
        // Any difference stops the open. For example, a migration that left color nullable would
        // give a column whose not-null flag differs, and the exception prints both table
        // descriptions.
        if (! _infoChannel.equals(_existingChannel)) {
          throw new IllegalStateException("Migration didn't properly handle channel(de.zennetor.app.messticker.data.ChannelDb).\n"
                  + " Expected:\n" + _infoChannel + "\n"
                  + " Found:\n" + _existingChannel);
        }
        final HashMap<String, TableInfo.Column> _columnsCalendarEntry = new HashMap<String, TableInfo.Column>(14);
        _columnsCalendarEntry.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCalendarEntry.put("channelId", new TableInfo.Column("channelId", "INTEGER", true, 0));
        _columnsCalendarEntry.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsCalendarEntry.put("text", new TableInfo.Column("text", "TEXT", true, 0));
        // The false flag must match the missing NOT NULL on start in createAllTables; nullable
        // fields here need the same treatment in any migration.
        _columnsCalendarEntry.put("start", new TableInfo.Column("start", "TEXT", false, 0));
        _columnsCalendarEntry.put("end", new TableInfo.Column("end", "TEXT", false, 0));
        _columnsCalendarEntry.put("relevanceTimestamp", new TableInfo.Column("relevanceTimestamp", "TEXT", false, 0));
        _columnsCalendarEntry.put("location", new TableInfo.Column("location", "TEXT", false, 0));
        _columnsCalendarEntry.put("locationLink", new TableInfo.Column("locationLink", "TEXT", false, 0));
        _columnsCalendarEntry.put("participants", new TableInfo.Column("participants", "TEXT", false, 0));
        _columnsCalendarEntry.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0));
        _columnsCalendarEntry.put("notificationDeleted", new TableInfo.Column("notificationDeleted", "INTEGER", true, 0));
        _columnsCalendarEntry.put("created", new TableInfo.Column("created", "TEXT", false, 0));
        _columnsCalendarEntry.put("modified", new TableInfo.Column("modified", "TEXT", true, 0));
        final TableInfo _infoCalendarEntry = new TableInfo("calendar_entry", _columnsCalendarEntry, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingCalendarEntry = TableInfo.read(_db, "calendar_entry");
        if (! _infoCalendarEntry.equals(_existingCalendarEntry)) {
          throw new IllegalStateException("Migration didn't properly handle calendar_entry(de.zennetor.app.messticker.data.EntryDb).\n"
                  + " Expected:\n" + _infoCalendarEntry + "\n"
                  + " Found:\n" + _existingCalendarEntry);
        }
        // The parish check uses nine columns, all of them NOT NULL, with id as the key.
        final HashMap<String, TableInfo.Column> _columnsParish = new HashMap<String, TableInfo.Column>(9);
        _columnsParish.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsParish.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsParish.put("description", new TableInfo.Column("description", "TEXT", true, 0));
        _columnsParish.put("mainColor", new TableInfo.Column("mainColor", "TEXT", true, 0));
        _columnsParish.put("accentColor", new TableInfo.Column("accentColor", "TEXT", true, 0));
        _columnsParish.put("website", new TableInfo.Column("website", "TEXT", true, 0));
        _columnsParish.put("contact", new TableInfo.Column("contact", "TEXT", true, 0));
        _columnsParish.put("email", new TableInfo.Column("email", "TEXT", true, 0));
        _columnsParish.put("created", new TableInfo.Column("created", "TEXT", true, 0));
        final TableInfo _infoParish = new TableInfo("parish", _columnsParish, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingParish = TableInfo.read(_db, "parish");
        if (! _infoParish.equals(_existingParish)) {
          throw new IllegalStateException("Migration didn't properly handle parish(de.zennetor.app.messticker.data.ParishDb).\n"
                  + " Expected:\n" + _infoParish + "\n"
                  + " Found:\n" + _existingParish);
        }
        // The notification check uses four columns, all of them NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsNotification = new HashMap<String, TableInfo.Column>(4);
        _columnsNotification.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsNotification.put("entryId", new TableInfo.Column("entryId", "INTEGER", true, 0));
        _columnsNotification.put("channelId", new TableInfo.Column("channelId", "INTEGER", true, 0));
        _columnsNotification.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0));
        final TableInfo _infoNotification = new TableInfo("notification", _columnsNotification, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingNotification = TableInfo.read(_db, "notification");
        if (! _infoNotification.equals(_existingNotification)) {
          throw new IllegalStateException("Migration didn't properly handle notification(de.zennetor.app.messticker.data.NotificationDb).\n"
                  + " Expected:\n" + _infoNotification + "\n"
                  + " Found:\n" + _existingNotification);
        }
      }
    }, "6f634dcea443771d6bf2d90ccca2b563", "6f634dcea443771d6bf2d90ccca2b563");
    // The helper gets the database name and the callback above, and the callback drives create,
    // open and validation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The actual helper comes from the factory in the configuration rather than being built here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker watches exactly these four table names; a reactive query can only observe tables
    // listed here.
    return new InvalidationTracker(this, "channel","calendar_entry","parish","notification");
  }

  @Override
  public void clearAllTables() {
    // The deletes block on disk I/O, so the call is refused on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four tables are emptied in one transaction, so a failure leaves none of them cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `channel`");
      _db.execSQL("DELETE FROM `calendar_entry`");
      _db.execSQL("DELETE FROM `parish`");
      _db.execSQL("DELETE FROM `notification`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends, so the deletions are written from the
      // write-ahead log into the main file; the returned cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: the fast path returns without a lock, and the recheck under the lock
   * ensures two racing threads still create only one ChannelDao. The other three getters follow
   * the same pattern.
   */
  @Override
  public ChannelDao getChannelDao() {
    if (_channelDao != null) {
      return _channelDao;
    } else {
      synchronized(this) {
        if(_channelDao == null) {
          _channelDao = new ChannelDao_Impl(this);
        }
        return _channelDao;
      }
    }
  }

  @Override
  public EntryDao getEntryDao() {
    if (_entryDao != null) {
      return _entryDao;
    } else {
      synchronized(this) {
        if(_entryDao == null) {
          _entryDao = new EntryDao_Impl(this);
        }
        return _entryDao;
      }
    }
  }

  @Override
  public ParishDao getParishDao() {
    if (_parishDao != null) {
      return _parishDao;
    } else {
      synchronized(this) {
        if(_parishDao == null) {
          _parishDao = new ParishDao_Impl(this);
        }
        return _parishDao;
      }
    }
  }

  @Override
  public NotificationDao getNotificationDao() {
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDao_Impl(this);
        }
        return _notificationDao;
      }
    }
  }

}
