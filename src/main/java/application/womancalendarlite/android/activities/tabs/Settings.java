/*
 * Shows the app's settings screen and turns each row tap into a dialog, a stored flag or a jump to
 * another screen. The calculation mode and the day counts live in the shared SettingsAndParameters
 * object from Globals. onCreate fills the text fields from stored preferences and wires the
 * listeners, and the dialogs write values back through SettingsAndParameters when their save
 * button runs saveValueDependsFromType. The field typeOfAction carries the open dialog's code from
 * MySettingsListener to that save step and is set back to -1 by every dialog button. The three
 * checkbox flags persist in the "setting preferences" file and are reloaded in onResume.
 */
package application.womancalendarlite.android.activities.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import application.WomanCalendarLite.R;
import application.womancalendarlite.android.activities.app.ThemeActivity;
import application.WomanCalendarLite.android.application.Globals;
import application.womancalendarlite.android.googledrive.fragment.GoogleDriveHostActivity;
import application.womancalendarlite.android.migrate.MigrateHistoryActivity;
import application.WomanCalendarLite.support.interfaces_and_superclasses.ParameterInterface;
import application.WomanCalendarLite.support.settings.Days;
import application.WomanCalendarLite.support.settings.PasswordClass;
import application.WomanCalendarLite.support.settings.SettingsAndParameters;
import application.WomanCalendarLite.widget.MyCalendarWidgetActivity;

import java.util.List;

/**
 * Settings screen activity. It keeps view references and the pending dialog code as fields so that
 * dialog callbacks created later can reach them.
 */
public class Settings extends Activity {
	
/**
 * Code of the dialog now open: 0 mode, 1 cycle length, 2 menstruation length, 3 minimum, 4
 * maximum, 5 secret question, 6 password, 9 reset settings, 10 reset history, and -1 for none. It
 * is set in MySettingsListener.onClick and read by saveValueDependsFromType and createDaysDialog.
 */
int typeOfAction=-1;
/**
 * Suffix appended to every number in the length fields: a space plus the R.string.days text, built
 * once in onCreate.
 */
String dStr;
/**
 * Mode parameter held while the mode list is shown; the adapter registers its radio buttons in it,
 * and row taps set its check position.
 */
ParameterInterface inter;
Resources res;
/**
 * Font taken from Globals when the activity object is constructed and applied to the listed text
 * views by setTypeFace.
 */
Typeface typeface=Globals.getTypeface1();

/**
 * Handle on the "setting preferences" file that stores the flags CHECKBOX1 to CHECKBOX3.
 */
SharedPreferences sPref;
SettingsAndParameters settingsAndParameters;
/**
 * Reads and writes the password and secret question for the two text dialogs and for the password
 * checkbox.
 */
PasswordClass passwordClass; 

CheckBox check1,check2, check3;

TextView maxLength, minLength, modeView, lengthC, lengthM;

LinearLayout relativeCheck1,relativeCheck2,relativeCheck3;

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.settings);
    
    setAdvertisment();
    res=getResources();
    passwordClass=new PasswordClass();
    // Private file for the checkbox flags; the password and reset handlers open the same file
    // name, so both sides write the same flags.
    sPref = getSharedPreferences("setting preferences",MODE_PRIVATE);
    // Shared instance, so values saved here are the ones the rest of the app reads through
    // Globals.
    settingsAndParameters=Globals.getInstance().getSettingsAndParameters();
    
    // Must be built before the first setValueOnTextField call, which appends it.
    dStr=" "+res.getString(R.string.days);
    
    modeView = (TextView)findViewById(R.id.modeView);
	// The initial mode comes from the stored preference, default 1, and is used as an index into
	// R.array.mode_array.
	setViewDependsMode(settingsAndParameters.getValueFromPref("CALCULATION MODE",1));
	
	lengthC=(TextView)findViewById(R.id.lengthCycle);
	// Each length field starts from its stored preference, with defaults of 28, 4, 18 and 45 days,
	// the same fallbacks createDaysDialog passes to Days.
	setValueOnTextField( lengthC,settingsAndParameters.getValueFromPref("LENGTHCYCLE", 28));
	
	lengthM=(TextView)findViewById(R.id.lengthMV);
	setValueOnTextField( lengthM,settingsAndParameters.getValueFromPref("LMENSTRUATION", 4));
	
	minLength=(TextView)findViewById(R.id.minLengthV);
	setValueOnTextField( minLength,settingsAndParameters.getValueFromPref("MIN_LENGTH", 18));
	
	maxLength=(TextView)findViewById(R.id.maxLengthV);
	setValueOnTextField( maxLength,settingsAndParameters.getValueFromPref("MAX_LENGTH", 45));
	
	relativeCheck1=(LinearLayout)findViewById(R.id.relativeRemindFertile);
	check1=(CheckBox)findViewById(R.id.checkRemindFertile);
	// The whole row toggles the box: the new state is the inverse of the current one and is
	// committed to disk before the reminder logic is told.
	relativeCheck1.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			boolean checked=!check1.isChecked();
			check1.setChecked(checked);
			SharedPreferences.Editor ed = sPref.edit();
		    ed.putBoolean("CHECKBOX1", checked);
		    ed.commit();
		    // Hands the new flag to the notification analysis object in Globals.
		    setFertileReminder(checked);
		}
	});
	
	relativeCheck2=(LinearLayout)findViewById(R.id.relativeRemindOvulation);
	check2=(CheckBox)findViewById(R.id.checkRemindOvulation);
	relativeCheck2.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			boolean checked=!check2.isChecked();
			check2.setChecked(checked);
			SharedPreferences.Editor ed = sPref.edit();
		    ed.putBoolean("CHECKBOX2", checked);
		    ed.commit();
		    setOvulationReminder(checked);
		}
	});
	
	relativeCheck3=(LinearLayout)findViewById(R.id.relativeUsePassword);
	check3=(CheckBox)findViewById(R.id.usePasswordCheck);
	relativeCheck3.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			boolean checked=!check3.isChecked();
			// Turning the flag on with no stored password opens the password dialog. The call
			// returns at once, so the box is still checked and saved as true here; the dialog's
			// cancel button, or a blank save, turns it back to false.
			if(checked&&!passwordClass.isSetPassword())createChangePasswordDialog();
			
			check3.setChecked(checked);
			SharedPreferences.Editor ed = sPref.edit();
		    ed.putBoolean("CHECKBOX3", checked);
		    ed.commit();
		    
		}
	});
	
	// Each setter binds one row to a MySettingsListener code or to an activity launch. Their order
	// does not matter because nothing runs until a row is tapped.
	setModeDialog();
		
	setCycleLengthDialog();
	
	setMenstruationLengthDialog();
	
	setMinCycleLengthDialog();
	
	setMaxCycleLengthDialog();
	
	setMigratingHistory();
	
	setChangeSecretQuestionDialog();
	
	setChangePasswordDialog();
	
	setResetSettingsDialog();
	
	setResetHistoryDialog();

	setRateListener();
	
	setShareListener();

	setRecoveryListener();
	
	setThemeListener();
	
	setWidgetListener();
	  
	// Help button opens a list of help texts with icons.
	Button question=(Button)findViewById(R.id.question);
	question.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			createQuestionDialog();	
		}
	});	
	
	// Needs modeView and the length fields, which are found earlier in this method.
	setTypeFace();
	
}

void setAdvertisment(){
}

/**
 * Looks each label up by id; every id must exist in R.layout.settings, or findViewById returns
 * null and the setTypeface call throws a NullPointerException.
 */
void setTypeFace(){
	
	modeView.setTypeface(typeface);
	lengthC.setTypeface(typeface);
	lengthM.setTypeface(typeface);
	minLength.setTypeface(typeface);
	maxLength.setTypeface(typeface);
	
	
	
	((TextView)findViewById(R.id.tmode)).setTypeface(typeface);
	((TextView)findViewById(R.id.lengthC)).setTypeface(typeface);
	((TextView)findViewById(R.id.lengthC)).setTypeface(typeface);
	((TextView)findViewById(R.id.lengthM)).setTypeface(typeface);
	((TextView)findViewById(R.id.minLength)).setTypeface(typeface);
	((TextView)findViewById(R.id.maxLength)).setTypeface(typeface);
	
	((TextView)findViewById(R.id.remindFP)).setTypeface(typeface);
	
	((TextView)findViewById(R.id.changeSQ)).setTypeface(typeface);
	((TextView)findViewById(R.id.migratingTheme)).setTypeface(typeface);
	((TextView)findViewById(R.id.changePS)).setTypeface(typeface);
	
	((TextView)findViewById(R.id.settingsByDefault)).setTypeface(typeface);
	((TextView)findViewById(R.id.estimate)).setTypeface(typeface);
	((TextView)findViewById(R.id.share)).setTypeface(typeface);
	((TextView)findViewById(R.id.recovery)).setTypeface(typeface);
	((TextView)findViewById(R.id.deleteAll)).setTypeface(typeface);
	
	((TextView)findViewById(R.id.remindNM)).setTypeface(typeface);
	((TextView)findViewById(R.id.usePS)).setTypeface(typeface);
	((TextView)findViewById(R.id.theme)).setTypeface(typeface);
	((TextView)findViewById(R.id.widget)).setTypeface(typeface);
	
	
}

/**
 * A missing key reads as false, so on a fresh install all three boxes show unchecked.
 */
void getCheckBoxState(String nameOfCheckBox,CheckBox checkBox ){
	boolean b=sPref.getBoolean(nameOfCheckBox, false);
	checkBox.setChecked(b);
	
}

/**
 * Hands the fertile-reminder flag to the notification analysis in Globals; called after the
 * preference is committed.
 */
void setFertileReminder(boolean b){
	Globals.getInstance().getNotificationAnalysis().setCheckBox1Changed(b);
	}

/**
 * Same as setFertileReminder, but for the ovulation-reminder flag.
 */
void setOvulationReminder(boolean b){
	Globals.getInstance().getNotificationAnalysis().setCheckBox2Changed(b);
	}

/**
 * Redraws every value field from the live SettingsAndParameters objects rather than from
 * preferences, so after resetSettings the screen shows the reset values.
 */
void updateTextFields(){
	int mode=settingsAndParameters.getMode().getCheckPosition();
	
	int lc=settingsAndParameters.getCycleLength().getParameter();
	
    int lm=settingsAndParameters.getMenstruationLength().getParameter();
    
    int min=settingsAndParameters.getMinCycleLength().getParameter();
    
    int max=settingsAndParameters.getMaxCycleLength().getParameter();
	
    setViewDependsMode(mode);
    
    setValueOnTextField(lengthC, lc);
    
	setValueOnTextField(lengthM, lm);
	
	setValueOnTextField(minLength, min);
	
	setValueOnTextField(maxLength, max);
	
	setValueOnTextField(lengthC,settingsAndParameters.getCycleLength().getParameter());
}
	
/**
 * Codes 0 to 4 go to MySettingsListener: 0 opens the mode list, and 1 to 4 open the day-count
 * dialog for their parameter.
 */
void setModeDialog(){
	LinearLayout modeLayout=(LinearLayout)findViewById(R.id.mode);
	
    modeLayout.setOnClickListener(new MySettingsListener(0));	
}

void setCycleLengthDialog(){
	LinearLayout relativeLayout=(LinearLayout)findViewById(R.id.setLengthOfCycle);
    
    relativeLayout.setOnClickListener(new MySettingsListener(1));
    
}

void setMenstruationLengthDialog(){
	LinearLayout relativeLayout=(LinearLayout)findViewById(R.id.lengthMenstr);
	
    relativeLayout.setOnClickListener(new MySettingsListener(2));
}

void setMinCycleLengthDialog(){
	LinearLayout relativeLayout=(LinearLayout)findViewById(R.id.minL);
	
	relativeLayout.setOnClickListener(new MySettingsListener(3));
}

void setMaxCycleLengthDialog(){
	LinearLayout relativeLayout=(LinearLayout)findViewById(R.id.maxL);
	
	relativeLayout.setOnClickListener(new MySettingsListener(4));
}

/**
 * Opens MigrateHistoryActivity; no result is read back.
 */
void setMigratingHistory(){
	LinearLayout migratingLayout=(LinearLayout)findViewById(R.id.migratingThemeL);
	migratingLayout.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Settings.this, MigrateHistoryActivity.class);
            startActivity(intent);
		}
		
	});
}

/**
 * Codes 5 and 6 open the two text dialogs, and codes 9 and 10 open the yes/no reset confirmations.
 */
void setChangeSecretQuestionDialog(){
	LinearLayout changeSQuestionLayout=(LinearLayout)findViewById(R.id.changeSecretQuestionLayout);
	changeSQuestionLayout.setOnClickListener(new MySettingsListener(5));
}

void setChangePasswordDialog(){
	LinearLayout changePassLayout=(LinearLayout)findViewById(R.id.changePasswordLayout);
	changePassLayout.setOnClickListener(new MySettingsListener(6));
}


void setResetSettingsDialog(){
	LinearLayout relativeLayout=(LinearLayout)findViewById(R.id.rSettingsByDefault);
	relativeLayout.setOnClickListener(new MySettingsListener(9));
}

void setResetHistoryDialog(){
	LinearLayout relativeLayout=(LinearLayout)findViewById(R.id.rDeleteAll);
	relativeLayout.setOnClickListener(new MySettingsListener(10));
}

void setRateListener(){
	findViewById(R.id.rEstimate).setOnClickListener(new View.OnClickListener(){

		public void onClick(View v) {
			// Tries the store app through the market scheme first. If no app handles that scheme,
			// ActivityNotFoundException sends the same package id to the web store address.
			Uri uri = Uri.parse("market://details?id="+getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			// These flags keep the store screen out of this task's history and start it as a
			// separate document task.
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
			                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
			                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			try {
			    startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
			    startActivity(new Intent(Intent.ACTION_VIEW,
			           Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
			}
		}
		
	});
}

void setShareListener(){
	findViewById(R.id.rShare).setOnClickListener(new View.OnClickListener(){

		public void onClick(View v) {
			// The message resource must contain the marker "ooo". replaceFirst swaps its first
			// occurrence for the store link, and a message without the marker is sent unchanged.
			String shareString=getResources().getString(R.string.share_message);
			String link="http://play.google.com/store/apps/details?id=" + getPackageName();
			shareString=shareString.replaceFirst("ooo", link);
			Intent sendIntent = new Intent();
	        sendIntent.setAction(Intent.ACTION_SEND);
	        sendIntent.putExtra(Intent.EXTRA_TEXT, shareString);
	        sendIntent.setType("text/plain");
	        
	        // Starts the send intent only when at least one activity accepts a text/plain
	        // ACTION_SEND; if none does, the tap does nothing.
	        PackageManager packageManager = getPackageManager();
	        List<ResolveInfo> activities = packageManager.queryIntentActivities(sendIntent,
	                PackageManager.MATCH_DEFAULT_ONLY);
	        boolean isIntentSafe = activities.size() > 0;

	        if (isIntentSafe) {
	            startActivity(sendIntent);
	        }
	        
		}
		
	});
}

void setRecoveryListener(){
	findViewById(R.id.rRecovery).setOnClickListener(new View.OnClickListener(){

		public void onClick(View v) {
			Intent intent = new Intent(Settings.this, GoogleDriveHostActivity.class);
        	startActivity(intent);
		}
		
	});
}

/**
 * The theme and widget rows each start their own activity with no extras.
 */
void setThemeListener(){
	findViewById(R.id.rTheme).setOnClickListener(new View.OnClickListener(){

		public void onClick(View v) {
			Intent intent = new Intent(Settings.this, ThemeActivity.class);
        	startActivity(intent);
		}
		
	});
}

void setWidgetListener(){
	findViewById(R.id.rWidget).setOnClickListener(new View.OnClickListener(){

		public void onClick(View v) {
			Intent intent = new Intent(Settings.this, MyCalendarWidgetActivity.class);
        	startActivity(intent);
		}
		
	});
}

void createModeDialog(){
	AlertDialog.Builder builder=createDialogAndSetParametersDependsFromSDK();
	String t=res.getString(R.string.mode);
	TextView tv=getTitleView();
	tv.setText(t);
		  
	// Names and icons pair by index: row i shows mode_array[i] with the icon at position i of
	// mode_drawable_array.
	String[] mood_array=res.getStringArray(R.array.mode_array);
	TypedArray icons_mood = getResources().obtainTypedArray(R.array.mode_drawable_array);
	builder.setCustomTitle(tv);
	// Save runs saveValueDependsFromType with typeOfAction 0, which stores the chosen mode and
	// updates modeView.
	setCloseButtons(builder);
	ListAdapter lAdapter=createListAdapterWithRadio(mood_array,icons_mood,R.layout.list_item3,0);
	// No item listener is passed. Row taps are handled by the adapter's own views, and the choice
	// stays in the mode object until save.
	builder.setAdapter(lAdapter, null);
		  
	builder.create();
	// Skips showing while the activity is finishing, when there is no live window to attach a
	// dialog to.
	if(!isFinishing())builder.show();
}

/**
 * Yes/no confirmation. setResetButtons with true resets settings and the password.
 */
void createResetSettingsDialog(){
	boolean isResetSettings=true;
	AlertDialog.Builder builder=createDialogAndSetParametersDependsFromSDK();
	String t=res.getString(R.string.reset_settings_title);
	TextView tv=getTitleView();
	tv.setText(t);
	builder.setCustomTitle(tv);
	
	t=res.getString(R.string.reset_settings_question);
	builder.setMessage(t);
	
	setResetButtons(builder,isResetSettings);
		  
	builder.create();
	if(!isFinishing())builder.show();
}

void createChangePasswordDialog(){
	
	// Call the builder helper first, because it sets Days.isLowApi, which the title-color line
	// below reads.
	AlertDialog.Builder builder=createDialogAndSetParametersDependsFromSDK();
	LayoutInflater inflater = getLayoutInflater();
	// Reuses the two-field secret question layout; the second field and its title are hidden
	// below, so only one entry shows.
	final View layout= inflater.inflate(R.layout.change_secret_question, null, true);
	TextView t1=(TextView)layout.findViewById(R.id.title1);
	if(Days.isLowApi)t1.setTextColor(getResources().getColor(R.color.months_color));
	final EditText ed1 = (EditText)layout.findViewById(R.id.edit1);
	EditText ed2= (EditText)layout.findViewById(R.id.edit2);
	ed2.setVisibility(View.GONE);
	String pass=passwordClass.getPassword();
	// "-1" marks a value that has not been set
	if(!pass.equals("-1"))ed1.setText(pass);
	
	TextView tv1=(TextView)layout.findViewById(R.id.title1);
	TextView tv2=(TextView)layout.findViewById(R.id.title2);
	String title1=res.getString(R.string.enter_pass);
	tv1.setText(title1);
	tv2.setVisibility(View.GONE);
	String t=res.getString(R.string.change_password);
	TextView tv=getTitleView();
	tv.setText(t);
	builder.setCustomTitle(tv);
	builder.setView(layout);
	
	String save=res.getString(R.string.save);
	String cancel=res.getString(R.string.cancel);
	// The positive button carries the cancel label. It clears the flag only when no password is
	// stored, so cancelling a change keeps an existing password and its checkbox.
	builder.setPositiveButton(cancel, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialogInterface, int i) {
			if(!passwordClass.isSetPassword()){
				check3.setChecked(false);
			    SharedPreferences sPr = getSharedPreferences("setting preferences",MODE_PRIVATE);
			    SharedPreferences.Editor ed = sPr.edit();
			    ed.putBoolean("CHECKBOX3", false);
			    ed.commit();
			}
			typeOfAction=-1;	
		}
	});
	// The negative button carries the save label.
	builder.setNegativeButton(save, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialogInterface, int i) {
			String password=ed1.getText().toString();
			// A blank or spaces-only entry is refused: the flag is cleared and committed as false,
			// a toast is shown, and nothing is stored.
			if(password.trim().length()==0){
				check3.setChecked(false);
				SharedPreferences sPr = getSharedPreferences("setting preferences",MODE_PRIVATE);
			    SharedPreferences.Editor ed = sPr.edit();
			    ed.putBoolean("CHECKBOX3", false);
			    ed.commit();
				typeOfAction=-1;
				Toast.makeText(getApplicationContext(), R.string.empty_str, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// After the password is stored, the box is cleared on screen only if PasswordClass
			// still reports no password.
			passwordClass.setPassword(password);
			if(!passwordClass.isSetPassword())check3.setChecked(false);
			
			typeOfAction=-1;
		}
	});
	
	// The keyboard request waits for onShow, so the field is on screen when input is requested.
	final InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	final AlertDialog dialog = builder.create();

	dialog.setOnShowListener(new DialogInterface.OnShowListener() {
	    @Override
	    public void onShow(DialogInterface dialog) {
	        imm.showSoftInput(ed1, InputMethodManager.SHOW_IMPLICIT);
	    }
	});

	if(!isFinishing())dialog.show();
}

void createChangeSecretQuestionDialog(){
	
	AlertDialog.Builder builder=createDialogAndSetParametersDependsFromSDK();
	LayoutInflater inflater = getLayoutInflater();
	final View layout= inflater.inflate(R.layout.change_secret_question, null, true);
	TextView title1=(TextView)layout.findViewById(R.id.title1);
	TextView title2=(TextView)layout.findViewById(R.id.title2);
	if(Days.isLowApi){
		int color=getResources().getColor(R.color.months_color);
		title1.setTextColor(color);
		title2.setTextColor(color);
	}
	
	final EditText ed1 = (EditText)layout.findViewById(R.id.edit1);
	final EditText ed2= (EditText)layout.findViewById(R.id.edit2);
	String sq=passwordClass.getSQ();
	String answer=passwordClass.getSQAnswer();
	if(!sq.equals("-1"))ed1.setText(sq);
	if(!answer.equals("-1"))ed2.setText(answer);
	
	String t=res.getString(R.string.change_s_q);
	TextView tv=getTitleView();
	tv.setText(t);
	builder.setCustomTitle(tv);
	builder.setView(layout);
	
	String save=res.getString(R.string.save);
	String cancel=res.getString(R.string.cancel);
	// Cancel leaves the stored question and answer untouched.
	builder.setPositiveButton(cancel, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialogInterface, int i) {
			typeOfAction=-1;	
		}
	});
	// Save stores both texts as typed, with no checks here, and clears the pending code.
	builder.setNegativeButton(save, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialogInterface, int i) {
			String sq=ed1.getText().toString();
			String answer=ed2.getText().toString();
			passwordClass.setSQ(sq);
			passwordClass.setSQAnswer(answer);
			
			typeOfAction=-1;
		}
	});
	
	final InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	final AlertDialog dialog = builder.create();

	dialog.setOnShowListener(new DialogInterface.OnShowListener() {
	    @Override
	    public void onShow(DialogInterface dialog) {
	        imm.showSoftInput(ed1, InputMethodManager.SHOW_IMPLICIT);
	    }
	});

	if(!isFinishing())dialog.show();
}

/**
 * Yes/no confirmation. setResetButtons with false wipes the stored history.
 */
void createResetHistoryDialog(){
	boolean isResetSettings=false;
	AlertDialog.Builder builder=createDialogAndSetParametersDependsFromSDK();
	String t=res.getString(R.string.reset_history_title);
	TextView tv=getTitleView();
	tv.setText(t);
	builder.setCustomTitle(tv);
	
	t=res.getString(R.string.reset_history_question);
	builder.setMessage(t);
	
	setResetButtons(builder,isResetSettings);
		  
	builder.create();
	if(!isFinishing())builder.show();
}

/**
 * Only number 0, the mode list, is built; any other number returns null. clearList empties the
 * mode object's list first, so buttons from an earlier mode dialog are dropped before new rows
 * register theirs.
 */
ListAdapter createListAdapterWithRadio(final String[] items,final TypedArray icons,final int listItem,int number){
	ArrayAdapter<String> adapter = null;
	switch(number){
	case 0:
		inter=settingsAndParameters.getMode();
		inter.clearList();
		// Read once when the adapter is built; later taps change the mode object, not this copy.
		final int chPos=inter.getCheckPosition();
		
		adapter = new ArrayAdapter<String>(getApplicationContext(),listItem,items){

		    final LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    ViewHolder holder;
		    RadioButton rb;
		    
		    @Override
		    public View getView(final int position, View convertView, ViewGroup parent) {
		      if (convertView == null) {
		          convertView = inflater.inflate(listItem, null);
		          holder = new ViewHolder();
		          holder.icon = (ImageView) convertView.findViewById(R.id.icon);
		          holder.title = (TextView) convertView.findViewById(R.id.title);
		          rb=(RadioButton)convertView.findViewById(R.id.radioB);
		          if (rb!=null&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
		          	rb.setBackgroundResource(R.drawable.mybuttonbackground);
		          }
		          inter.addInList(rb);
		         
		          // The initial check is applied only when a row view is first inflated; a
		          // recycled view keeps whatever state it already has.
		          if (chPos==position&&chPos!=-1)rb.setChecked(true);
		          convertView.setOnClickListener(new View.OnClickListener(){

		      			public void onClick(View view) {
		      			// Records the tapped position in the mode object; nothing is saved until
		      			// the save button is pressed.
		      			inter.setCheckPosition(position);
		      			}
		      		}
		          );
		          convertView.setTag(holder);
		      } else {
		          holder = (ViewHolder) convertView.getTag();
		      }
		      
		      holder.title.setText(items[position]);
		      holder.icon.setImageResource(icons.getResourceId(position, -1));

		      return convertView;
		    }

		    class ViewHolder {
		      ImageView icon;
		      TextView title;
		    }
		    
		    
		};
		break;
	}
	
	 return adapter;
}

/**
 * No is the positive button and only clears the pending code; yes is the negative button and runs
 * the chosen reset.
 */
void setResetButtons(AlertDialog.Builder builder,final boolean isResetSettings){
	String yes=res.getString(R.string.yes);
	String no=res.getString(R.string.no);
	builder.setPositiveButton(no, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialogInterface, int i) {
			
			typeOfAction=-1;	
		}
	});
	builder.setNegativeButton(yes, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialogInterface, int i) {
				
			// A settings reset also commits the password flag as false before resetSettings clears
			// the box and the stored password.
			if(isResetSettings){
				SharedPreferences.Editor ed = sPref.edit();
			    ed.putBoolean("CHECKBOX3", false);
			    ed.commit();
				resetSettings();
			}
			else removeAllTheHistory();
				
			typeOfAction=-1;
		}
	});
	
	
}

/**
 * Empties the in-memory history and the history in Room, flags the screens to refresh, and
 * overwrites both stored history strings with empty text. This cannot be undone.
 */
void removeAllTheHistory(){
	Globals.getInstance().getWrapper().getGlobalMap().clear();
	Globals.getInstance().repository.clearHistory();
	Globals.getInstance().setRefresh(true);
	// This local sPref opens the separate "map" file, not the checkbox file held in the field.
	SharedPreferences sPref = getSharedPreferences("map", MODE_PRIVATE);
    SharedPreferences.Editor ed = sPref.edit();
    ed.putString("saved_text", "");
    ed.putString("saved_text2", "");
    ed.commit();
}

void resetSettings(){
	if(check3!=null)check3.setChecked(false);
	
	passwordClass.resetVariables();
	
	settingsAndParameters.resetAllValues();

	// Reads the reset values back into the text fields.
	updateTextFields();
	
			
}

/**
 * setCancelable(false) blocks dismissal by back press or outside touch, so the dialog ends only
 * through one of these buttons, each of which sets typeOfAction back to -1.
 */
void setCloseButtons(AlertDialog.Builder builder){
	
	String saveS=res.getString(R.string.save);
	String closeS=res.getString(R.string.close);
	builder.setCancelable(false)
	       .setPositiveButton(closeS, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   typeOfAction=-1;
	           }
	       })
	        .setNegativeButton(saveS, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   saveValueDependsFromType();
	        	   typeOfAction=-1;
	           }
	       });
}

/**
 * Dispatches on the pending code. Example: saving the maximum row (code 4) calls
 * saveNumberValue(4) and shows the returned value, then redraws lengthC from getCycleLength so the
 * cycle field shows whatever cycle length the save left. Codes outside 0 to 4 save nothing, but
 * notifications are still refreshed.
 */
void saveValueDependsFromType(){
	switch(typeOfAction){
	case 0:
		int value=settingsAndParameters.saveMode();
		setViewDependsMode(value);
		break;
	case 1:
		value = settingsAndParameters.saveLengthCycle();
		setValueOnTextField( lengthC,value);
		break;
	case 2:
		value = settingsAndParameters.saveNumberValue(typeOfAction);
		setValueOnTextField( lengthM,value);
		break;		
	case 3:
		value = settingsAndParameters.saveNumberValue(typeOfAction);
		setValueOnTextField( minLength, value);
		setValueOnTextField( lengthC,settingsAndParameters.getCycleLength().getParameter());
		break;
	case 4:
		value = settingsAndParameters.saveNumberValue(typeOfAction);
		setValueOnTextField( maxLength,value);
		setValueOnTextField(lengthC,settingsAndParameters.getCycleLength().getParameter());
		break;	
	}
	Globals.getInstance().getNotificationAnalysis().refreshNotifications();

}



/**
 * Example: value 28 gives "28" followed by dStr, which is a space and the days text.
 */
void setValueOnTextField(TextView textView,int value){
	 textView.setText(value+dStr);
	
	}

/**
 * mode must be a valid index into R.array.mode_array, or an ArrayIndexOutOfBoundsException is
 * thrown; the name is shown in lower case.
 */
void setViewDependsMode(int mode){
	String mode_array[]=res.getStringArray(R.array.mode_array);
	String t=mode_array[mode];
	modeView.setText(t.toLowerCase());
	
}

/**
 * Codes 1 to 4 pick the Days object and its fallback value; any other code returns before a dialog
 * is built.
 */
void createDaysDialog(int typeOfParameter){
	      
		Days cl;
		int defaultV;
		switch(typeOfParameter){
	case 1:
		cl=settingsAndParameters.getCycleLength();
		defaultV=28;
		break;
	case 2:
		cl=settingsAndParameters.getMenstruationLength();
		defaultV=4;
		break;
	case 3:
		cl=settingsAndParameters.getMinCycleLength();
		defaultV=18;
		break;
	case 4:
		cl=settingsAndParameters.getMaxCycleLength();
		defaultV=45;
		break;
    default: return;
		}
		
		AlertDialog.Builder builder=createDialogAndSetParametersDependsFromSDK();
		
		String t;
		// The title check reads typeOfAction, not the parameter. The two agree because
		// MySettingsListener sets typeOfAction to the same code just before calling here. Code 2
		// gets the menstruation title; 1, 3 and 4 get the cycle title.
		if(typeOfAction==2)t=res.getString(R.string.slm);
		else t=res.getString(R.string.slc);
		TextView tv=getTitleView();
		tv.setText(t);
		
		final InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		LayoutInflater inflater = getLayoutInflater();
		View layout= inflater.inflate(R.layout.cycle_layout, (ViewGroup)findViewById(R.id.tempL), true);
		final EditText editText = (EditText)layout.findViewById(R.id.weight_field);
		
		ImageButton plusB=(ImageButton)layout.findViewById(R.id.plus_temp);
		ImageButton minusB=(ImageButton)layout.findViewById(R.id.minus_temp);
		// Days wires the field and the plus and minus buttons itself, using the fallback value
		// picked above.
		cl.setViews(editText, plusB, minusB,defaultV);
		
		builder.setCustomTitle(tv);
		builder.setView(layout);
		
		// Save goes through saveValueDependsFromType with the current code, 1 to 4.
		setCloseButtons(builder);
		
		// The selector drawables for the buttons are applied only from Honeycomb on, the same API
		// level at which the themed builder is used.
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB){
			Drawable minus = getResources().getDrawable(R.drawable.bminus_selector);
			Drawable plus = getResources().getDrawable(R.drawable.bplus_selector);
		    plusB.setImageDrawable(plus);
		    minusB.setImageDrawable(minus);
		}
		
		AlertDialog dialog = builder.create();
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface dialog) {
		    	imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		    }
		});

		if(!isFinishing())dialog.show();
}

/**
 * Each dialog gets a new title view, because a view can have only one parent. This one starts
 * empty, and callers set the text.
 */
TextView getTitleView(){
	TextView title = new TextView(this); 
	title.setText("");                               
	title.setPadding(10, 10, 10, 10);          
	title.setGravity(Gravity.CENTER);              
	title.setTextColor(Color.WHITE);                
	title.setTextSize(20);                          
	title.setTextColor(Color.GRAY);
	return title;
}

/**
 * Picks the themed builder on Honeycomb and later. As a side effect it sets the static
 * Days.isLowApi, which the password and secret question dialogs read right after this call.
 */
AlertDialog.Builder createDialogAndSetParametersDependsFromSDK(){
	AlertDialog.Builder builder;
	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
		builder = new AlertDialog.Builder(this,R.style.MyAppTheme2);
		Days.isLowApi=false;
	}
	else {
		builder = new AlertDialog.Builder(this);
		Days.isLowApi=true;
	}
	return builder;
}

void createQuestionDialog(){
	AlertDialog.Builder builder=createDialogAndSetParametersDependsFromSDK();
	
	Resources res = getResources();
	String help = res.getString(R.string.help);
	TextView tv = getTitleView(help);
	
	createHelpDialog(builder,res,tv);
}

TextView getTitleView(String string) {
	TextView title = new TextView(this);
	title.setText(string);
	title.setPadding(10, 10, 10, 10);
	title.setGravity(Gravity.CENTER);
	title.setTextColor(Color.WHITE);
	title.setTextSize(20);
	title.setTextColor(Color.GRAY);
	return title;
}

/**
 * Help texts and icons pair by index; the close button does nothing beyond dismissing the dialog.
 */
void createHelpDialog(AlertDialog.Builder builder,Resources res,TextView tv){

	String[] text_array = res.getStringArray(R.array.settings_help_array);
	TypedArray icons_array = getResources().obtainTypedArray(R.array.settings_help_drawable_array);
	
	setBuilderTitle(builder,tv);
	ListAdapter la = createHelpAdapter(text_array,icons_array,R.layout.help_item);
	
	
	String closeS = res.getString(R.string.close);
	builder.setPositiveButton(closeS, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
  
      }

  });
	
   builder.setAdapter(la, null);

   builder.create();
   if(!isFinishing()){
   builder.show();
   }
	
}

/**
 * Works like the mode adapter but has no radio buttons or tap handling. An icon is set only when
 * the typed array holds a resource at that position; otherwise the row keeps the layout's own
 * image.
 */
ListAdapter createHelpAdapter(final String[] items,final TypedArray icons,final int listItem){
	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),listItem,items){

	    final LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    ViewHolder holder;
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	      if (convertView == null) {
	          convertView = inflater.inflate(listItem, null);
	          holder = new ViewHolder();
	          holder.icon = (ImageView) convertView.findViewById(R.id.icon);
	          holder.title = (TextView) convertView.findViewById(R.id.title);
	         
	          convertView.setTag(holder);
	      } else {
	          holder = (ViewHolder) convertView.getTag();
	      }
	      
	      holder.title.setText(items[position]);
	      int res=icons.getResourceId(position, -1);
	      if(res!=-1)holder.icon.setImageResource(res);
	      return convertView;
	    }

	    class ViewHolder {
	      ImageView icon;
	      TextView title;
	    }
	    
	    
	};
	return adapter;
}

/**
 * Makes the boxes match the file each time the screen returns. It also gives them their first
 * state, since onCreate never reads the flags.
 */
@Override
protected void onResume() {
	super.onResume();
	getCheckBoxState("CHECKBOX1",check1);
	getCheckBoxState("CHECKBOX2",check2);
	getCheckBoxState("CHECKBOX3",check3);
}

void setBuilderTitle(AlertDialog.Builder builder,TextView tv){
	builder.setCustomTitle(tv);
}

@Override
protected void onStop() {
	super.onStop();
}

/**
 * Binds one row to an action code. onClick stores the code in typeOfAction before opening the
 * dialog, because the dialog's save handler reads it later; codes 1 to 4, and any code not listed,
 * go to createDaysDialog.
 */
class MySettingsListener implements View.OnClickListener{
final int actionType;

public MySettingsListener(int actionType){
	this.actionType=actionType;
}

public void onClick(View v) {
	typeOfAction=actionType;
	switch(actionType){
	case 0:
		createModeDialog();
		break;
	case 5:
		createChangeSecretQuestionDialog();
		break;
	case 6:
		createChangePasswordDialog();
		break;
	case 9:
		createResetSettingsDialog();
		break;
	case 10:
		createResetHistoryDialog();
		break;
	default:
		createDaysDialog(actionType);
		break;
	}
}
}

}
