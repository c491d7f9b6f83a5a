package application.WomanCalendarLite.support.interfaces_and_superclasses;

import application.WomanCalendarLite.support.model.Model2;

import java.util.List;

/**
 * Интерфейс для списока CheckBox'ов с режимами меню
 */
public interface GalleryDialogInterface {
    /**
     * Supplies the menu entries for the gallery dialog, with getTitleDivider returning the heading
     * entry.
     */
    public List<Model2> getModels();
    public  Model2 getTitleDivider();
}
