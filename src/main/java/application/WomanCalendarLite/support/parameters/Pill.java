/*
 * Tracks which pills are taken on a day as a list of positions into the pill text and icon arrays.
 * Edits go to listOfPills through addInList and removeElem. saveState snapshots the list into
 * tempListOfPills, sorts the live list, and refreshes the adapter images. rollToOldState copies
 * the snapshot back, which undoes any edits made since the last save.
 */
package application.WomanCalendarLite.support.parameters;

import android.app.Activity;
import android.content.res.TypedArray;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.support.adapters.ImageAdapter;
import application.WomanCalendarLite.support.interfaces_and_superclasses.ButtonInterface;
import application.WomanCalendarLite.support.interfaces_and_superclasses.GalleryDialogInterface;
import application.WomanCalendarLite.support.interfaces_and_superclasses.MoodPillInterface;
import application.WomanCalendarLite.support.model.Model2;

import java.util.ArrayList;
import java.util.Collections;

public class Pill implements MoodPillInterface, ButtonInterface, GalleryDialogInterface {
    ImageAdapter adapter;
    String[] pill_array;
    TypedArray icons;
    String title;
    /**
     * This is a snapshot of the committed selection, used only by rollToOldState. It is a separate
     * list, so edits to listOfPills do not change it.
     */
    private ArrayList<Integer> tempListOfPills=new ArrayList<Integer>();
    private ArrayList<Integer> listOfPills=new ArrayList<Integer>();
    int span;

    public Pill(Activity activity, ImageAdapter adapter){
        this.adapter=adapter;
        pill_array=activity.getResources().getStringArray(R.array.pill_array);
        icons=activity.getResources().obtainTypedArray(R.array.pill_drawable_array);
        title=activity.getResources().getString(R.string.pill);
        span=R.drawable.span;
    }

    public void setPills(ArrayList<Integer> list_of_pills_for_set){
        // The caller's list is kept by reference rather than copied, so later additions, removals
        // and sorting act on the caller's object. It is then committed at once.
        listOfPills=list_of_pills_for_set;
        saveState();
    }

    @Override
    public void addInList(Integer pos_of_pill) {
        listOfPills.add(pos_of_pill);
    }

    @Override
    public ArrayList<Integer> getList() {
            return listOfPills;
    }

    @Override
    public void removeElem(Integer pos_of_pill) {
        // Because the argument is an Integer, List.remove(Object) is chosen. It removes the first
        // element equal to that value rather than the element at that index; for example,
        // removeElem(3) on [1,3] leaves [1].
        listOfPills.remove(pos_of_pill);
    }

    @Override
    public void saveState() {
        tempListOfPills.clear();
        for (Integer pos_of_pill: listOfPills) tempListOfPills.add(pos_of_pill);
        // Sorting happens after the snapshot is taken, so the snapshot keeps insertion order while
        // the live list becomes ascending. For example, adding 5 then 2 gives a snapshot of [5,2]
        // and a live list of [2,5].
        updateCollection();
        adapter.setPillsImages(listOfPills);
    }

    @Override
    public void rollToOldState() {
        listOfPills.clear();
        for (Integer pos_of_pill: tempListOfPills) listOfPills.add(pos_of_pill);
    }

    @Override
    public void clearParameter() {
        if(!listOfPills.isEmpty())listOfPills.clear();
        if(!tempListOfPills.isEmpty())tempListOfPills.clear();
        adapter.clearPillsImages();
    }

    void updateCollection(){
        Collections.sort(listOfPills);
    }

    @Override
    public ArrayList<Model2> getModels() {
        ArrayList<Model2> list=new ArrayList<Model2>();
        for (Integer pos_of_pill: listOfPills){
            // Each stored position indexes both arrays, so every position must be within the
            // bounds of pill_array.
            Model2 model=new Model2(pill_array[pos_of_pill],icons.getResourceId(pos_of_pill,-1));
            list.add(model);
        }
        return list;
    }

    @Override
    public Model2 getTitleDivider() {
        Model2 m=new Model2(title,span,true);
        return m;
    }
}
