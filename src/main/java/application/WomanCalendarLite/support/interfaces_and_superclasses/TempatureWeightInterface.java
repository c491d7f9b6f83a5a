/*
 * Declares setting a value by a weight flag, parsing text, and a radio-button check.
 */
package application.WomanCalendarLite.support.interfaces_and_superclasses;

public interface TempatureWeightInterface {
    public void setValue(boolean isWeight);
    public void parseText();
    public boolean checkRadioButton();
}
