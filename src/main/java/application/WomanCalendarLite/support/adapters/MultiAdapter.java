/*
 * Renders Model2 rows in a list. A new row inflates rowbuttonlayout2 and keeps its views in a
 * ViewHolder stored as the view's tag. Every call then fills the text, icon, styling and a
 * read-only rating from the model at that position, with divider rows styled by
 * ViewHolder.setBackground.
 */
package application.WomanCalendarLite.support.adapters;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.support.model.Model2;

import java.util.List;

public class MultiAdapter extends ArrayAdapter<Model2> {
	private final int span = R.drawable.span;
	private final Activity context;

	private final List<Model2> list;

	private int backColor=R.color.day_end_color;
	public MultiAdapter(Activity context, List<Model2> list) {
		super(context, R.layout.rowbuttonlayout, list);
		this.context = context;
		this.list = list;
	}

	
	/**
	 * Caches the row's views; isDivider and isNote are refreshed from the model before each
	 * setBackground call.
	 */
	class ViewHolder {
		protected ImageView iv;
		protected RatingBar ratingBar;
		protected TextView text;


		protected boolean isDivider;
		protected boolean isNote;
		
		/**
		 * Resets every style a recycled row might carry, since one view can switch between divider
		 * and item rows. isNote matters only for dividers. Note dividers get the item colours,
		 * left-aligned text and a 50 px right margin; plain dividers are centred and use the
		 * divider colours.
		 */
		public void setBackground(View view)
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
				    text.getLayoutParams();
			if(isDivider){
				if(isNote){
					
					((ViewGroup.MarginLayoutParams) text.getLayoutParams()).rightMargin =50;
					view.setBackgroundColor(view.getResources().getColor(R.color.current_day_color));
					text.setTextColor(view.getResources().getColor(R.color.number_color));
					text.setGravity(Gravity.LEFT);
				}
				else
				{
					view.setBackgroundColor(view.getResources().getColor(R.color.dialog_divider));
					text.setTextColor(view.getResources().getColor(R.color.font_divider));
					((ViewGroup.MarginLayoutParams) text.getLayoutParams()).rightMargin =0;
					text.setGravity(Gravity.CENTER);
				}
				
				((ViewGroup.MarginLayoutParams) text.getLayoutParams()).leftMargin =0;
				
				iv.setVisibility(View.GONE);
				// In addRule, 0 removes the rule. A recycled row
				// therefore has to clear CENTER_IN_PARENT explicitly.
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				text.setLayoutParams(layoutParams);
			}
			else
			{
				view.setBackgroundColor(view.getResources().getColor(R.color.current_day_color));
				text.setTextColor(view.getResources().getColor(R.color.number_color));
				text.setGravity(Gravity.LEFT);
				iv.setVisibility(View.VISIBLE);
				// The layout's margins: 10dp on the left, none on the right.
				layoutParams.leftMargin = (int) (10 * view.getResources().getDisplayMetrics().density);
				layoutParams.rightMargin = 0;
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
				layoutParams.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
				text.setLayoutParams(layoutParams);
			}
			
		}
	}	
	
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
	
		
		if (view == null) {
			LayoutInflater inflator = context.getLayoutInflater();
			view = inflator.inflate(R.layout.rowbuttonlayout2, null);
			viewHolder = new ViewHolder();
			
			viewHolder.iv = (ImageView) view.findViewById(R.id.imV);
			viewHolder.text = (TextView) view.findViewById(R.id.label);
			
			view.setTag(viewHolder);
		}
		viewHolder = (ViewHolder) view.getTag();
		viewHolder.text.setText(list.get(position).getName());
		// The rating bar is looked up on every call rather than at inflation, so it is found on
		// recycled rows too.
		viewHolder.ratingBar=(RatingBar) view.findViewById(R.id.ratingbar);
		int resource = list.get(position).getImageRes();
		// A resource of 0 or less leaves the icon unchanged. A recycled row then keeps the
		// previous image, unless setBackground hides the icon for a divider.
		if (resource > 0)
		{
		viewHolder.iv.setImageResource(resource);
		}
		
		viewHolder.isDivider=list.get(position).isDivider();
		viewHolder.isNote=list.get(position).isNote();
		viewHolder.setBackground(view);

		// A positive symptom value is shown as stars, disabled so it cannot be changed here;
		// otherwise the bar is hidden.
		if (list.get(position).getSymptomValue() > 0.0f)
		{
			viewHolder.ratingBar.setVisibility(View.VISIBLE);
			viewHolder.ratingBar.setRating(list.get(position).getSymptomValue());
			viewHolder.ratingBar.setEnabled(false);
		}
		else
			viewHolder.ratingBar.setVisibility(View.GONE);
		return view;
	}
}
