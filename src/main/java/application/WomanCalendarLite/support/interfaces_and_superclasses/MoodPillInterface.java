/*
 * Contract for adding to, removing from and returning a list of Integer values.
 */
package application.WomanCalendarLite.support.interfaces_and_superclasses;

import java.util.ArrayList;

public interface MoodPillInterface {
    public void addInList(Integer res);
    public void removeElem(Integer res);
    public ArrayList<Integer> getList();
}
