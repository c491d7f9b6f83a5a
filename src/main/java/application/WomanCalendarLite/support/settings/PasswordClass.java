/*
 * Reads and writes three strings in the app's shared preferences under the keys PASSWORD, SQ and
 * SQAnswer, with "-1" marking an unset entry. Setters turn null or blank input into "-1" before
 * committing, and the isSet checks compare against that marker. A cleared entry and one never set
 * therefore look the same.
 */
package application.WomanCalendarLite.support.settings;

import android.content.SharedPreferences;

import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.other.Log;

//class for Settings
public class PasswordClass {
	SharedPreferences preferences;
	
	public PasswordClass()
	{
		preferences = Globals.getInstance().getSharedPreferences();
	}
	public String getPassword ()
	{
		// узнаем пароль
		return preferences.getString("PASSWORD", "-1");
	}
	public String getSQ ()
	{
		// узнаем секретный вопрос
		return preferences.getString("SQ", "-1");
		
	}
	public String getSQAnswer ()
	{
		// узнаем ответ на секретный вопрос
		return preferences.getString("SQAnswer", "-1");
	}
	/**
	 * Writes the marker to all three keys, with one commit each.
	 */
	public void resetVariables()
	{
		setPassword( "-1");
		setSQ( "-1");
		setSQAnswer( "-1");
	}
	public boolean isSetPassword()
	{
		return  !getPassword ().equals("-1");
	}
	public boolean isSetSecretQuestion()
	{
		return !getSQ ().equals("-1");
	}
	public boolean isSetSQAnswer()
	{
		return !getSQAnswer ().equals("-1");
	}
		String checkForEmptyString( String string )
		{
		// Blank means empty after trim, so whitespace-only input is also stored as the marker.
		if(string == null) string = "-1";
		else if(string.trim().length() == 0  )string = "-1";
		return string;
		}
		
	public void setPassword ( String str )
	{
		// если произведен сброс пароля, то сохраняем  string = "-1"
		str = checkForEmptyString( str);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("PASSWORD", str);
		edit.commit();
	}
	public void setSQ ( String str )
	{
		str = checkForEmptyString( str);
		Log.v("setSQ  = "+ str);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("SQ", str);
		edit.commit();
	}
	
	public void setSQAnswer ( String str )
	{
		str = checkForEmptyString( str);
		Log.v("setAnswer");
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("SQAnswer", str);
		edit.commit();
	}


}
