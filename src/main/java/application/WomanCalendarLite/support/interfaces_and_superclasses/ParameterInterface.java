package application.WomanCalendarLite.support.interfaces_and_superclasses;

import android.widget.RadioButton;

import java.util.ArrayList;

/**
 * Интерфейс для парамеров с RadioButton'ами
 */
public interface ParameterInterface {

    /**
     * Метод для очистки списка
     */
    public void clearList();

    /**
     * Загрузка в список checkRadio
     */
    public void addInList(RadioButton rb);

    /**
     * Возвращаем весь список
     */
    public ArrayList<RadioButton> getList();

    /**
     * Устанавливаем нужную позицию чекбоксу
     */
    public void setCheckPosition(int posit);

    /**
     * Возващает текущую позицию
     */
    public int getCheckPosition();

}
