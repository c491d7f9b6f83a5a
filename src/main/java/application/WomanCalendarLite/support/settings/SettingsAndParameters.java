package application.WomanCalendarLite.support.settings;

import android.content.SharedPreferences;

import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.interfaces_and_superclasses.SuperClassForRadioButtonsList;
import application.WomanCalendarLite.support.other.Log;

/**
 * Holds the calculation mode and four day-count parameters backed by one SharedPreferences; every
 * save method commits synchronously and raises the global refresh flag.
 */
public class SettingsAndParameters {

    SharedPreferences sPref;
    private SuperClassForRadioButtonsList mode;
    private MenstruationLength menstruationLength;

    MinBound minLength;
    MaxBound maxLength;
    private CycleLength cycleLength;

    public SettingsAndParameters(SharedPreferences preferences) {
        sPref = preferences;

        mode = new SuperClassForRadioButtonsList();
        getMode();
        // Keys and defaults here must match resetAllValues, which writes the same values back: 4,
        // 18, 45 and 28 days.
        menstruationLength = new MenstruationLength(sPref, "LMENSTRUATION", 4);
        getMenstruationLength();
        minLength = new MinBound(sPref, "MIN_LENGTH", 18);
        getMinCycleLength();
        maxLength = new MaxBound(sPref, "MAX_LENGTH", 45);
        getMaxCycleLength();
        // Built after both bounds because it takes them as limits; creating it earlier would pass
        // null bounds.
        cycleLength = new CycleLength(minLength,
                maxLength,
                sPref,
                "LENGTHCYCLE",
                28);
        getCycleLength();
        // The bounds are cross-linked only after all objects exist, since each needs the other
        // already constructed.
        minLength.setMaxBoundLink(maxLength);
        maxLength.setMinBoundLink(minLength);
    }

    public Days getMaxCycleLength() {
        return maxLength;
    }

    public Days getMinCycleLength() {
        return minLength;
    }

    public Days getMenstruationLength() {
        return menstruationLength;
    }

    public Days getCycleLength() {
        return cycleLength;
    }

    /**
     *
     * @return  SuperClassForRadioButtonsList. Method returns list of values which
     *          contain mode number and also number which show select item (mode)
     */
    public SuperClassForRadioButtonsList getMode(){

        // The list is cleared and the position reloaded on every call, so the returned object
        // reflects stored preferences, not unsaved selections.
        mode.clearList();
        mode.setCheckPosition(this.getValueFromPref("CALCULATION MODE", 1));

        return mode;
    }

    /**
     *
     * @return  int. Method updates mode value and returns it
     */
    public int saveMode() {
        int checkPos;

        checkPos = mode.getCheckPosition();

        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt("CALCULATION MODE", checkPos);
        ed.commit();

        Globals.getInstance().setRefresh(true);

        return checkPos;
    }
    /**
     *
     * @return  method updates values for menstruationLength,
     *          minLength and maxLength (adjusting cycleLength) and also returns selected value
     */
    public int saveNumberValue(int selectedPos) {

        String s = null;
        int l = -1;

        // Positions 2, 3 and 4 are the only ones handled; any other position writes nothing and
        // returns -1.
        switch(selectedPos){
            case 2:
                l = menstruationLength.getLength();
                s = "LMENSTRUATION";
                break;
            case 3:
                l = minLength.getLength();
                // Raising the minimum pulls the cycle length up to it, e.g. min 30 with cycle 28
                // stores cycle 30, keeping min <= cycle.
                if(cycleLength.getLength() < l){
                    cycleLength.setLength(l);
                }
                // The cycle length is saved even when unchanged, so it is persisted before the new
                // bound.
                cycleLength.saveParameter();
                s = "MIN_LENGTH";
                break;
            case 4:
                l = maxLength.getLength();
                // Lowering the maximum pulls the cycle length down to it, e.g. max 25 with cycle
                // 28 stores cycle 25.
                if(cycleLength.getLength() > l){
                    cycleLength.setLength(l);
                }
                cycleLength.saveParameter();
                s = "MAX_LENGTH";
                break;
        }

        // A null key means an unhandled position, so nothing is stored and no refresh is
        // requested.
        if(s != null){
            SharedPreferences.Editor ed = sPref.edit();
            ed.putInt(s, l);
            ed.commit();

            Globals.getInstance().setRefresh(true);
        }

        return l;
    }

    /**
     *
     * @return  int. Method updates cycleLength value and returns it
     */
    public int saveLengthCycle(){
        int l;

        l = cycleLength.getLength();

        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt("LENGTHCYCLE", l);
        ed.commit();

        Globals.getInstance().setRefresh(true);

        return l;
    }

    /**
     *
     * @param nameRes       - String. Value from preferences to find
     * @param defaultValue  - int. Default value if it not found
     * @return              int. Method returns value from preferences
     *                      or default value if it is not found
     */
    public int getValueFromPref(String nameRes, int defaultValue){

        return sPref.getInt(nameRes, defaultValue);
    }

    /**
     * Method sets default values for all values - mode & parameters
     */
    public void resetAllValues(){

        // Defaults are written directly and no refresh flag is set here, unlike the save methods.
        mode.clearList();
        mode.setCheckPosition(1);
        mode.saveParameter(sPref);

        cycleLength.setLength(28);
        cycleLength.saveParameter();

        menstruationLength.setLength(4);
        menstruationLength.saveParameter();

        minLength.setLength(18);
        minLength.saveParameter();

        maxLength.setLength(45);
        maxLength.saveParameter();

    }

    /**
     * Method writes current values to the verbose log
     */
    public void showAllValues(){

        StringBuilder sb = new StringBuilder(" settings : \n ");
        sb.append(" mode : ").append(mode.getCheckPosition()).append("\n");
        sb.append(" cycle length: ").append(cycleLength.getLength()).append("\n");
        sb.append(" menstruation length : ").append(menstruationLength.getLength()).append("\n");
        sb.append(" minLength : ").append(minLength.getLength()).append("\n");
        sb.append(" maxLength : ").append(maxLength.getLength()).append("\n");

        Log.v(sb.toString());

    }

}
