/*
 * Presents the ovulation choice in the day gallery. The checked position is kept by the radio-list
 * superclass. saveState pushes that position to the adapter's ovulation image, and clearParameter
 * removes it. getModels converts the position into one label-and-icon entry, and getTitleDivider
 * provides the section header built from the title string.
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

public class Ovulation extends SuperClassForRadioButtonsList implements GalleryDialogInterface{
    ImageAdapter adapter;
    String[] array;
    TypedArray icons;
    int span;
    String title;

    public Ovulation(ImageAdapter adapter) {
        this.adapter=adapter;
        array=adapter.getContext().getResources().getStringArray(R.array.ovulation_array);
        // The icons TypedArray is indexed in step with the text array, so both must list their
        // options in the same order.
        icons=adapter.getContext().getResources().obtainTypedArray(R.array.ovulation_drawable_array);
        span=R.drawable.span;
        title=adapter.getContext().getString(R.string.ovulation);
    }

    @Override
    public void saveState() {
        super.saveState();
        // The superclass commits the choice first, so the adapter sees the new position, or -1
        // when nothing is checked.
        adapter.setOvulationImage(getCheckPosition());
    }

    @Override
    public void rollToOldState() {
        super.rollToOldState();
    }

    @Override
    public void clearParameter() {
        super.clearParameter();
        adapter.clearOvulationImages();
    }

    @Override
    public List<Model2> getModels() {
        List<Model2> list = new ArrayList<Model2>();
        int checkPosition=getCheckPosition();
        // -1 means no ovulation option is selected, and no entry is produced.
        if (checkPosition!=-1){
            Model2 model=new Model2(array[checkPosition],icons.getResourceId(checkPosition,-1));
            list.add(model);
        }
        return list;
    }

    @Override
    public Model2 getTitleDivider() {
        // The header is built with -1 as its icon argument rather than the span drawable that the
        // other parameters pass.
        Model2 m=new Model2(title,-1,true);
        return m;
    }
}
