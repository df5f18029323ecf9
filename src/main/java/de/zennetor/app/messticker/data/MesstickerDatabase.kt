/*
 * Room database at schema version 3 for channels, calendar entries, parishes and notifications,
 * using the DateTime and entry-type converters. getInstance builds a single shared instance on the
 * application context, and that instance hands out the four DAOs. Upgrades from version 1 or 2 run
 * the listed migrations in order and keep existing data. Any other version change drops and
 * recreates the tables.
 */
package de.zennetor.app.messticker.data

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters
import android.arch.persistence.room.migration.Migration
import android.content.Context
import de.zennetor.app.messticker.utils.AndroidPreferences

@Database(entities = [ChannelDb::class, EntryDb::class, ParishDb::class, NotificationDb::class], version = 3, exportSchema = false)
@TypeConverters(DateTimeConverter::class, EntryTypeConverter::class)
abstract class MesstickerDatabase : RoomDatabase() {

    abstract fun getChannelDao(): ChannelDao
    abstract fun getEntryDao(): EntryDao
    abstract fun getParishDao(): ParishDao
    abstract fun getNotificationDao(): NotificationDao

    companion object {
        private val DB_NAME = "messtickerDatabase.db"

        private lateinit var prefs: AndroidPreferences
        @Volatile private var instance: MesstickerDatabase? = null

        /**
         * Synchronized together with the Volatile field means only the first call builds the
         * database. Every later call returns that same object.
         */
        @Synchronized
        internal fun getInstance(context: Context): MesstickerDatabase? {
            prefs = AndroidPreferences(context.applicationContext)
            if (instance == null) {
                instance = create(context)
            }
            return instance
        }

        /**
         * Room first looks for a chain of the added migrations from the installed version to 3. If
         * no such chain exists, fallbackToDestructiveMigration wipes all tables instead of
         * throwing.
         */
        private fun create(context: Context): MesstickerDatabase =
                Room.databaseBuilder(context.applicationContext, MesstickerDatabase::class.java, DB_NAME)
                        .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                        .fallbackToDestructiveMigration()
                        .build()

        /**
         * Creates the notification table. Its columns must match the NotificationDb entity
         * exactly, because Room checks the migrated schema against the entities when the database
         * opens.
         */
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE `notification` (`id` INTEGER NOT NULL, `entryId` INTEGER NOT NULL, `channelId` INTEGER NOT NULL, `timestamp` TEXT NOT NULL, PRIMARY KEY(`id`))")

            }
        }

        /**
         * DEFAULT 0 is needed because the new columns are NOT NULL; it marks existing rows as not
         * deleted. An upgrade from version 1 runs MIGRATION_1_2 first and then this one.
         */
        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE `calendar_entry` ADD COLUMN `deleted` INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE `calendar_entry` ADD COLUMN `notificationDeleted` INTEGER NOT NULL DEFAULT 0")
            }
        }
    }
}
