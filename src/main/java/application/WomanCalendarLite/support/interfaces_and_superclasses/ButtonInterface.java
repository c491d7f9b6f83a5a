/*
 * Contract that SuperClassForRadioButtonsList fulfils by copying, restoring and resetting its
 * selected position.
 */
package application.WomanCalendarLite.support.interfaces_and_superclasses;

public interface ButtonInterface {
    public void  saveState();
    public void  rollToOldState();
    public void  clearParameter();
}
