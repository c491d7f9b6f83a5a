/*
 * Keeps the free-text note for a day in sync with an EditText and with the gallery. A TextWatcher
 * copies every edit into the shared StringBuilder. saveState commits that text as the confirmed
 * value and updates the adapter's note image. rollToOldState restores the last committed text.
 * setEditText must be called before saveState, because saveState reads editText without a null
 * check.
 */
package application.WomanCalendarLite.support.parameters;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.support.adapters.ImageAdapter;
import application.WomanCalendarLite.support.interfaces_and_superclasses.ButtonInterface;
import application.WomanCalendarLite.support.interfaces_and_superclasses.GalleryDialogInterface;
import application.WomanCalendarLite.support.model.Model2;

import java.util.ArrayList;
import java.util.List;

public class Note implements ButtonInterface, GalleryDialogInterface {
    public boolean isSet;
    StringBuilder note=new StringBuilder();
    /**
     * Holds the last committed note text. rollToOldState restores from it, and setEditText
     * preloads the field with it.
     */
    String saveState;
    EditText editText;
    ImageAdapter adapter;
    int span=R.drawable.span;
    Activity activity;

    public Note(Activity activity, ImageAdapter adapter){
        this.activity=activity;
        this.adapter=adapter;
    }

    public StringBuilder getNote() {
        return note;
    }

    /**
     * StateForDay.getNote returns a fresh copy, so after this call the note no longer shares a
     * buffer with the stored day. When no note is set, the old text and saveState are left
     * untouched and only isSet is cleared.
     */
    public void recoverNote(StateForDay state){
        if (state.isNoteSet()){
            isSet=true;
            note = state.getNote();
            saveState = note.toString();
        }else isSet = false;
    }

    public void setEditText(EditText editText){
        this.editText=editText;
        editText.setText(saveState);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The watcher reads the note field on each edit, so it keeps writing into the
                    // current buffer even after recoverNote has replaced it.
                    note.replace(0, note.length(), s.toString());
                }catch (Exception e){

                }
            }
        });
        // Moves the cursor to the end of the restored text, so typing continues after it.
        editText.setSelection(editText.getText().length());
    }

    void hideKeyBoard(){
        if (editText!=null){
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void clear(){
        // clear empties the buffer in place instead of replacing it, so other holders of the
        // object returned by getNote see it emptied. Setting the EditText to "" also fires the
        // watcher, which writes "" again.
        if (note.length() > 0) note.delete(0, note.length());
        saveState="";
        isSet=false;
        if (editText!=null)editText.setText("");
        adapter.clearNoteImage();
    }

    @Override
    public void saveState() {
        // Text made only of whitespace counts as empty. For example, "   " goes to the else branch
        // and wipes the note and its image.
        if (editText.getText().toString().trim().length() > 0) {
            adapter.setNoteImage();
            saveState = note.toString();
            // isSet is only raised here and is never lowered on this branch. It is lowered through
            // clear or recoverNote.
            if (!saveState.trim().equals("")){
                isSet = true;
            }
        }else {
            adapter.clearNoteImage();
            clear();
        }
        hideKeyBoard();
    }

    @Override
    public void rollToOldState() {
        // Only the buffer is restored. Any text still showing in the EditText is not reset here.
        if (saveState != null)note.replace(0, note.length(), saveState);
        else note.delete(0, note.length());
        hideKeyBoard();
    }

    @Override
    public void clearParameter() {
        clear();
        hideKeyBoard();
    }

    @Override
    public List<Model2> getModels() {
        List<Model2> list = new ArrayList<Model2>();
        // When the note is unset, no entry is returned, even if the buffer still holds typed but
        // uncommitted text.
        if (isSet) {
            String temp = note.toString();
            Model2 model = new Model2(temp, span, true);
            model.setNote(true);
            list.add(model);
        }
        return list;
    }

    @Override
    public Model2 getTitleDivider() {
        String title = activity.getString(R.string.note);
        Model2 m = new Model2(title, span, true);
        return m;
    }
}
