/*
 * Holds one menu entry: a name, an image resource id, flags marking it as a divider or a note, and
 * a symptom value that can be changed.
 */
package application.WomanCalendarLite.support.model;

/**
 * Дополнительный класс для создания модели меню
 */
public class Model2 {

    private String name;
    private int imageRes;
    private boolean isDivider;
    /**
     * Starts at -1.0f until setSymptomValue is called.
     */
    private float symptomValue = -1.0f;
    private  boolean isNote;


    public Model2(String name, int res) {
        this.name = name;
        this.imageRes = res;
    }

    /**
     * The two-argument constructor leaves isDivider false, and there is no setter for it, so only
     * this constructor can make an entry a divider.
     */
    public Model2(String name, int res, boolean divider) {
        this.name = name;
        this.imageRes = res;
        isDivider = divider;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImageRes() {
        return imageRes;
    }

    public boolean isDivider() {
        return isDivider;
    }

    public float getSymptomValue() {
        return symptomValue;
    }

    public void setSymptomValue(float symptomValue) {
        this.symptomValue = symptomValue;
    }

    public boolean isNote() {
        return isNote;
    }

    public void setNote(boolean isNote) {
        this.isNote = isNote;
    }
}
