/*
 * Holds the in-memory day data in two maps keyed by a date string and builds the cycle prognosis
 * from it. setDay creates or fills the day object in the global map and puts that same object into
 * the temporary map, which thus records the days set since this wrapper was built; getDay copies a
 * stored day back into the given parameters and image adapter. generatePrognosisMap runs an
 * Analysis over the global map and keeps it, and the cycle-start and menstruation-count getters
 * read that kept Analysis, returning null or 0 until a prognosis has been generated.
 */
package application.WomanCalendarLite.support.global;

import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.adapters.ImageAdapter;
import application.WomanCalendarLite.support.calculation.Analysis;
import application.WomanCalendarLite.support.calculation.CalculationPrognosisCycle;
import application.WomanCalendarLite.support.other.Log;
import application.WomanCalendarLite.support.parameters.AllParameters;
import application.WomanCalendarLite.support.parameters.StateForDay;
import application.WomanCalendarLite.support.settings.SettingsAndParameters;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;

public class GlobalsCollectionWrapper implements Serializable{

    private HashMap<String, StateForDay> globalMap = new HashMap<String, StateForDay>();
    private HashMap<String, StateForDay> tempMap = new HashMap<String, StateForDay>();

    StringBuilder sb = new StringBuilder();
    Analysis analysis;

    /**
     * Builds the key as year, then Calendar's zero-based month padded to two digits, then the
     * unpadded day; for month field 2 and day 5 the tail is "025". A null calendar means the
     * current date. The builder is shared between calls, so only the returned string keeps the
     * result.
     */
    public String generateString(Calendar calendarDate){

        if(calendarDate == null)
            calendarDate = Calendar.getInstance();
        int day = calendarDate.get(Calendar.DAY_OF_MONTH);
        int month = calendarDate.get(Calendar.MONTH);
        int year = calendarDate.get(Calendar.YEAR);

        sb.delete(0, sb.length());
        sb.append(year);
        if(month<10)
            sb.append("0");
        sb.append(month);
        sb.append(day);
        return sb.toString();
    }

    /**
     * When no day is stored under the key, the parameters are cleared so values from an earlier
     * load do not remain in them.
     */
    public void getDay(Calendar calDate, AllParameters allParam, ImageAdapter imgadapter){
        String strDay = generateString(calDate);
        if(globalMap.containsKey(strDay)){
            StateForDay stateForDay = globalMap.get(strDay);
            stateForDay.allParametersInit(allParam);
            stateForDay.imageAdapterInit(imgadapter);
        }else{
            allParam.clearAllParameters();
        }
    }

    /**
     * Both maps end up holding the same StateForDay instance, so later changes made through either
     * map show in the other.
     */
    public void setDay(Calendar calDate, AllParameters allParam){
        String strDay = generateString(calDate);
        StateForDay stateForDay;
        if(globalMap.containsKey(strDay)){
            stateForDay = globalMap.get(strDay);
        }else{
            stateForDay = new StateForDay();
            globalMap.put(strDay, stateForDay);
        }

        if(allParam != null)
            Log.v("allParameters (note) =  "+ allParam.getNote().getNote());

        if(allParam != null)
            stateForDay.dayInit(allParam);
        if(stateForDay != null)
            tempMap.put(strDay, stateForDay);
    }

    public HashMap<String, StateForDay> getGlobalMap() {
        return globalMap;
    }

    public void setGlobalMap(HashMap<String, StateForDay> globalMap) {
        this.globalMap = globalMap;
    }

    public HashMap<String, StateForDay> getTempMap() {
        return tempMap;
    }

    /**
     * Settings fall back to cycle length 28, menstruation length 4 and length bounds 18 and 45
     * when not stored. The Analysis is kept in a field for the getters below.
     */
    public HashMap<String, StateForDay> generatePrognosisMap(){
        SettingsAndParameters s = Globals.getInstance().getSettingsAndParameters();
        int mode = s.getMode().getCheckPosition();

        int length = s.getValueFromPref("LENGTHCYCLE", 28);
        int menstrLength = s.getValueFromPref("LMENSTRUATION", 4);

        int minLength = s.getValueFromPref("MIN_LENGTH", 18);
        int maxLength = s.getValueFromPref("MAX_LENGTH", 45);

        analysis = new Analysis(globalMap, minLength, maxLength);
        CalculationPrognosisCycle cc = new CalculationPrognosisCycle(analysis, mode, length, menstrLength);
        HashMap<String, StateForDay> mapPrognosis = cc.getMap();
        return mapPrognosis;
    }

    public Calendar getStartDayOfCycle(){
        if(analysis == null){
            System.out.println(" -------------- > analysis is NULL");
            return null;
        }

        System.out.println(" -------------- > analysis is NOT NULL");
        return analysis.getStartLastCycle();

    }

    public int getCountOfMenstruationDaysLastCycle(){
        if(analysis == null)
            return 0;
        return analysis.getCountOfMenstruationsDays();
    }


}
