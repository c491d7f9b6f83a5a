/*
 * Adds lookups by date on top of Base: each search reloads every row through getAllData and scans
 * the list in order, returning the first DataUnit with an equal date, or null when none matches.
 */
package application.WomanCalendarLite.support.global;

import android.content.Context;

import application.WomanCalendarLite.support.model.DataUnit;

public class BaseWrapper extends Base {


    public BaseWrapper(Context context) {
        super(context);
    }

    /**
     * Only the date of du is used for the match.
     */
    public DataUnit searchByUnit(DataUnit du){
        list = getAllData();
        long searchDate = du.getDate();
        return searchByDateInList(searchDate);
    }

    public DataUnit searchByDateInBase(long date){
        list = getAllData();
        return searchByDateInList(date);
    }

    private DataUnit searchByDateInList(long date){
        if(list != null){
            for(DataUnit du : list){
                if(du.getDate() == date){
                    return du;
                }
            }
        }
        return null;
    }


}
