/*
 * A multiple-choice mood list that holds indexes into name and icon arrays taken from the global
 * mood sorter. listOfMood is the working selection, and tempListOfMood is the copy from the last
 * saveState that rollToOldState restores. saveState also sorts the working list and pushes it to
 * the adapter's mood images.
 */
package application.WomanCalendarLite.support.parameters;

import android.app.Activity;
import android.content.res.Resources;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.adapters.ImageAdapter;
import application.WomanCalendarLite.support.interfaces_and_superclasses.ButtonInterface;
import application.WomanCalendarLite.support.interfaces_and_superclasses.GalleryDialogInterface;
import application.WomanCalendarLite.support.interfaces_and_superclasses.MoodPillInterface;
import application.WomanCalendarLite.support.model.Model2;
import application.WomanCalendarLite.support.other.Sorter;

import java.util.ArrayList;
import java.util.Collections;

public class Mood implements MoodPillInterface, ButtonInterface, GalleryDialogInterface {

    public static final String LOG_MOOD = "LOG_MOOD";

	private ArrayList<Integer> tempListOfMood = new ArrayList<Integer>();
    private ArrayList<Integer> listOfMood = new ArrayList<Integer>();

    String[] mood_array;
    String title;
    Integer[] icons;
    int span;

    private ImageAdapter adapter;

    public Mood(Activity activity, ImageAdapter adapter) {
        this.adapter = adapter;
        Sorter sorter = Globals.getInstance().getMoodSorter();
        Resources resources = activity.getResources();
	    mood_array = sorter.getSortedNames();
        icons = sorter.getSortedImages();
        title = resources.getString(R.string.mood);
        span = R.drawable.span;
    }
    
    public void setMoods(ArrayList<Integer> list){
    	// The list is stored by reference, so later addInList or removeElem calls change the
    	// caller's list too.
    	listOfMood = list;
    	saveState();
    }
	
	@Override
	public void addInList(Integer rb) {
		listOfMood.add(rb);
	}

	@Override
	public ArrayList<Integer> getList() {
		return listOfMood;
	}

	@Override
	public void removeElem(Integer elem) {
		// Because elem is an Integer, this removes the first element equal to the value, not the
		// element at that index.
		listOfMood.remove(elem);	
	}
	
	@Override
	public void saveState(){
		tempListOfMood.clear();
		// The copy is made element by element, so later edits to listOfMood do not alter the
		// snapshot.
		for (Integer i: listOfMood) tempListOfMood.add(i);
		updateCollection();
		adapter.setMoodImages(listOfMood);
	}
	
	@Override
    public void rollToOldState(){
        // The contents are restored in place, so the working list object stays the same.
        listOfMood.clear();
		for (Integer i: tempListOfMood) listOfMood.add(i);
	}
	
	@Override
	public void clearParameter(){
		if (!listOfMood.isEmpty()) listOfMood.clear();
        if (!tempListOfMood.isEmpty()) tempListOfMood.clear();
        adapter.clearMoodImages();
	}
	
	/**
	 * Ascending order makes the gallery show moods in index order.
	 */
	void updateCollection(){
		Collections.sort(listOfMood);
	}

	@Override
	public ArrayList<Model2> getModels() {
        ArrayList<Model2> list = new ArrayList<Model2>();
        for (Integer number: listOfMood){
            // Each stored number must be a valid index into both mood_array and icons.
            Model2 model = new Model2(mood_array[number], icons[number]);
            list.add(model);
        }
		return list;
	}

	@Override
	public Model2 getTitleDivider() {
        Model2 m = new Model2(title, span, true);
		return m;
	}
}
