/*
 * Holds one instance of each day parameter, all built against one Activity and one ImageAdapter,
 * and hands them out through getters. initDay first resets everything through clearAllParameters
 * and then loads each parameter from a StateForDay. clearAllParameters also empties the adapter's
 * image list and redraws it. The isEmpty flag is true after construction or a clear, and false
 * once initDay has run. getListForGalleryDialog returns the parameters in a fixed order for the
 * gallery dialog.
 */
package application.WomanCalendarLite.support.parameters;

import android.app.Activity;

import application.WomanCalendarLite.support.adapters.ImageAdapter;
import application.WomanCalendarLite.support.interfaces_and_superclasses.GalleryDialogInterface;
import application.WomanCalendarLite.support.other.Log;

import java.util.ArrayList;
import java.util.List;

public class AllParameters {
    private Temperature temperature;
    private Height height;
    private Note note;
    private Menstruation menstruation;
    private Prognosis prognosis;
    private Sex sex;
    private Mucus mucus;
    private Symptoms symptoms;
    private Ovulation ovulation;
    private Mood mood;
    private Pill pill;
    private Weight weight;
    private IndexOfMass indexOfMass;
    private ImageAdapter adapter;
    private boolean isEmpty = true;

    /**
     * The same adapter goes to every parameter, so all their images land in one gallery.
     */
    public AllParameters(Activity activity, ImageAdapter adapter) {
        symptoms = new Symptoms(adapter);
        mood = new Mood(activity, adapter);
        pill = new Pill(activity, adapter);
        temperature = new Temperature(activity, adapter);
        height = new Height(activity);
        weight = new Weight(activity, adapter);
        note = new Note(activity, adapter);
        menstruation = new Menstruation(adapter);
        prognosis = new Prognosis(adapter);
        mucus = new Mucus(adapter);
        sex = new Sex(adapter);
        // IndexOfMass keeps references to these two instances and reads them on every calculation,
        // so weight and height must be assigned before this line.
        indexOfMass = new IndexOfMass(weight, height, adapter);
        ovulation = new Ovulation(adapter);
        this.adapter = adapter;
    }

    public Note getNote() {
        return note;
    }

    public Temperature getTemperature() {
        return temperature;
    }

    public Symptoms getSymptoms() {
        return symptoms;
    }

    public Menstruation getMenstruation() {
        return menstruation;
    }

    public Prognosis getPrognosis() {
        return prognosis;
    }

    public Mucus getMucus() {
        return mucus;
    }

    public Sex getSex() {
        return sex;
    }

    public Mood getMood(){
        return mood;
    }

    public Pill getPill(){
        return pill;
    }

    public Weight getWeight(){
        return weight;
    }

    public Height getHeight(){
        return height;
    }

    public IndexOfMass getIndexOfMass(){
        return indexOfMass;
    }

    public Ovulation getOvulation(){
        return ovulation;
    }

    /**
     * Any exception stops the remaining steps and is only logged, so a failure part-way leaves the
     * later parameters uncleared and isEmpty unchanged.
     */
    public void clearAllParameters(){
        try {
            temperature.clearParameter();
            symptoms.clearParameter();
            menstruation.clearParameter();
            mucus.clearParameter();
            sex.clearParameter();
            mood.clearParameter();
            pill.clearParameter();
            weight.clearParameter();
            height.clearParameter();
            // This clears the same weight and height instances a second time, because
            // IndexOfMass.clearParameter delegates to them.
            indexOfMass.clearParameter();
            ovulation.clearParameter();
            // Prognosis is reset by selecting position -1, the same "nothing checked" value that
            // Menstruation.getModels tests for.
            prognosis.initStartPosition(-1);
            note.clearParameter();
            // The shared image list is emptied here on top of each parameter's own clear, then
            // notifyDataSetChanged redraws the gallery.
            adapter.getImages().clear();
            adapter.notifyDataSetChanged();
            isEmpty = true;
        }catch (Exception ex){
            Log.v(ex.getMessage());
        }
    }

    public boolean isEmpty(){
        return isEmpty;
    }

    /**
     * The order of additions is the order of the sections in the gallery dialog; height is not
     * listed and reaches the dialog only through IndexOfMass.
     */
    public List<GalleryDialogInterface> getListForGalleryDialog(){
        ArrayList<GalleryDialogInterface> list = new ArrayList<GalleryDialogInterface>();
        list.add(getMenstruation());
        list.add(getPrognosis());
        list.add(getTemperature());
        list.add(getWeight());
        list.add(getIndexOfMass());
        list.add(getNote());
        list.add(getMood());
        list.add(getPill());
        list.add(getSex());
        list.add(getOvulation());
        list.add(getMucus());
        list.add(getSymptoms());
        return list;
    }

    /**
     * Clearing first ensures that values from the previously shown day do not survive in fields
     * that this StateForDay leaves unset. setMoods, setPills and setSymptoms replace whole lists.
     */
    public void initDay(StateForDay day) {
        clearAllParameters();
        // This must follow clearAllParameters, which sets the flag back to true.
        isEmpty = false;
        getMenstruation().initStartPosition(day.getMenstruation());
        getPrognosis().initStartPosition(day.getPrognosis());
        getTemperature().recoverTemperature(day);
        getWeight().recoverWeight(day);
        getHeight().recoverHeight(day);
        getSex().initStartPosition(day.getSex());
        getOvulation().initStartPosition(day.getOvulation());
        getMucus().initStartPosition(day.getMucus());
        getMood().setMoods(day.getMoods());
        getPill().setPills(day.getPills());
        getSymptoms().setSymptoms(day.getSymptoms());
        //set Note text
        getNote().recoverNote(day);
    }
}
