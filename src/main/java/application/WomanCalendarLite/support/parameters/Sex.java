/*
 * Handles the sex parameter in the day gallery. The radio-list superclass keeps the checked index.
 * saveState forwards that index to the adapter's sex image, clearParameter clears the images, and
 * getModels emits at most one entry built from the matching text and icon resources.
 * getTitleDivider gives the header that sits above these entries.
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

public class Sex extends SuperClassForRadioButtonsList implements GalleryDialogInterface {
    ImageAdapter adapter;
    String[] array;
    TypedArray icons;

    int span;
    String title;

    public Sex(ImageAdapter adapter) {
        this.adapter=adapter;
        array=adapter.getContext().getResources().getStringArray(R.array.sex_array);
        // The positions in sex_array and sex_drawable_array correspond one to one, because
        // getModels indexes both with the same value.
        icons=adapter.getContext().getResources().obtainTypedArray(R.array.sex_drawable_array);
        span=R.drawable.span;
        title=adapter.getContext().getString(R.string.sex);
    }

    @Override
    public void saveState() {
        super.saveState();
        // The adapter is updated after the superclass saves, so it gets the committed position,
        // which may be -1.
        adapter.setSexImage(getCheckPosition());
    }

    @Override
    public void rollToOldState() {
        super.rollToOldState();
    }

    @Override
    public void clearParameter() {
        super.clearParameter();
        adapter.clearSexImages();
    }


    @Override
    public List<Model2> getModels() {
        List<Model2> list = new ArrayList<Model2>();
        int checkPosition=getCheckPosition();
        // With nothing checked (-1), nothing is added, so no sex entry appears under the header.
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
