/*
 * Implements DayDao over Room for the history table, mapping each Day to one row of twenty columns
 * and back. The constructor prepares three reusable statements: an insert adapter, a delete-by-id
 * adapter and a shared statement that empties the table. Each write method runs its statement in
 * its own transaction and rolls back if it throws. Booleans are stored as 1 or 0. The moods, pills
 * and symptoms collections pass through the single EntityConverter as strings in both directions,
 * so text written by bind must stay readable by the stringTo methods used in getAll.
 */
package application.womancalendarlite.android.dao.repository.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import application.womancalendarlite.android.dao.converters.EntityConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class DayDao_Impl implements DayDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Day> __insertionAdapterOfDay;

  private final EntityDeletionOrUpdateAdapter<Day> __deletionAdapterOfDay;

  private final SharedSQLiteStatement __preparedStmtOfClearHistory;

  /**
   * One converter instance serves both the insert binding and the row reading, so listToString and
   * mapToString pair with stringToList and stringToMap on the same object.
   */
  private final EntityConverter __entityConverter = new EntityConverter();

  public DayDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDay = new EntityInsertionAdapter<Day>(__db) {
      @Override
      public String createQuery() {
        // Placeholders follow the column order and bind numbers them from 1. nullif turns an id of
        // 0 into NULL, so a Day whose id was never set is inserted without an explicit id, while
        // any other id is written as given. With OR ABORT, a constraint failure throws instead of
        // replacing the row.
        return "INSERT OR ABORT INTO `history` (`date`,`note`,`noteSet`,`height`,`heightOldState`,`isSetHeight`,`weight`,`weightOldState`,`isSetWeight`,`temperature`,`temperatureOldState`,`isSetTemperature`,`sex`,`menstruation`,`ovulation`,`mucus`,`moods`,`pills`,`symptoms`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Day value) {
        // Indexes here must match the column list above: date is 1 and id is 20, the last
        // placeholder.
        stmt.bindLong(1, value.getDate());
        // A null note is written as SQL NULL, and getAll turns it back into null.
        if (value.getNote() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNote());
        }
        final int _tmp;
        // Each boolean becomes 1 or 0, and getAll treats any non-zero value as true, so a stored 1
        // reads back as true and 0 as false.
        _tmp = value.getNoteSet() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindDouble(4, value.getHeight());
        final int _tmp_1;
        _tmp_1 = value.getHeightOldState() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSetHeight() ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        stmt.bindDouble(7, value.getWeight());
        final int _tmp_3;
        _tmp_3 = value.getWeightOldState() ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isSetWeight() ? 1 : 0;
        stmt.bindLong(9, _tmp_4);
        stmt.bindDouble(10, value.getTemperature());
        final int _tmp_5;
        _tmp_5 = value.getTemperatureOldState() ? 1 : 0;
        stmt.bindLong(11, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isSetTemperature() ? 1 : 0;
        stmt.bindLong(12, _tmp_6);
        stmt.bindLong(13, value.getSex());
        stmt.bindLong(14, value.getMenstruation());
        stmt.bindLong(15, value.getOvulation());
        stmt.bindLong(16, value.getMucus());
        // A null string from the converter is written as NULL. getAll then hands null to
        // stringToList, so the converter decides what an empty column reads back as.
        final String _tmp_7 = __entityConverter.listToString(value.getMoods());
        if (_tmp_7 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_7);
        }
        final String _tmp_8 = __entityConverter.listToString(value.getPills());
        if (_tmp_8 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_8);
        }
        final String _tmp_9 = __entityConverter.mapToString(value.getSymptoms());
        if (_tmp_9 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_9);
        }
        // The id goes last and the query wraps it in nullif, so 0 here means no id.
        stmt.bindLong(20, value.getId());
      }
    };
    this.__deletionAdapterOfDay = new EntityDeletionOrUpdateAdapter<Day>(__db) {
      @Override
      public String createQuery() {
        // Only the id is used to find the row and the other fields of the Day are ignored. An id
        // with no matching row deletes nothing.
        return "DELETE FROM `history` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Day value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfClearHistory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM history ";
        return _query;
      }
    };
  }

  @Override
  public void insertList(List<Day> list) {
    // The whole list shares one transaction. If any row fails, endTransaction runs without
    // setTransactionSuccessful and every row of this call is rolled back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDay.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Day day) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and runs the delete inside the transaction begun above.
      __deletionAdapterOfDay.handle(day);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearHistory() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally block, so it
    // returns to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearHistory.acquire();
    __db.beginTransaction();
    try {
      // The query has no WHERE clause, so every row of history is removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearHistory.release(_stmt);
    }
  }

  @Override
  public List<Day> getAll() {
    final String _sql = "SELECT * FROM history";
    // Zero arguments, since the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once before the loop. getColumnIndexOrThrow throws if the
      // table lacks a column, so a renamed column fails here rather than yielding wrong data.
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfNoteSet = CursorUtil.getColumnIndexOrThrow(_cursor, "noteSet");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfHeightOldState = CursorUtil.getColumnIndexOrThrow(_cursor, "heightOldState");
      final int _cursorIndexOfIsSetHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "isSetHeight");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfWeightOldState = CursorUtil.getColumnIndexOrThrow(_cursor, "weightOldState");
      final int _cursorIndexOfIsSetWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "isSetWeight");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfTemperatureOldState = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureOldState");
      final int _cursorIndexOfIsSetTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "isSetTemperature");
      final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
      final int _cursorIndexOfMenstruation = CursorUtil.getColumnIndexOrThrow(_cursor, "menstruation");
      final int _cursorIndexOfOvulation = CursorUtil.getColumnIndexOrThrow(_cursor, "ovulation");
      final int _cursorIndexOfMucus = CursorUtil.getColumnIndexOrThrow(_cursor, "mucus");
      final int _cursorIndexOfMoods = CursorUtil.getColumnIndexOrThrow(_cursor, "moods");
      final int _cursorIndexOfPills = CursorUtil.getColumnIndexOrThrow(_cursor, "pills");
      final int _cursorIndexOfSymptoms = CursorUtil.getColumnIndexOrThrow(_cursor, "symptoms");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Sized to the row count so the list need not grow; an empty table gives an empty list,
      // never null.
      final List<Day> _result = new ArrayList<Day>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Day _item;
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        final boolean _tmpNoteSet;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNoteSet);
        // Any non-zero value reads as true, matching the 1/0 written by bind.
        _tmpNoteSet = _tmp != 0;
        final double _tmpHeight;
        _tmpHeight = _cursor.getDouble(_cursorIndexOfHeight);
        final boolean _tmpHeightOldState;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHeightOldState);
        _tmpHeightOldState = _tmp_1 != 0;
        final boolean _tmpIsSetHeight;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSetHeight);
        _tmpIsSetHeight = _tmp_2 != 0;
        final double _tmpWeight;
        _tmpWeight = _cursor.getDouble(_cursorIndexOfWeight);
        final boolean _tmpWeightOldState;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfWeightOldState);
        _tmpWeightOldState = _tmp_3 != 0;
        final boolean _tmpIsSetWeight;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsSetWeight);
        _tmpIsSetWeight = _tmp_4 != 0;
        final double _tmpTemperature;
        _tmpTemperature = _cursor.getDouble(_cursorIndexOfTemperature);
        final boolean _tmpTemperatureOldState;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfTemperatureOldState);
        _tmpTemperatureOldState = _tmp_5 != 0;
        final boolean _tmpIsSetTemperature;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsSetTemperature);
        _tmpIsSetTemperature = _tmp_6 != 0;
        final int _tmpSex;
        _tmpSex = _cursor.getInt(_cursorIndexOfSex);
        final int _tmpMenstruation;
        _tmpMenstruation = _cursor.getInt(_cursorIndexOfMenstruation);
        final int _tmpOvulation;
        _tmpOvulation = _cursor.getInt(_cursorIndexOfOvulation);
        final int _tmpMucus;
        _tmpMucus = _cursor.getInt(_cursorIndexOfMucus);
        final List<Integer> _tmpMoods;
        final String _tmp_7;
        // A NULL column reaches the converter as null, the same value for which bind writes NULL.
        if (_cursor.isNull(_cursorIndexOfMoods)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfMoods);
        }
        _tmpMoods = __entityConverter.stringToList(_tmp_7);
        final List<Integer> _tmpPills;
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfPills)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfPills);
        }
        _tmpPills = __entityConverter.stringToList(_tmp_8);
        final Map<Integer, Float> _tmpSymptoms;
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfSymptoms)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfSymptoms);
        }
        _tmpSymptoms = __entityConverter.stringToMap(_tmp_9);
        // The constructor takes every column except id, so the id is set separately after the
        // object is built.
        _item = new Day(_tmpDate,_tmpNote,_tmpNoteSet,_tmpHeight,_tmpHeightOldState,_tmpIsSetHeight,_tmpWeight,_tmpWeightOldState,_tmpIsSetWeight,_tmpTemperature,_tmpTemperatureOldState,_tmpIsSetTemperature,_tmpSex,_tmpMenstruation,_tmpOvulation,_tmpMucus,_tmpMoods,_tmpPills,_tmpSymptoms);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query are released even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because the converter is created directly as a field rather than
   * supplied from outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
