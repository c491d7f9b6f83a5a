/*
 * Gate screen that decides whether the user reaches the calendar tabs. On create it first sends
 * screens 310 pixels wide or narrower to an exit screen. It then reads the CHECKBOX3 flag from the
 * "setting preferences" store: when false it opens the tabs at once, and when true it shows a
 * password field whose OK button compares the input with the stored password. A second button
 * opens a dialog that lets the user in by answering the stored secret question instead. Every
 * successful path ends in startTabActivity, which finishes this activity so it is not left behind
 * the tabs.
 */
package application.WomanCalendarLite.android.activities.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.activities.tabs.CalendarTabActivity;
import application.WomanCalendarLite.support.settings.PasswordClass;

public class PassActivity extends Activity {
	/**
	 * Source of the stored password and of the secret question and its answer.
	 */
	PasswordClass passwordClass = new PasswordClass();

	/**
	 * Password input; assigned only in the branch where a password is required, so checkPassword
	 * relies on that branch having run.
	 */
	EditText ed1;
	Button security;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// Example: a display reporting 300 pixels wide fails the check and goes to the exit
			// screen; one reporting 480 passes.
			if (!checkForMinWidth()) {
				Intent i = new Intent(this, ExitActivity.class);
				startActivity(i);
				finish();
			} else {
				setContentView(R.layout.pass);
				SharedPreferences savedValues = getSharedPreferences(
						"setting preferences",
						Context.MODE_PRIVATE);
				boolean isPasswordChecked = savedValues.getBoolean("CHECKBOX3",
						false);
				// CHECKBOX3 defaults to false, so a missing entry means no password prompt.
				if (!isPasswordChecked) {
					startTabActivity();
				} else {
					ed1 = (EditText) findViewById(R.id.password);
					security = (Button) findViewById(R.id.security);
					Button okButton = (Button) findViewById(R.id.okButton);
					okButton.setOnClickListener(new View.OnClickListener() {

						public void onClick(View view) {
							if (checkPassword()) {
								startTabActivity();
							} else {
								String text = getResources().getString(
										R.string.wrongPas);
								Toast.makeText(getApplicationContext(), text,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
					SecurityListener secListener = new SecurityListener();
					security.setOnClickListener(secListener);
				}
			}
		}catch(Exception e){
			// Any failure while building the screen falls back on the flag: with no password it
			// goes straight to the tabs, otherwise it closes rather than skip the prompt.
			if (!isPasswordEnabled()) {
				startTabActivity();
			} else {
				finish();
			}
		}
	}
	
	
	/**
	 * Reports whether a password is required; an error while reading preferences answers true, so
	 * the failure path in onCreate closes the screen instead of opening the tabs.
	 */
	private boolean isPasswordEnabled() {
		try {
			SharedPreferences savedValues = getSharedPreferences(
					"setting preferences",
					Context.MODE_PRIVATE);
			return savedValues.getBoolean("CHECKBOX3", false);
		} catch (Exception e) {
			return true;
		}
	}
	
	
	/**
	 * Compares the raw pixel width, not density-independent units, so the 310 limit covers a
	 * different physical width on each screen density.
	 */
	boolean checkForMinWidth(){
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		if(width<=310) {
			return false;
		} else {
			return true;
		}
	}
	
	
	/**
	 * Exact, case-sensitive match between the stored password and the typed text; an empty field
	 * matches only an empty stored value.
	 */
	boolean checkPassword() {
		String encryptedPas = passwordClass.getPassword();
		String encrUsPas = ed1.getText().toString();
		if (encryptedPas.equals(encrUsPas)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Builds the intent from the application context and finishes this screen, so Back from the
	 * tabs does not return here.
	 */
	void startTabActivity(){
		Intent intent = new Intent(getApplicationContext(),
				CalendarTabActivity.class);
		startActivity(intent);
		finish();
	}

	
	
	@Override
	protected void onStop() { 
	   super.onStop(); 
	}
	
	
	/**
	 * Handles the security button: shows the secret question dialog, or a toast when no answer has
	 * been stored.
	 */
	class SecurityListener implements View.OnClickListener {
		/**
		 * Kept so the OK handler can dismiss the dialog before opening the tabs.
		 */
		AlertDialog dialog;
		@Override
		public void onClick(View v) {
			createSecretQuestionDialog();
		}
		
		void createSecretQuestionDialog(){
			final String sqAnswer = passwordClass.getSQAnswer();
			//default means -1, и если он не установлен
			if (sqAnswer.equals("-1")) {
				String text = getResources().getString(R.string.sqMessage1);
				Toast.makeText(getApplicationContext(), text,
						Toast.LENGTH_SHORT).show();
			} else {
				final String secretQuestion = passwordClass.getSQ();
				AlertDialog.Builder builder = createDialogAndSetParametersDependsFromSDK();

				String sequesnceQuestion = getResources().getString(
						R.string.seqQ);
				TextView customTitle = getTitleView();
				customTitle.setText(sequesnceQuestion);
				builder.setCustomTitle(customTitle);
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.secret_question, null,
						true);
				// This local shadows the activity's password field; it is the answer box inside
				// the dialog.
				final EditText ed1 = (EditText) layout
						.findViewById(R.id.weight_field);
				//резервная дичь если не получили секретный вопрос из паролькласса
				if (secretQuestion == null || secretQuestion.equals("-1")) {
				} else {
					ed1.setHint(secretQuestion);
				}
				builder.setView(layout);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String ans1 = ed1.getText().toString();
								// Exact match against the stored answer; a wrong answer only shows
								// a toast.
								if (sqAnswer.equals(ans1)) {
									if (SecurityListener.this.dialog != null)
										SecurityListener.this.dialog.dismiss();
									startTabActivity();
								} else {
									String text = getResources().getString(
											R.string.sqMessage2);
									Toast.makeText(getApplicationContext(),
											text, Toast.LENGTH_SHORT).show();
								}
							}
						});

				// Fetched before the dialog is built so the show listener can raise the keyboard
				// for the answer field.
				final InputMethodManager imm = (InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE);
				dialog = builder.create();
				//клава показывается только тогда когда диалог полностью появился на экране-только тогда вызывается ondShow Listener
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						imm.showSoftInput(ed1, InputMethodManager.SHOW_IMPLICIT);
					}
				});
				dialog.show();
			}
		}
		
		
		
		
		/**
		 * Builds the centred title view; the second colour call wins, so the title text is gray.
		 */
		TextView getTitleView() {
			TextView customTitle = new TextView(PassActivity.this);
			customTitle.setPadding(10, 10, 10, 10);
			customTitle.setGravity(Gravity.CENTER);
			customTitle.setTextColor(Color.WHITE);
			customTitle.setTextSize(20);
			customTitle.setTextColor(Color.GRAY);
			return customTitle;
		}
		
		
		/**
		 * The themed builder constructor needs API 11 (Honeycomb); older versions get the default
		 * dialog theme.
		 */
		Builder createDialogAndSetParametersDependsFromSDK(){
			final int sdk = android.os.Build.VERSION.SDK_INT;
			Builder builder;
			if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				builder = new Builder(PassActivity.this, R.style.MyAppTheme2);
			} else {
				builder = new Builder(PassActivity.this);
			}
			return builder;
		}
    }
}
