/*
 * Holds a forecast position for the day gallery. Unlike the radio-list parameters, its position is
 * set only through initStartPosition and has no save or rollback. getModels turns a position other
 * than -1 into a single entry using the prognosis text array and its matching icon array, and
 * getTitleDivider provides the header.
 */
package application.WomanCalendarLite.support.parameters;

import android.content.res.TypedArray;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.support.adapters.ImageAdapter;
import application.WomanCalendarLite.support.interfaces_and_superclasses.GalleryDialogInterface;
import application.WomanCalendarLite.support.model.Model2;

import java.util.ArrayList;
import java.util.List;

public class Prognosis implements GalleryDialogInterface {
    ImageAdapter adapter;
    String[] array;
    TypedArray icons;
    /**
     * -1 marks that no prognosis is shown. This default holds until initStartPosition is called.
     */
    int checkPosition = -1;
    int span;
    String title;

    public Prognosis(ImageAdapter adapter) {
        this.adapter=adapter;
        array=adapter.getContext().getResources().getStringArray(R.array.prognosis_array);
        icons=adapter.getContext().getResources().obtainTypedArray(R.array.prognosis_drawable_array1);
        span=R.drawable.span;
        title=adapter.getContext().getString(R.string.prognosis);
    }

    public void initStartPosition(int start_position){
        checkPosition=start_position;
    }

    public int getCheckPosition(){
        return checkPosition;
    }

    @Override
    public List<Model2> getModels() {
        List<Model2> models = new ArrayList<Model2>();
        int checkPosition=getCheckPosition();
        // The lookup is skipped for -1, giving an empty list. Any other value must be a valid
        // index into both arrays.
        if (checkPosition!=-1){
            Model2 model=new Model2(array[checkPosition],icons.getResourceId(checkPosition,-1));
            models.add(model);
        }
        return models;
    }

    @Override
    public Model2 getTitleDivider() {
        Model2 m=new Model2(title,span,true);
        return m;
    }

}
