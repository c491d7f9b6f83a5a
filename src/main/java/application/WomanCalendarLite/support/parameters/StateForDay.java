/*
 * Serializable snapshot of everything recorded for one day. dayInit pulls the current values from
 * AllParameters. allParametersInit and imageAdapterInit hand this snapshot back to AllParameters
 * and the ImageAdapter through their initDay methods. The collection and note getters and setters
 * copy data in and out, so outside code never holds the internal containers. checkParameters and
 * checkParametersForTrim report whether any value is recorded; -1, an empty collection or a
 * cleared flag all count as absent.
 */
package application.WomanCalendarLite.support.parameters;

import application.WomanCalendarLite.support.adapters.ImageAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.TreeMap;

public class StateForDay implements Serializable{

    private double height;
    private boolean heightOldState;
    private boolean isSetHeight;
    private double temperature = 0;
    private boolean isSetTemperature;
    private boolean temperatureOldState;
    private double weight = 0;
    private boolean isSetWeight;
    private boolean weightOldState;
    /**
     * Choice fields use -1 for "not chosen". Any other value is a position in the matching option
     * array.
     */
    private int menstruation = -1;

    private int sex = -1;
    int ovulation = -1;
    private int mucus = -1;
    ArrayList<Integer> moods= new ArrayList<Integer>();
    ArrayList<Integer> pills= new ArrayList<Integer>();
    private TreeMap<Integer, Float> symptoms = new TreeMap<Integer, Float>();
    private StringBuilder note = new StringBuilder();

    boolean noteSet;

    /**
     * Transient: prognosis is not serialized; readObject sets it back to -1.
     */
    private transient int prognosis = -1;

    /**
     * Without this reset, a transient int would come back as 0 after deserialization.
     * checkParametersForTrim would then count 0 as a set prognosis.
     */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        prognosis = -1;
    }

    public StateForDay(){super();}

    /**
     * Copies only the note and its flag; every other field keeps its default. A null argument
     * gives a fully default object.
     */
    public StateForDay(StateForDay sfd) {
        if (sfd != null) {
            setNote(sfd.getNote());
            setNoteSet(sfd.isNoteSet());
        }
    }

    /**
     * Copies every field, including the transient prognosis. It has no null check, so sfd must be
     * non-null. The forTrim flag is not read.
     */
    public StateForDay(StateForDay sfd, boolean forTrim) {
        setNote(sfd.getNote());
        setNoteSet(sfd.isNoteSet());

        setHeight(sfd.getHeight());
        setSetHeight(sfd.isSetHeight());
        setHeightOldState(sfd.getHeightOldState());

        setWeight(sfd.getWeight());
        setWeightOldState(sfd.getWeightOldState());
        setSetWeight(sfd.isSetWeight());

        setTemperature(sfd.getTemperature());
        setTemperatureOldState(sfd.getTemperatureOldState());
        setSetTemperature(sfd.isSetTemperature());

        setSex(sfd.getSex());

        setMenstruation(sfd.getMenstruation());

        setOvulation(sfd.getOvulation());

        setMucus(sfd.getMucus());

        setMoods(sfd.getMoods());

        setPills(sfd.getPills());

        setSymptoms(sfd.getSymptoms());

        setPrognosis(sfd.getPrognosis());
    }


    public int getMenstruation() {
        return menstruation;
    }

    public void setMenstruation(int menstruation) {
        this.menstruation = menstruation;
    }

    public boolean isSetTemperature() {
        return isSetTemperature;
    }

    public void setSetTemperature(boolean isSetTemperature) {
        this.isSetTemperature = isSetTemperature;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double s_temperature) {
        this.temperature = s_temperature;
    }

    public boolean getTemperatureOldState() {
        return temperatureOldState;
    }

    public void setTemperatureOldState(boolean s_temperatureOldState) {
        this.temperatureOldState = s_temperatureOldState;
    }

    public boolean isSetWeight() {
        return isSetWeight;
    }

    public void setSetWeight(boolean isSetWeight) {
        this.isSetWeight = isSetWeight;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double s_weight) {
        this.weight = s_weight;
    }

    public boolean getWeightOldState() {
        return weightOldState;
    }

    public void setWeightOldState(boolean s_weightOldState) {
        this.weightOldState = s_weightOldState;
    }

    public boolean isSetHeight() {
        // Reading the flag has a side effect. A height of 0 or below clears isSetHeight for good,
        // so a flag of true with a height of 0 returns false and stays false afterwards.
        if(this.height <= 0){this.isSetHeight = false;}
        return isSetHeight;
    }

    public void setSetHeight(boolean isSetHeight) {
        this.isSetHeight = isSetHeight;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double s_height) {
        this.height = s_height;
    }

    public boolean getHeightOldState() {
        return heightOldState;
    }

    public void setHeightOldState(boolean s_heightOldState) {
        this.heightOldState = s_heightOldState;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getOvulation() {
        return ovulation;
    }

    public void setOvulation(int ovulation) {
        this.ovulation = ovulation;
    }

    public int getMucus() {
        return mucus;
    }

    public void setMucus(int sMucus) {
        this.mucus = sMucus;
    }

    public ArrayList<Integer> getMoods() {
        // Returns a copy, so callers cannot change the stored moods. setMoods likewise clears and
        // refills the list instead of keeping the argument.
        return new ArrayList<Integer>(moods);
    }

    public void setMoods(ArrayList<Integer> s_moods) {
        this.moods.clear();
        this.moods.addAll(s_moods);
    }

    public ArrayList<Integer> getPills() {
        return new ArrayList<Integer>(pills);
    }

    public void setPills(ArrayList<Integer> s_pills) {
        this.pills.clear();
        this.pills.addAll(s_pills);
    }

    public TreeMap<Integer, Float> getSymptoms() {
        return new TreeMap<Integer, Float>(symptoms);
    }

    public void setSymptoms(TreeMap<Integer, Float> s_symptoms) {
        this.symptoms.clear();
        this.symptoms.putAll(s_symptoms);
    }

    public StringBuilder getNote() {
        // The note is copied on the way out and appended on the way in (setNote), so the stored
        // builder is never shared with a Note object.
        return new StringBuilder(note);
    }

    public void setNote(StringBuilder s_note) {
        this.note.delete(0, note.length());
        this.note.append(s_note);
    }

    public boolean isNoteSet() {
        return noteSet;
    }

    public void setNoteSet(boolean s_noteSet) {
        this.noteSet = s_noteSet;
    }

    public void dayInit(AllParameters allParameters){

        setMenstruation(allParameters.getMenstruation().getCheckPosition());

        // Temperature, weight and height values are only overwritten when set. Otherwise only the
        // flag is cleared and the previous number stays in the field.
        if(allParameters.getTemperature().isSetTemperature){
            setSetTemperature(true);
            setTemperatureOldState(allParameters.getTemperature().oldState);
            setTemperature(allParameters.getTemperature().getTemperatureInCels());
        }else{
            setSetTemperature(false);
        }

        if(allParameters.getWeight().isSetWeight){
            setSetWeight(true);
            setWeightOldState(allParameters.getWeight().oldState);
            setWeight(allParameters.getWeight().getWeightInKilo());
        }else{
            setSetWeight(false);
        }
        if(allParameters.getHeight().isSetHeight){
            setSetHeight(true);
            setHeightOldState(allParameters.getHeight().oldState);
            setHeight(allParameters.getHeight().getHeightInCM());
        }else{
            setSetHeight(false);
        }
        setSex(allParameters.getSex().getCheckPosition());

        setOvulation(allParameters.getOvulation().getCheckPosition());

        setMucus(allParameters.getMucus().getCheckPosition());

        // Mood, pill and symptom data are copied into this object's own containers through the
        // setters, so later edits in AllParameters do not reach this snapshot.
        setMoods(allParameters.getMood().getList());

        setPills(allParameters.getPill().getList());

        setSymptoms(allParameters.getSymptoms().getMap());

        // An unset note keeps whatever text was stored before; only noteSet is cleared.
        if(allParameters.getNote().isSet){
            setNote(allParameters.getNote().getNote());
            setNoteSet(true);
        }else{
            setNoteSet(false);
        }
    }

    /**
     * The direction is reversed here: this object is passed to AllParameters, which reads its
     * values back.
     */
    public void allParametersInit(AllParameters allParameters){
        allParameters.initDay(this);
    }

    public void imageAdapterInit(ImageAdapter adapter){
        adapter.initDay(this);
    }

    /**
     * Height, menstruation and prognosis are not counted here, so a day with only a menstruation
     * value returns false.
     */
    public boolean checkParameters(){
        boolean result = false;
        boolean note = isNoteSet();
        boolean weight = isSetWeight();
        boolean temp = isSetTemperature();
        boolean sex = getSex() == -1 ? false : true;
        boolean ovulation = getOvulation() == -1 ? false : true;
        boolean mucus = getMucus() == -1 ? false : true;
        boolean mood = getMoods().size() > 0  ? true : false;
        boolean pill = getPills().size() > 0  ? true : false;

        // The non-short-circuit | joins the values, so the result is true if at least one of the
        // flags is true.
        result |= (note | weight | temp | sex | ovulation | mucus | mood | pill | (getSymptoms().size() > 0));

        return result;
    }

    /**
     * Counts every recorded field, including height and menstruation. Prognosis is counted only
     * when state is true. Because isSetHeight is called, a non-positive height clears its flag
     * here as well.
     */
    public boolean checkParametersForTrim(boolean state) {
        boolean result = false;
        // Height
        result |= isSetHeight();
        // Menstruation
        result |= getMenstruation() != -1 ? true : false;
        // Note
        result |= isNoteSet();
        // Weight
        result |= isSetWeight();
        // Temperature
        result |= isSetTemperature();
        // Sex
        result |= getSex() != -1 ? true : false;
        // Ovulation
        result |= getOvulation() != -1 ? true : false;
        // CervicalMucus
        result |= getMucus() != -1 ? true : false;
        // Mood
        result |= getMoods().size() > 0  ? true : false;
        // Pill
        result |= getPills().size() > 0  ? true : false;
        // Symptoms
        result |= getSymptoms().size() > 0;
        // Prognosis
        if(state) {
            // A missing prognosis is -1, also after deserialization.
            result |= getPrognosis() == -1 ? false : true;
        }

        // False only when every field checked above is unset, empty or -1.
        return result;
    }

    public int getPrognosis() {
        return prognosis;
    }

    public void setPrognosis(int prognosis) {
        this.prognosis = prognosis;
    }
}
