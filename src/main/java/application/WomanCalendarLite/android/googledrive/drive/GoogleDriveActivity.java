/*
 * Screen for backing up and restoring the calendar history on Google Drive through a DriveDAO,
 * plus an auto-save toggle whose state and chosen option are kept by PrefWorker. Backup serializes
 * the global day map with Java serialization, Base64-encodes it and wraps it in JSON with today's
 * date. Restore fetches that JSON, shows its date, and after confirmation decodes it into a map
 * that replaces the in-memory history and is saved. The action buttons stay disabled until
 * onConnected, and the DAO is rebuilt around the base activity's client on every onResume.
 */
package application.WomanCalendarLite.android.googledrive.drive;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.android.googledrive.drive.dao.DriveDAO;
import application.WomanCalendarLite.android.googledrive.drive.dao.DriveDAOImpl;
import application.WomanCalendarLite.android.googledrive.help.Constants;
import application.WomanCalendarLite.android.googledrive.help.PrefWorker;
import application.WomanCalendarLite.support.global.GlobalsCollectionWrapper;
import application.WomanCalendarLite.support.parameters.StateForDay;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleDriveActivity extends GoogleDriveBaseActivity {

	Button saveButton;
	Button signOut;
	DriveDAO dao;
	Button recoverButton;
	Button back;
	CharSequence[] items;
	AlertDialog levelDialog;
	PrefWorker pw;
	ToggleButton autoSaving;

	Handler handler = new Handler();

	/**
	 * Index of the chosen auto-save option, loaded from PrefWorker and preselected in the option
	 * dialog.
	 */
	int select = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_google_drive);

		saveButton = (Button) findViewById(R.id.saveData);
		recoverButton = (Button) findViewById(R.id.recoverData);
		signOut = (Button) findViewById(R.id.sign_out);
		back = (Button) findViewById(R.id.back);
		autoSaving = (ToggleButton) findViewById(R.id.toggleButton1);

		items = new CharSequence[] {
				getString(R.string.toggle_mes1),
				getString(R.string.toggle_mes2) };

		saveButton.setOnClickListener(saveListener);
		recoverButton.setOnClickListener(recoverListener);
		signOut.setOnClickListener(signOutListener);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// These actions need a connected client, so they stay disabled until onConnected enables
		// them.
		saveButton.setEnabled(false);
		recoverButton.setEnabled(false);
		signOut.setEnabled(false);

		pw = new PrefWorker(this);
		select = pw.getToggleSelect();
		// The stored state is applied before the listener is attached, so restoring a checked
		// toggle does not open the option dialog.
		autoSaving.setChecked(pw.getToggleState());
		autoSaving
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecking, including the programmatic unchecks on cancel and sign-out,
						// also passes through here and stores false without opening a dialog.
						pw.setToggleState(isChecked);
						if (isChecked)
							createToggleDialog();
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recreated on each resume so the DAO wraps the client the base activity currently holds.
		dao = new DriveDAOImpl(getGoogleApiClient());

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
		saveButton.setEnabled(true);
		recoverButton.setEnabled(true);
		signOut.setEnabled(true);
	}

	// Asks for the auto-saving option when auto-saving is switched on.
	void createToggleDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Picking an item saves it at once, so the choice is kept even if the dialog then closes
		// without OK.
		builder.setSingleChoiceItems(items, select,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						select = item;
						pw.saveToggleSelect(select);
						// The handler was created on the main thread, so this runs there after 250
						// ms, leaving the selection visible briefly before the dialog closes.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (levelDialog != null
												&& levelDialog.isShowing())
											levelDialog.dismiss();
									}
								});
							}
						}, 250);

					}
				});

		// Cancel, like dismissing through back below, switches the toggle off, and its listener
		// then stores false.
		builder.setNegativeButton(getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						autoSaving.setChecked(false);
					}
				});

		builder.setPositiveButton(getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pw.saveToggleSelect(select);
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				autoSaving.setChecked(false);
			}
		});
		levelDialog = builder.create();
		levelDialog.show();

	}

	View.OnClickListener saveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Posted to the base activity's handler rather than building the dialog directly in
			// the click.
			asyncHandler.post(new Runnable() {
				@Override
				public void run() {
					createBackupDialog();
				}
			});

		}
	};

	View.OnClickListener recoverListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			asyncHandler.post(new Runnable() {
				@Override
				public void run() {
					final String message = getString(R.string.mes1);
					final String title = getString(R.string.mes2);
					showProgressBar(title, message);
					// The progress bar shown above is hidden in every branch of the result
					// handling below.
					dao.getData(new ResultCBck() {

						@Override
						public void result(final String string) {
							asyncHandler.post(new Runnable() {
								@Override
								public void run() {
									// The DAO reports a missing backup with Constants.emptyResult,
									// which gets its own message instead of a parse attempt.
									if (Constants.emptyResult.equals(string))
										showMessage(getString(R.string.mes5));
									else {
										// A null result means the JSON could not be parsed or
										// lacked one of the two keys.
										String arr[] = mapFromJson(string);
										if (arr == null)
											showMessage(getString(R.string.errorMes));
										else {
											// Index 1 holds the backup date and index 0 the
											// encoded map, matching the order mapFromJson returns.
											String date = arr[1];

											String message = getString(R.string.mes7) + date ;

											createQuestionDialog(
													getString(R.string.mes2),
													message, arr[0]);
										}
									}
									hideProgressBar();
								}
							});
						}
					});
				}
			});
		}
	};

	View.OnClickListener signOutListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Unchecking the toggle also stores false through its listener, so auto-save is off
			// after sign-out.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					autoSaving.setChecked(false);

				}
			});
			signOut();
		}
	};

	
	/**
	 * On OK, serializes the current global map, wraps it with today's date, and uploads it. The
	 * progress bar is hidden and the activity closed in the save callback.
	 */
	void createBackupDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.backup_mes))
				.setMessage("")
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								final String message = getString(R.string.mes1);
								final String title = getString(R.string.mes3);
								showProgressBar(title, message);

								GlobalsCollectionWrapper wrapper = Globals
										.getInstance().getWrapper();
								HashMap<String, StateForDay> map = wrapper
										.getGlobalMap();
								String strData = null;
								try {

									// Java serialization plus Base64 yields text that can go in a
									// JSON string. fromString reverses it on restore.
									strData = GoogleDriveActivity.toString(map);
									strData = mapToJson(strData);
									dao.saveData(strData, new ResultCBck() {
										
										@Override
										public void result(String string) {
											hideProgressBar();
											finish();

										}
									});

								} catch (IOException e) {
									e.printStackTrace();
								}


								// strData stays null only when serialization threw, and then no
								// save was started, so the progress bar is hidden here instead of
								// in the callback.
								if (strData == null ) {
									hideProgressBar();
									
								}
							}
						})
				.setNegativeButton(android.R.string.cancel, null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	/**
	 * The confirm dialog cannot be dismissed by back or by touching outside, so the user must
	 * choose OK or Cancel.
	 */
	void createQuestionDialog(String title, String message,
			final String mapStr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {

									// The cast is unchecked. A payload that is not a serialized
									// map fails here or later when the map is used.
									HashMap<String, StateForDay> map = (HashMap<String, StateForDay>) GoogleDriveActivity
											.fromString(mapStr);

									GlobalsCollectionWrapper wrapper = Globals
											.getInstance().getWrapper();
									Globals globals = Globals.getInstance();
									SharedPreferences preferences = getSharedPreferences(
											Globals.MAP_PR, Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = preferences
											.edit();
									// Blanking both preference entries stops the older stored
									// history from being read back over the restored map.
									editor.putString(Globals.SAVED_DATA, "");
									editor.putString(Globals.SAVED_MAIN, "");
									editor.commit();

									// The temporary map is cleared so that no entries from the old
									// history remain mixed with the restored one.
									wrapper.getTempMap().clear();
									wrapper.setGlobalMap(map);

									// The optimization runs on this thread, so it finishes before
									// the state is saved.
									globals.setRefresh(true);
									globals.getOptimizer().optimization();
									globals.saveGlobalState();
									// Makes the next readAddState return false once.
									globals.setAddState(false);

								} catch (IOException e) {
									e.printStackTrace();
									showMessage(getString(R.string.errorMes));
									// On a decode failure the activity stays open and the current
									// history is left unchanged.
									return;
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
									showMessage(getString(R.string.errorMes));
									return;
								}
								// finish comes before the success message. The message relies on
								// the base activity's showMessage.
								finish();
								showMessage(getString(R.string.mes6));
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Inverse of toString. The string is Base64-decoded with the same DEFAULT flags, then read
	 * back as a single object.
	 */
	private static Object fromString(String s) throws IOException,
			ClassNotFoundException {
		byte[] data = Base64.decode(s, Base64.DEFAULT);
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
				data));
		Object o = ois.readObject();
		ois.close();
		return o;
	}

	/**
	 * Base64.DEFAULT inserts line breaks into long output, and the DEFAULT decode in fromString
	 * accepts them.
	 */
	public static String toString(Serializable o) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(o);
		// Closing the stream before toByteArray flushes its buffered bytes, so the encoded data is
		// complete.
		oos.close();
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	
	/**
	 * Returns null if the JSON cannot be built. The date is a display string in the device's
	 * default locale and format, and restore only shows it to the user.
	 */
	String mapToJson(String map) {
		Date today = Calendar.getInstance().getTime();
		DateFormat df = DateFormat.getDateInstance();
		String reportDate = df.format(today);

		String s = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put(Constants.keyMap, map);
			obj.put(Constants.keyDate, reportDate);
			s = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	
	/**
	 * Returns {map, date}, or null when the text is not JSON or lacks either key, because get
	 * throws JSONException for a missing key.
	 */
	String[] mapFromJson(String str) {
		String result[] = null;
		try {
			JSONObject obj = new JSONObject(str);
			String map = obj.get(Constants.keyMap).toString();
			String date = obj.get(Constants.keyDate).toString();

			result = new String[] { map.toString(), date.toString() };

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
