/*
 * A single-choice menstruation parameter whose checked position indexes both a string array and a
 * matching drawable array. Saving passes the position to the adapter's flow image. Save, roll back
 * and clear each ask the global notification analysis to refresh. getModels and getTitleDivider
 * turn the parameter into gallery entries.
 */
package application.WomanCalendarLite.support.parameters;

import android.content.res.TypedArray;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.adapters.ImageAdapter;
import application.WomanCalendarLite.support.interfaces_and_superclasses.GalleryDialogInterface;
import application.WomanCalendarLite.support.interfaces_and_superclasses.SuperClassForRadioButtonsList;
import application.WomanCalendarLite.support.model.Model2;

import java.util.ArrayList;
import java.util.List;

public class Menstruation extends SuperClassForRadioButtonsList implements GalleryDialogInterface {
	
	ImageAdapter adapter;

	String[] array;
    TypedArray icons;
    int span;
    String title;

	public Menstruation(ImageAdapter adapter) {
        this.adapter = adapter;
        array = adapter.getContext().getResources().getStringArray(R.array.menstruation_array);
        // The drawable array must have the same order as the string array, because one checked
        // position indexes both.
        icons = adapter.getContext().getResources().obtainTypedArray(R.array.menstruation_drawable_array);
        span = R.drawable.span;
        title = adapter.getContext().getString(R.string.menstr);
    }
	
	@Override
	public void saveState() {
		super.saveState();
		// The adapter receives the position only after super.saveState has run.
		adapter.setFlowImage(getCheckPosition());
        Globals.getInstance().getNotificationAnalysis().refreshNotifications();
	}

    @Override
    public void rollToOldState() {
        super.rollToOldState();
        Globals.getInstance().getNotificationAnalysis().refreshNotifications();
    }

    @Override
	public void clearParameter() {
		super.clearParameter();
		adapter.clearFlowImages();
        Globals.getInstance().getNotificationAnalysis().refreshNotifications();
	}

    @Override
    public List<Model2> getModels() {
        ArrayList<Model2> models = new ArrayList<Model2>();
        int checkPosition = getCheckPosition();
        // A position of -1 means nothing is checked, which gives an empty list.
        if (checkPosition != -1) {
            Model2 model = new Model2(array[checkPosition], icons.getResourceId(checkPosition, -1));
            models.add(model);
        }
        return models;
    }

    @Override
    public Model2 getTitleDivider() {
        Model2 m = new Model2(title, span, true);
        return m;
    }
}
