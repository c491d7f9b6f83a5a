/*
 * Redraws a bitmap at a given opacity onto a new ARGB canvas, then scales it to a square sized by
 * the display width, which is measured once and cached.
 */
package application.womancalendarlite.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DrawParentActivity extends Activity {

	/**
	 * Zero means not yet measured, so setAlpha queries the display only on its first use.
	 */
	int screenWidth;

	public Bitmap setAlpha(Bitmap bitmap, int value, Context context) {
		Bitmap bit = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas can = new Canvas(bit);
		Paint paint = new Paint();
		paint.setAlpha(value);
		can.drawBitmap(bitmap, 0, 0, paint);

		if (screenWidth == 0) {
			screenWidth = getScreenWidth(context);
		}

		// The height also uses the width, so a 200×100 source comes out as a width-by-width
		// square.
		return Bitmap.createScaledBitmap(bit, screenWidth, screenWidth, true);
	}

	public int getScreenWidth(Context context) {
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

}
