/*
 * Keeps the symptoms chosen for a day as a map from symptom index to a float value, plus a
 * snapshot copy used for undo. Edits go to the live map through addInList and removeElem.
 * saveState drops zero-valued entries, copies the live map into the snapshot and pushes it to the
 * adapter's images; rollToOldState copies the snapshot back. getModels turns each key into a
 * Model2 using the name and icon arrays from the shared symptoms sorter, which the keys index
 * into.
 */
package application.WomanCalendarLite.support.parameters;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.adapters.ImageAdapter;
import application.WomanCalendarLite.support.interfaces_and_superclasses.ButtonInterface;
import application.WomanCalendarLite.support.interfaces_and_superclasses.GalleryDialogInterface;
import application.WomanCalendarLite.support.model.Model2;
import application.WomanCalendarLite.support.other.Sorter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Symptoms implements ButtonInterface,GalleryDialogInterface {

	/**
	 * Filled only by saveState and read back only by rollToOldState, so it holds the last
	 * committed selection.
	 */
	private TreeMap<Integer, Float> tempListOfSymtoms =new TreeMap<Integer, Float>();
	/**
	 * Keys must be valid indexes into array and icons, or getModels throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private TreeMap<Integer, Float> listOfSymtoms =new TreeMap<Integer, Float>();
	private ImageAdapter adapter;
	String[] array;
	Integer[] icons;
	int span;
	String title;
	
	public Symptoms(ImageAdapter adapter) {
		this.adapter = adapter;
		setSymptomsArrays();
		title = adapter.getContext().getString(R.string.sympt);
		span=R.drawable.span;
	}
	
	/**
	 * Both arrays come from the same sorter, so index i gives the name and the icon of the same
	 * symptom.
	 */
	void setSymptomsArrays() {
		Sorter  sor=Globals.getInstance().getSymptomsSorter();
		array=sor.getSortedNames();
	    icons=sor.getSortedImages();
	}
	
	/**
	 * The caller's map is stored as is, so later addInList or removeElem calls change that same
	 * map object; saveState then prunes it and takes the snapshot.
	 */
	public void setSymptoms(TreeMap<Integer, Float>  listOfSymtoms) {
		this.listOfSymtoms = listOfSymtoms;
		saveState();
	}
	
	public void addInList(int i, float f) {
		listOfSymtoms.put(i, f);
	}
	
	public TreeMap<Integer, Float> getMap() {
		return listOfSymtoms;
	}
	
	public void removeElem(Integer i) {
		listOfSymtoms.remove(i);
	}
	
	/**
	 * For a missing key, get returns null and unboxing it throws NullPointerException, which is
	 * caught, so 0 is returned; an absent symptom and a zero value look the same to callers.
	 */
	public float getElement(int i) {
		float f = 0;
		try {
			f =listOfSymtoms.get(i);
		} catch (Exception e) {
		}
		return f;
	}


	@Override
	public void saveState() {	
		// Pruning happens before the copy, so the snapshot never holds zero entries.
		tempListOfSymtoms.clear();
		updateMap();
		tempListOfSymtoms.putAll(listOfSymtoms);
		adapter.setSymptomsImages(listOfSymtoms);
	}


	@Override
	public void rollToOldState() {
		listOfSymtoms.clear();
		listOfSymtoms.putAll(tempListOfSymtoms);	
	}


	@Override
	public void clearParameter() {
		if (!listOfSymtoms.isEmpty()) {
			listOfSymtoms.clear();
		}
		if (!tempListOfSymtoms.isEmpty()) {
			tempListOfSymtoms.clear();
		}
		adapter.clearSymptomsImages();
	}

	/**
	 * Keys are gathered first and removed afterwards, because removing inside the entrySet loop
	 * would throw ConcurrentModificationException; for example {3=0.0, 5=2.0} becomes {5=2.0}.
	 */
	void updateMap() {
		ArrayList<Integer>  listForDelete = new ArrayList<Integer>();
		if (!listOfSymtoms.isEmpty()) {
			for(Map.Entry<Integer, Float> entry : listOfSymtoms.entrySet()) {
				float f = entry.getValue();
				if (f==0) {
					listForDelete.add(entry.getKey());
				}
			}
		}
		for(int i :listForDelete){	
			listOfSymtoms.remove(i);
		}
	}
	
	@Override
	public ArrayList<Model2>   getModels() {
		ArrayList<Model2>   list = new ArrayList<Model2>();
		Set<Integer> set = listOfSymtoms.keySet();
		// TreeMap iterates keys in ascending order, so the models come out sorted by index.
		for (Integer i :set) {
			
			Model2 model = new Model2(array[i], icons[i]);
			model.setSymptomValue(listOfSymtoms.get(i));
			list.add(model);
		}
		return list;
	}


	@Override
	public Model2 getTitleDivider() {
		Model2  m = new Model2(title,span,true);
		return m;
	}

}
