package application.WomanCalendarLite.support.graphics;

import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.global.GlobalsCollectionWrapper;
import application.WomanCalendarLite.support.other.Log;
import application.WomanCalendarLite.support.parameters.StateForDay;
import application.WomanCalendarLite.support.settings.SettingsAndParameters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Turns the stored day states into one image number per day of the current cycle, for drawing on
 * the clock dial. The list stays null when the wrapper has no start day.
 */
public class AnalysisForClock {

    private ArrayList<Integer> list;

    HashMap<String,StateForDay> globalMap;
    HashMap<String,StateForDay> tempMap;
    HashMap<String,StateForDay> prognosisMap;

    Calendar startDay;

    public AnalysisForClock(GlobalsCollectionWrapper wrapper, SettingsAndParameters settingsAndParameters){

        globalMap = wrapper.getGlobalMap();
        tempMap = wrapper.getTempMap();
        prognosisMap = wrapper.generatePrognosisMap();

        int count = settingsAndParameters.getValueFromPref("LENGTHCYCLE", 28);
        buildListOfDays(wrapper, count);
    }

    /**
     * takes the wrapper and the settings from Globals
     * */
    public AnalysisForClock(){

        GlobalsCollectionWrapper wrapper = Globals.getInstance().getWrapper();

        globalMap = wrapper.getGlobalMap();
        tempMap = wrapper.getTempMap();
        prognosisMap = wrapper.generatePrognosisMap();

        int count = Globals.getInstance().getSettingsAndParameters().getValueFromPref("LENGTHCYCLE", 28);
        buildListOfDays(wrapper, count);
    }



    /**
     * builds the list of image numbers for every day of the cycle,
     * starting from the start day of the cycle
     * */
    void buildListOfDays(GlobalsCollectionWrapper wrapper, int numberOfDays){

        // Works on a copy, because generateKeys moves the calendar forward and the wrapper's start
        // day must not be shifted.
        getCopyOfCalendar(wrapper.getStartDayOfCycle());

        // With no start day, list is never built and getListOfDays returns null.
        if(startDay != null){

            // get list of keys
            ArrayList<String> keysList = generateKeys(startDay,numberOfDays,wrapper);

            list = collectionOfDays(keysList);

        }

    }


    /**
     * Returns one value per key, in key order, so index 0 is the first day of the cycle. A key
     * found in no map gives -1.
     */
    ArrayList<Integer> collectionOfDays(ArrayList<String> keysList){

        ArrayList<Integer> tempList = new ArrayList<Integer>();

        for(String key: keysList){

            StateForDay st1 = null;
            StateForDay st2 = null;
            StateForDay st3 = null;
            boolean b = globalMap.containsKey(key);
            if(b){
                st1 = globalMap.get(key);
            }

            b = tempMap.containsKey(key);
            if(b){
                st2 = tempMap.get(key);
            }

            b = prognosisMap.containsKey(key);
            if(b){
                st3 = prognosisMap.get(key);
            }
            int finalVal = createDayDependsPriority(st1,st2,st3);

            tempList.add(finalVal);
        }

        return tempList;
    }

    /**
     * priority from low to high: prognosis, global table, temporary table
     * */
    Integer createDayDependsPriority(StateForDay globalDay, StateForDay tempDay, StateForDay prognosisDay){

        int finalVal = -1;

        // prognosis value is shifted by 2 to get the image number
        if(prognosisDay != null){
            // A prognosis of 1 gives image number 3 (fertility) and 2 gives 4 (ovulation).
            finalVal = prognosisDay.getPrognosis()+2;
        }
        // menstruation value 3 is shown with image number 2
        if(globalDay != null && globalDay.getMenstruation() != -1){

            if(globalDay.getMenstruation() == 3){
                finalVal = 2;
            }
            else {
                // Global values are one higher than image numbers, as temporary ones are.
                finalVal = globalDay.getMenstruation()-1;
            }
        }
        // menstruate = 0   finalVal = -1
        // menstruate = 1   finalVal = 0
        // menstruate = 2   finalVal = 1
        if(tempDay != null && tempDay.getMenstruation() != -1){
            // Temporary values are one higher than image numbers; for example 3 gives image 2.
            finalVal = tempDay.getMenstruation()-1;
        }

        return finalVal;
    }


    /**
     * generates keys for the given number of days, starting from the given day;
     * the calendar is moved forward while generating
     * */
    ArrayList<String> generateKeys(Calendar calendar,int numberOfKeys,GlobalsCollectionWrapper wrapper){

        ArrayList<String> aList = new ArrayList<String>();

        String data = wrapper.generateString(calendar);
        aList.add(data);

        for(int i=1; i < numberOfKeys; i++){

            // DAY_OF_MONTH rolls over month and year ends, so a cycle starting on the 30th
            // continues into the next month.
            calendar.add(Calendar.DAY_OF_MONTH,1);

            data = wrapper.generateString(calendar);

            aList.add(data);
        }
        return aList;
    }

    public ArrayList<Integer> getListOfDays(){
        return list;
    }

    public void showMap(HashMap<String,StateForDay> map){
        Set<Map.Entry<String,StateForDay>> set = map.entrySet();
        for(Map.Entry<String, StateForDay> me : set) {

            Log.v("key = " + me.getKey() + " menstruation = "+ me.getValue().getMenstruation() + " prognosis = "+ me.getValue().getPrognosis());
        }



    }

    /**
     * Leaves startDay unchanged when c is null, so a null start day never clears an earlier copy.
     */
    void getCopyOfCalendar(Calendar c){

        if(c != null){
            startDay = new GregorianCalendar();
            startDay.setTime(c.getTime());
        }

    }

}
