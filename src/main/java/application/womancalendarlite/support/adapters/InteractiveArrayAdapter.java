/*
 * Binds each Model in a list to a row showing its name, image and a checkbox, and reports checkbox
 * clicks by position to a MoodPillInterface: addInList when checked, removeElem when unchecked.
 * Rows are recycled through a ViewHolder kept as the row's tag. The checkbox's own tag holds the
 * Model currently shown, so the checked-change listener updates that Model's selected flag.
 * Tapping anywhere on a row forwards the click to its checkbox.
 */
package application.womancalendarlite.support.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.support.interfaces_and_superclasses.MoodPillInterface;
import application.womancalendarlite.support.model.Model;

import java.util.List;

public class InteractiveArrayAdapter extends ArrayAdapter<Model> {
	
	
	private final List<Model> list;
	private final Activity context;
	private MoodPillInterface interf;
	
	public InteractiveArrayAdapter(Activity context, List<Model> list,
			MoodPillInterface interf) {
		super(context, R.layout.rowbuttonlayout, list);
		this.context = context;
		this.list = list;
		this.interf = interf;
	}
	
	class ViewHolder {
		protected TextView text;
		protected CheckBox checkbox;
		protected ImageView iv;
	}
	
	@Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
	    View view = null;
	    if (convertView == null) {
	      LayoutInflater inflator = context.getLayoutInflater();
	      view = inflator.inflate(R.layout.rowbuttonlayout, null);
	      final ViewHolder viewHolder = new ViewHolder();
	      viewHolder.iv = (ImageView) view.findViewById(R.id.imV);
	      viewHolder.text = (TextView) view.findViewById(R.id.label);
	      viewHolder.checkbox = (CheckBox) view.findViewById(R.id.check);
	      view.setOnClickListener(new OnClickListener(){
	    	  public void onClick(final View v){
	    	  	  // performClick toggles the checkbox and then runs its click listener, so a row
	    	  	  // tap adds or removes the position just as a direct checkbox tap does.
	    	  	  v.findViewById(R.id.check).performClick();
	    	  } 
	      });
	      
	      viewHolder.checkbox
	          .setOnCheckedChangeListener(new OnCheckedChangeListener() {
	            public void onCheckedChanged(CompoundButton buttonView,
	                boolean isChecked) {
	              // The Model is read from the tag rather than captured here, because this
	              // listener outlives the first position once the row is recycled.
	              Model element = (Model) viewHolder.checkbox
	                  .getTag();
	              element.setSelected(buttonView.isChecked());
	            }
	          });
	      view.setTag(viewHolder);
	      // The tag must name the row's current Model before setChecked below; recycled rows
	      // rebind it in the else branch.
	      viewHolder.checkbox.setTag(list.get(position));
	    } else {
	      view = convertView;
	      ((ViewHolder) view.getTag()).checkbox.setTag(list.get(position));
	    }
	    ViewHolder holder = (ViewHolder) view.getTag();
	    holder.text.setText(list.get(position).getName());
	    holder.iv.setImageResource(list.get(position).getImageRes());
	    // Any checked-change this fires only writes back the value just read, because the tag
	    // already points to this Model.
	    holder.checkbox.setChecked(list.get(position).isSelected());
	    // Replaced on every bind to capture the current position; only user clicks or performClick
	    // reach it, not setChecked.
	    holder.checkbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox c = (CheckBox) v ;
                if(c.isChecked()) {
                	interf.addInList(new Integer(position));
                } else {
                	interf.removeElem(new Integer(position));
                }
            }
        }) ;
	    return view;
	  }
}
