/*
 * Holds a bitmap id paired with an int element value; both are assigned only in the constructor.
 */
package application.womancalendarlite.support.other;

public class Element1 
{
	private int bitmapId;
	private int element;
	
	public int getBitmapId() {
		return bitmapId;
	}
	
	public int getElement() {
		return element;
	}

	public Element1(int bitmapId, int element) {
		super();
		this.bitmapId = bitmapId;
		this.element = element;
	}
	
	
}
