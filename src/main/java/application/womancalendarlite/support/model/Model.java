package application.womancalendarlite.support.model;

/**
 * A row of a check-box list (moods, pills): its name, icon and whether it is checked.
 */
public class Model {

    private final String name;
    private final int imageRes;
    /**
     * Starts false, so every new row is unchecked until setSelected(true); name and icon never
     * change after construction.
     */
    private boolean selected;

    public Model(String name, int imageRes) {
        this.name = name;
        this.imageRes = imageRes;
    }

    public String getName() {
        return name;
    }

    public int getImageRes() {
        return imageRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
