/*
 * Stores one row per day in a single SQLite table keyed by the date column and maps rows to and
 * from DataUnit objects. The constructor opens a writable database; each operation first calls
 * openDataBase to reopen it if an earlier close() shut it, and most close it again afterwards.
 * getAllData refills the shared list field and returns that same instance, which updateAll later
 * writes back row by row. The table is created on first open and, on a version upgrade, dropped
 * and recreated, so existing rows are lost.
 */
package application.WomanCalendarLite.support.global;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import application.WomanCalendarLite.support.model.DataUnit;

import java.util.ArrayList;

public class Base extends SQLiteOpenHelper implements BaseColumns{
    /**
     * Raising this makes the helper call onUpgrade, which drops the table together with its data.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "calendar_database.db";

    public static final String TABLE_NAME = "contact_table";

    public static final String DATE = "date";
    public static final String START = "start";
    public static final String END = "end";
    public static final String TEMPERATURE = "temperature";
    public static final String SYMPTOMS = "symptoms";
    public static final String FLOW = "flow";
    public static final String WEIGHT = "weight";
    public static final String MOOD = "mood";
    public static final String SEX = "sex";
    public static final String PILL = "pill";
    public static final String MUCUS = "mucus";
    public static final String OVULATION = "ovulation";
    public static final String NOTE = "note";

    /**
     * Column order used for queries; it is static but only filled in the constructor, so it stays
     * null until a Base has been built.
     */
    public static String[] allFields;

    /**
     * Replaced by openDataBase whenever the previous handle was closed.
     */
    protected SQLiteDatabase database;
    protected ContentValues cv;
    /**
     * Shared buffer: getAllData clears and refills it, updateAll writes it back and subclasses
     * search it.
     */
    protected ArrayList<DataUnit> list;

    public Base(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        database = getWritableDatabase();
        cv = new ContentValues();
        list = new ArrayList<DataUnit>();
        allFields = new String[]{DATE, START, END, TEMPERATURE, SYMPTOMS,
                FLOW, WEIGHT, MOOD, SEX, PILL,MUCUS,OVULATION,NOTE};
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SQL_CREATES_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
        sqLiteDatabase.execSQL(SQL_DELETE_ENTRIES);
        onCreate(sqLiteDatabase);
    }

    /**
     * date is the INTEGER PRIMARY KEY, so each date can hold only one row.
     */
    private static final String SQL_CREATES_ENTRIES = "CREATE TABLE " + TABLE_NAME + " (" +
            DATE + " INTEGER PRIMARY KEY,"+
            START + " INTEGER ,"+
            END + " INTEGER ,"+
            TEMPERATURE + " REAL ,"+
            SYMPTOMS + " INTEGER ,"+
            FLOW + " INTEGER ,"+
            WEIGHT + " REAL," +
            MOOD + " INTEGER ," +
            SEX + " INTEGER ," +
            PILL + " INTEGER ," +
            MUCUS + " INTEGER ," +
            OVULATION + " INTEGER ," +
            NOTE + " TEXT" +
            ");";

    private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " +TABLE_NAME;

    /**
     * Writes every field of du as a new row. Because date is the primary key, inserting a date
     * that already exists fails and SQLiteDatabase.insert returns -1 instead of throwing, leaving
     * the old row unchanged; updateUnit handles existing dates. The database stays open
     * afterwards.
     */
    public void insertUnit(DataUnit du){
        cv.clear();
        openDataBase();
        cv.put(DATE, du.getDate());
        cv.put(START, du.getStartPeriod());
        cv.put(END, du.getEndPeriod());
        cv.put(TEMPERATURE, du.getTemperature());
        cv.put(SYMPTOMS, du.getSymptoms());
        cv.put(FLOW, du.getFlow());
        cv.put(WEIGHT, du.getWeight());
        cv.put(MOOD, du.getMood());
        cv.put(SEX, du.getSex());
        cv.put(PILL, du.getPill());
        cv.put(MUCUS, du.getMucus());
        cv.put(OVULATION, du.getOvulation());
        cv.put(NOTE, du.getNote());
        database.insert(TABLE_NAME, null, cv);
    }

    /**
     * Reads each row into a new DataUnit, looking up every column index by name, then closes the
     * cursor and the database before returning the shared list.
     */
    public ArrayList<DataUnit> getAllData(){
        list.clear();
        openDataBase();
        Cursor cursor = database.query(TABLE_NAME, allFields, null, null, null, null, null);
        while(cursor.moveToNext()){
             long date = cursor.getLong(cursor.getColumnIndex(DATE));
             int start = cursor.getInt(cursor.getColumnIndex(START));
             int end = cursor.getInt(cursor.getColumnIndex(END));
             double temperature = cursor.getDouble(cursor.getColumnIndex(TEMPERATURE));
             int symptoms = cursor.getInt(cursor.getColumnIndex(SYMPTOMS));
             int flow = cursor.getInt(cursor.getColumnIndex(FLOW));
             double weight = cursor.getDouble(cursor.getColumnIndex(WEIGHT));
             int mood = cursor.getInt(cursor.getColumnIndex(MOOD));
             int sex = cursor.getInt(cursor.getColumnIndex(SEX));
             int pill = cursor.getInt(cursor.getColumnIndex(PILL));
             int mucus = cursor.getInt(cursor.getColumnIndex(MUCUS));
             int ovulation = cursor.getInt(cursor.getColumnIndex(OVULATION));
             String note = cursor.getString(cursor.getColumnIndex(NOTE));
             DataUnit dataUnit = new DataUnit();
             dataUnit.setDate(date);
             dataUnit.setStartPeriod(start);
             dataUnit.setEndPeriod(end);
             dataUnit.setTemperature(temperature);
             dataUnit.setSymptoms(symptoms);
             dataUnit.setFlow(flow);
             dataUnit.setWeight(weight);
             dataUnit.setMood(mood);
             dataUnit.setSex(sex);
             dataUnit.setPill(pill);
             dataUnit.setMucus(mucus);
             dataUnit.setOvulation(ovulation);
             dataUnit.setNote(note);
             list.add(dataUnit);
        }
        cursor.close();
        closeVariables();

        return list;
    }

    /**
     * Deletes the row whose date equals the given value, then closes the database.
     */
    public void deleteDataUnitFromBase(long date){
        openDataBase();
        String sql = DATE+" = "+String.valueOf(date);
        database.delete(TABLE_NAME, sql, null);
        close();
    }

    /**
     * Overwrites all columns of the row whose date equals du's date; if no such row exists nothing
     * is written. Passing false for closeAfter lets a caller run several updates and close once.
     */
    public void updateUnit(DataUnit du, boolean closeAfter){
        cv.clear();
        openDataBase();
        cv.put(DATE, du.getDate());
        cv.put(START, du.getStartPeriod());
        cv.put(END, du.getEndPeriod());
        cv.put(TEMPERATURE, du.getTemperature());
        cv.put(SYMPTOMS, du.getSymptoms());
        cv.put(FLOW, du.getFlow());
        cv.put(WEIGHT, du.getWeight());
        cv.put(MOOD, du.getMood());
        cv.put(SEX, du.getSex());
        cv.put(PILL, du.getPill());
        cv.put(MUCUS, du.getMucus());
        cv.put(OVULATION, du.getOvulation());
        cv.put(NOTE, du.getNote());
        String whereClause = DATE + " = ? ";
        database.update(TABLE_NAME, cv, whereClause, new String[]{String.valueOf(du.getDate())});
        if(closeAfter)close();
    }


    /**
     * Writes back each unit currently in list, which is whatever the last getAllData left there,
     * keeping the database open between rows and closing it once at the end.
     */
    public void updateAll() {
        for(DataUnit du : list){
            updateUnit(du, false);
        }
        closeVariables();
    }

    /**
     * Removes every row but keeps the table, then closes the database.
     */
    public void deleteAll() {
        openDataBase();
        database.delete(TABLE_NAME, null, null);
        closeVariables();
    }

    /**
     * close() on the helper shuts this handle, so each operation calls this first to get a fresh
     * writable one.
     */
    void openDataBase(){
        if(!database.isOpen()){
            database = getWritableDatabase();
        }
    }

    public void closeVariables(){
        close();
    }
}
