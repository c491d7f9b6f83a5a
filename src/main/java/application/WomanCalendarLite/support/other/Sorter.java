package application.WomanCalendarLite.support.other;

import android.content.res.TypedArray;

import application.womancalendarlite.android.activities.app.DayParametersSelection;

import java.util.Map;
import java.util.Set;

/**
 * Turns parallel name and icon resources into a map through
 * DayParametersSelection.createMapFromResources. It exposes the map's keys and values as arrays in
 * the map's own iteration order. Each array is built on first request and then cached, and size is
 * read once in the constructor.
 */
public class Sorter {
	String[] unsortedNames;
	TypedArray unsortedIcons;
	Integer[] sortedImages;
	String[] sortedNames;
	Map<String, Integer> map;
	int size;
	
	public Sorter(String[] un, TypedArray ui)
	{
		unsortedNames = un;
		unsortedIcons = ui;
		
		map = DayParametersSelection.createMapFromResources(unsortedNames, unsortedIcons);
		size = map.size();
	}
	
	void prepareSortedNames()
	{
		Set<String> set = map.keySet();
		sortedNames = new String[size];
		set.toArray(sortedNames);
	}
	
	void prepareSortedImages()
	{
		sortedImages = new Integer[size];
		Set<Map.Entry<String, Integer>> set = map.entrySet();
		@SuppressWarnings("unchecked")
		Map.Entry<String, Integer>[] images = new Map.Entry[size];
		set.toArray(images);
		for(int i = 0; i < size; i++)
		{
			sortedImages[i] = images[i].getValue();
		}
	}
	
	public Integer[] getSortedImages()
	{
		if(sortedImages == null) prepareSortedImages();
		return sortedImages;
	}
	
	public String[] getSortedNames()
	{
		if(sortedNames == null) prepareSortedNames();
		return sortedNames;
	}
}
