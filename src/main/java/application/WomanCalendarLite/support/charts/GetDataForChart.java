/*
 * Builds per-day chart series for one month from the shared day maps. setData stores the month and
 * year, then collects each entry of the global map whose key starts with the year-and-month prefix
 * and merges in matching entries of the temporary map, whose values take over. getWeight, getIndex
 * and getTemperature each turn that selection into a day-sorted series with values rounded to one
 * decimal and record its minimum and maximum, which the min/max getters then return. setData must
 * run before any series call, because the prefix held in the builder is also used to cut the day
 * number off each key.
 */
package application.WomanCalendarLite.support.charts;

import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.other.Log;
import application.WomanCalendarLite.support.parameters.StateForDay;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class GetDataForChart {

    /**
     * Holds the year-and-month key prefix built by getSelectedMap; getDateFromDay measures its
     * length, so it must keep that prefix between calls.
     */
    StringBuilder sb;
    int year = 0;
    int month = 0;
    /**
     * Entries for the chosen month only, rebuilt on every setData call.
     */
    HashMap<String, StateForDay> selectedMap;
    /**
     * References to the wrapper's maps captured once at construction, so later edits to those maps
     * are seen but a map replaced in the wrapper is not.
     */
    HashMap<String, StateForDay> globalMap;
    HashMap<String, StateForDay> tempMap;

    /**
     * Bounds of the latest series; each series method resets its pair to minimum 1000 and maximum
     * 0, so with no data the minimum stays 1000 and the maximum 0.
     */
    double maxWeight;
    double minWeight;
    double maxIndex;
    double minIndex;
    double minTemperature;
    double maxTemperature;

    public GetDataForChart(){
        selectedMap = new HashMap<String, StateForDay>();
        globalMap = Globals.getInstance().getWrapper().getGlobalMap();
        tempMap = Globals.getInstance().getWrapper().getTempMap();
        sb = new StringBuilder();
    }

    public void setData(int month, int year){
        this.month = month;
        this.year = year;
        getSelectedMap();
    }

    /**
     * The prefix is the year followed by the month padded to two digits, e.g. month 3 gives "03";
     * both maps are then filtered by it.
     */
    void getSelectedMap(){
        selectedMap.clear();
        sb.delete(0, sb.length());
        String mStr = String.valueOf(month);
        if(mStr.length() == 1)
            mStr = "0"+mStr;
        sb.append(String.valueOf(year)).append(mStr);

        for(Map.Entry<String, StateForDay> entry : globalMap.entrySet()){
            if(entry.getKey().startsWith(sb.toString())){
                selectedMap.put(entry.getKey(), entry.getValue());
            }
        }

        // Temporary entries are applied after global ones, so for a key present in both the merged
        // day from combineTwoDays replaces the global entry in the selection; keys only in the
        // temporary map are added as they are.
        for(Map.Entry<String, StateForDay> entry : tempMap.entrySet()){
            if(entry.getKey().startsWith(sb.toString())){
                if(selectedMap.containsKey(entry.getKey())){
                    StateForDay sfdByKey = entry.getValue();
                    StateForDay sfdFromList = selectedMap.get(entry.getKey());
                    selectedMap.put(entry.getKey(), combineTwoDays(sfdFromList, sfdByKey));
                }else{
                    selectedMap.put(entry.getKey(), entry.getValue());
                }
            }
        }

    }

    /**
     * Returns a new object carrying day2's temperature, weight, height and their set flags; day1's
     * values are written first and then replaced, so none of them remain. Neither input is
     * changed.
     */
    StateForDay combineTwoDays(StateForDay day1, StateForDay day2){
        StateForDay dayNew = new StateForDay();
        dayNew.setTemperature(day1.getTemperature());
        dayNew.setWeight(day1.getWeight());
        dayNew.setHeight(day1.getHeight());

        dayNew.setTemperature(day2.getTemperature());
        dayNew.setWeight(day2.getWeight());
        dayNew.setHeight(day2.getHeight());
        dayNew.setSetTemperature(day2.isSetTemperature());
        dayNew.setSetWeight(day2.isSetWeight());
        dayNew.setSetHeight(day2.isSetHeight());
        return dayNew;
    }

    /**
     * month goes straight into Calendar.set, so it is read in Calendar's numbering, where 0 is the
     * first month.
     */
    public int getCountOfDaysInMonth(){
        Calendar c = Calendar.getInstance();
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Only days flagged as having a weight and whose rounded weight is above zero are kept.
     * Rounding multiplies by ten, rounds and divides back: 57.46 gives 575 / 10 = 57.5.
     */
    public SortedMap<Integer, Double> getWeight(){
        minWeight = 1000;
        maxWeight = 0;
        SortedMap<Integer, Double> list = new TreeMap<Integer, Double>();
        for(Map.Entry<String, StateForDay> entry : selectedMap.entrySet()){
            try {
                if(entry.getValue().isSetWeight()){
                    Integer day = getDateFromDay(entry.getKey());
                    Double value = entry.getValue().getWeight();
                    value = (double)Math.round(value*10)/10;
                    if(value > 0){
                        list.put(day, value);
                        if(value > maxWeight)
                            maxWeight = value;
                        if(value < minWeight)
                            minWeight = value;
                    }
                }
            }catch (Exception e){
                // A failure on one entry is printed and that day is skipped; the rest of the
                // series is still built.
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Computes body mass index as weight over height in metres squared, height being taken in
     * centimetres: weight 60 and height 170 give 60 / 2.89 = 20.76, rounded to 20.8. Days lacking
     * either flag or with a non-positive value are left out.
     */
    public SortedMap<Integer, Double> getIndex(){
        minIndex = 1000;
        maxIndex = 0;
        SortedMap<Integer, Double> list = new TreeMap<Integer, Double>();
        for(Map.Entry<String, StateForDay> entry : selectedMap.entrySet()){
            try {
                Integer day = getDateFromDay(entry.getKey());
                StateForDay sfd = entry.getValue();
                if(entry.getValue().isSetWeight() && entry.getValue().isSetHeight() &&
                        sfd.getHeight() > 0 && sfd.getWeight() > 0){
                    Double index =  sfd.getWeight()/((sfd.getHeight()*sfd.getHeight())/10000.0);
                    index = (double)Math.round(index*10)/10;
                    list.put(day, index);

                    if(index > maxIndex)
                        maxIndex = index;
                    if(index < minIndex)
                        minIndex = index;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return list;
    }

    public SortedMap<Integer, Double> getTemperature(){
        minTemperature = 1000;
        maxTemperature = 0;
        SortedMap<Integer, Double> list = new TreeMap<Integer, Double>();
        for(Map.Entry<String, StateForDay> entry : selectedMap.entrySet()){
            try {
                Integer day = getDateFromDay(entry.getKey());
                Double value = entry.getValue().getTemperature();
                // The raw value is read before the flag check but used only when the flag is on;
                // non-positive rounded values are dropped as in getWeight.
                if(entry.getValue().isSetTemperature()){
                    value = (double)Math.round(value*10)/10;
                    if(value > 0){
                        list.put(day, value);
                        if(value > maxTemperature)
                            maxTemperature = value;
                        if(value < minTemperature)
                            minTemperature = value;
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Cuts the prefix length off the key and parses the rest as the day number; with a
     * six-character prefix, a key ending in "5" yields 5. If parsing fails it logs and returns -1,
     * which the series methods then use as the day.
     */
    int getDateFromDay(String dayStr){
        int day = -1;
        try{
            String parse = dayStr.substring(sb.toString().length());
            day = Integer.valueOf(parse);
        }catch (Exception e) {
            Log.v("parse Exception !!!");
        }
        return day;
    }

    /**
     * Each min/max getter returns what the latest call of its series method left, or the start
     * values 1000 and 0 if that call found nothing.
     */
    public double getMaxWeight() {
        return maxWeight;
    }

    public double getMaxIndex() {
        return maxIndex;
    }

    public double getMaxTemperature() {
        return maxTemperature;
    }

    public double getMinWeight() {
        return minWeight;
    }

    public double getMinIndex() {
        return minIndex;
    }

    public double getMinTemperature() {
        return minTemperature;
    }
}
