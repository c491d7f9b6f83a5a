/*
 * Maps the cervical mucus choice onto the day gallery. The checked radio position is held by the
 * superclass, and the adapter is given the matching image. getModels turns that position into one
 * labelled icon entry, and getTitleDivider builds the section header.
 */
package application.WomanCalendarLite.support.parameters;

import android.content.res.TypedArray;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.support.adapters.ImageAdapter;
import application.WomanCalendarLite.support.interfaces_and_superclasses.GalleryDialogInterface;
import application.WomanCalendarLite.support.interfaces_and_superclasses.SuperClassForRadioButtonsList;
import application.WomanCalendarLite.support.model.Model2;

import java.util.ArrayList;
import java.util.List;

public class Mucus extends SuperClassForRadioButtonsList implements GalleryDialogInterface{
    ImageAdapter adapter;
    String[] array;
    TypedArray icons;
    int span;
    String title;

    public Mucus(ImageAdapter adapter) {
        this.adapter=adapter;
        // The text array and the icon array are read in parallel, so the same checked position
        // selects both the label and its drawable in getModels.
        array=adapter.getContext().getResources().getStringArray(R.array.mucus_array);
        icons=adapter.getContext().getResources().obtainTypedArray(R.array.mucus_drawable_array);
        span=R.drawable.span;
        title=adapter.getContext().getString(R.string.cervical_mucus);
    }

    @Override
    public void saveState() {
        super.saveState();
        // Runs after the superclass has stored the choice, so the adapter receives the position
        // that was just committed; that position can be -1 when nothing is checked.
        adapter.setMucusImage(getCheckPosition());
    }

    @Override
    public void rollToOldState() {
        super.rollToOldState();
    }

    @Override
    public void clearParameter() {
        super.clearParameter();
        adapter.clearMucusImages();
    }

    @Override
    public List<Model2> getModels() {
        List<Model2> list = new ArrayList<Model2>();
        int checkPosition=getCheckPosition();
        // A position of -1 means no option is checked, and the list is then returned empty rather
        // than indexing the arrays.
        if (checkPosition!=-1) {
            Model2 model = new Model2(array[checkPosition], icons.getResourceId(checkPosition, -1));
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
