/*
 * Builds the Room database behind AppDatabase. createOpenHelper wires a RoomOpenHelper whose
 * delegate creates the history table and Room's master table, stores the identity hash
 * 'history-1', and on open hands the database to the invalidation tracker. Schema validation
 * always passes, and the expected and legacy hashes are both 'history-1'. historyDao lazily makes
 * a single DayDao_Impl that every caller shares.
 */
package application.womancalendarlite.android.dao.repository.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

/** What Room's annotation processor generates for AppDatabase (room-runtime 2.2.5), written by hand. */
public final class AppDatabase_Impl extends AppDatabase {
  private volatile DayDao _dayDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The columns follow Day's properties. The list and map properties (moods, pills,
        // symptoms) are stored as TEXT, the booleans as INTEGER, and id is the autoincrementing
        // primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `history` (`date` INTEGER NOT NULL, `note` TEXT NOT NULL, `noteSet` INTEGER NOT NULL, `height` REAL NOT NULL, `heightOldState` INTEGER NOT NULL, `isSetHeight` INTEGER NOT NULL, `weight` REAL NOT NULL, `weightOldState` INTEGER NOT NULL, `isSetWeight` INTEGER NOT NULL, `temperature` REAL NOT NULL, `temperatureOldState` INTEGER NOT NULL, `isSetTemperature` INTEGER NOT NULL, `sex` INTEGER NOT NULL, `menstruation` INTEGER NOT NULL, `ovulation` INTEGER NOT NULL, `mucus` INTEGER NOT NULL, `moods` TEXT NOT NULL, `pills` TEXT NOT NULL, `symptoms` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash that RoomOpenHelper compares with the hashes passed
        // below, so the two must change together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'history-1')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `history`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Accepts any existing schema without checking its columns.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "history-1", "history-1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker watches only the history table, with no shadow tables or views.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "history");
  }

  @Override
  public void clearAllTables() {
    // Must be called off the main thread. It deletes the rows but keeps the table.
    super.assertNotMainThread();
    getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `history`");
  }

  @Override
  public DayDao historyDao() {
    // Double-checked locking on the volatile field: once the DAO is set, the fast path returns
    // without taking the lock. The lock ensures only one DayDao_Impl is ever created.
    if (_dayDao != null) {
      return _dayDao;
    }
    synchronized (this) {
      if (_dayDao == null) {
        _dayDao = new DayDao_Impl(this);
      }
      return _dayDao;
    }
  }
}
