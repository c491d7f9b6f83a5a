/*
 * Keeps an ordered list of RadioButtons and one selected index, where index i refers to the i-th
 * button added. setCheckPosition and initStartPosition check exactly that button and uncheck all
 * the others. initStartPosition also takes a snapshot of the index, so rollToOldState can later
 * undo changes made after it. saveParameter writes the current index to SharedPreferences, and
 * clearParameter resets both the current index and the snapshot to -1, meaning nothing is
 * selected.
 */
package application.WomanCalendarLite.support.interfaces_and_superclasses;

import android.content.SharedPreferences;
import android.widget.RadioButton;

import java.util.ArrayList;

/**
 * Супер класс для списка RadioButton
 */
public class SuperClassForRadioButtonsList implements ParameterInterface, ButtonInterface {

    private ArrayList<RadioButton> listOfRadio = new ArrayList<>();
    /**
     * -1 means no selection; tempCheckPosition holds the snapshot taken by saveState.
     */
    protected int tempCheckPosition = -1;
    protected int checkPosition = -1;

    /**
     * Метод для очистки списка
     */
    public void clearList() {
        if (!listOfRadio.isEmpty()) {
            listOfRadio.clear();
        }
    }

    /**
     * Загрузка в список RadioButton
     */
    public void addInList(RadioButton rb) {
        listOfRadio.add(rb);
    }

    /**
     * Возвращаем весь список
     */
    public ArrayList<RadioButton> getList() {
        return listOfRadio;
    }

    /**
     * Устанавливаем нужную позицию check
     */
    public void setCheckPosition(int position) {
        checkPosition = position;
        // A position outside 0..size-1, such as -1, is still stored but leaves every button
        // unchecked.
        for (int i = 0; i < listOfRadio.size(); i++) {
            RadioButton r = listOfRadio.get(i);
            if (position == i) {
                r.setChecked(true);
            } else {
                r.setChecked(false);
            }
        }
    }

    /**
     * Для режима
     */
    public void initStartPosition(int position) {
        checkPosition = position;
        for (int i = 0; i < listOfRadio.size(); i++) {
            RadioButton r = listOfRadio.get(i);
            if (position == i) {
                r.setChecked(true);
            } else {
                r.setChecked(false);
            }
        }
        saveState();
    }

    /**
     * Возврат текущей позиции check
     */
    public int getCheckPosition() {
        return checkPosition;
    }

    /**
     * Запись данных в SharedPreferences
     */
    public void saveParameter(SharedPreferences sPref) {
        SharedPreferences.Editor ed = sPref.edit();
        // The key is a fixed literal, so every call overwrites the same preference value.
        ed.putInt("CALCULATION MODE", checkPosition);
        ed.commit();
    }

    /**
     * Сохранение состояния
     */
    public void saveState() {
        tempCheckPosition = checkPosition;
    }

    /**
     * Возврат предыдущего состояния
     */
    public void rollToOldState() {
        // Only the index is restored; the buttons keep their checked state until setCheckPosition
        // runs again.
        checkPosition = tempCheckPosition;
    }

    /**
     * Очистка параметров
     */
    public void clearParameter() {
        tempCheckPosition = -1;
        checkPosition = -1;
    }

}
