/*
 * Auto-complete text field whose suggestions come from a text file, one entry per line in the form
 * text #useCount $order. loadSuggestions reads the file into a string list for the adapter and
 * into Suggestion records. recordUse changes a record's count and order in memory, and
 * saveSuggestions writes all records back in the same form. loadSuggestions must therefore run
 * before the other two can see any entries. setType picks the keyboard behaviour, and a touch
 * opens the drop-down when the adapter has items.
 */
package lannebex.mercurio.basesupport.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class JAutoFromFileDescrEditTextView extends AutoCompleteTextView {
    protected boolean firstPass = false;
    protected boolean secondPass = false;
    protected int cachedHeight = Integer.MAX_VALUE,
            cachedWidth = Integer.MAX_VALUE;

    /**
     * eEdit sets the Next IME action, eMeasure hides the keyboard on Done or Next, and eUndef, the
     * starting value, does neither.
     */
    public enum Mode {
        eUndef(-1),
        eMeasure(0),
        eEdit(1);
        public final int value;

        Mode(int myValue) {
            value = myValue;
        }

    }

    /**
     * Kept in the same order as the list returned by loadSuggestions, and cleared by each load.
     */
    protected ArrayList<Suggestion> suggestions; //array di suggerimenti con contatori
    protected Mode mode;

    @SuppressLint("NewApi")
    public JAutoFromFileDescrEditTextView(Context context) {
        super(context);
        applyStyle();
        suggestions = new ArrayList<>();
        mode = Mode.eUndef;
    }

    @SuppressLint("NewApi")
    public JAutoFromFileDescrEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
        suggestions = new ArrayList<>();
        mode = Mode.eUndef;
    }

    public void setType(Mode myMode) {
        mode = myMode;
        if (mode == Mode.eEdit) {
            setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
    }

    @SuppressLint("NewApi")
    protected void applyStyle() {
        setBackgroundResource(R.drawable.lbs_editlist_selector);
        double scale = 1.0;
        if (!isInEditMode())
            scale = ((BaseApplication) getContext().getApplicationContext()).getScaleFactor();

        setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.scaleDimension(getResources(), 20, scale));
        setThreshold(1); // Attivo i suggerimenti non appena c'e' almeno un
        // carattere digitato.
    }

    /**
     * Case-insensitive linear scan returning the first match's index, or -1 when there is none;
     * for example "palo" finds a stored "Palo". A null argument throws.
     */
    public int indexOfSuggestion(String mySuggestion) {
        for (int i = 0; i < suggestions.size(); i++) {
            if (mySuggestion.compareToIgnoreCase(suggestions.get(i).text) == 0)
                return i;
        }
        return -1;
    }

    //------------------------------------------------------------------------------------------------------------

    public ArrayList<String> loadSuggestions(String myNomeFile) {
        suggestions.clear();
        ArrayList<String> str_suggestions = new ArrayList<>();
        String folder;
        String myItem;

        // An empty name selects the shared combo folder and DescrizionePun.txt; any other name
        // selects the user combo folder and that name plus ".txt".
        if (myNomeFile.isEmpty()) {
            folder = NativeLibGdk1io.GetComboFolderWthSlash();//nomi disponibili
        } else {
            folder = NativeLibGdk1io.GetComboUtenteFolderWthSlash();//personalizzati
        }
        folder = folder.substring(0, folder.length() - 1);// tolgo "/"

        int str_end1;
        int str_end2;
        String str_ordine = "";
        String str_uso = "";


        File temp_file = new File(folder, myNomeFile.isEmpty() ? "DescrizionePun.txt" : myNomeFile.concat(".txt"));
        try {
            BufferedReader in = new BufferedReader(new FileReader(temp_file));
            String s;

            // Reading stops at end of file or at the first empty line, so entries after a blank
            // line are not loaded.
            while ((s = in.readLine()) != null && !s.isEmpty()) {
                // Fields are cut from the end. For "Palo #3 $2" the part after the last '$' gives
                // order "2" and leaves "Palo #3"; the part after the last '#' then gives use "3"
                // and leaves "Palo".
                str_end1 = s.lastIndexOf("$");
                if (str_end1 >= 0) {
                    str_ordine = s.substring(str_end1 + 1);
                    s = s.substring(0, str_end1);
                    s = s.trim();
                }
                str_end2 = s.lastIndexOf("#");
                if (str_end2 >= 0) {
                    str_uso = s.substring(str_end2 + 1);
                    s = s.substring(0, str_end2);
                    s = s.trim();
                }

                myItem = s;
                if (!(str_suggestions.contains(myItem))) {
                    str_suggestions.add(myItem); // fino a qua ho solo lista che poi verrà passata all'adapter
                    int v_ord = NativeLibMercurio.parseIntOrDefault(str_ordine);
                    int v_uso = NativeLibMercurio.parseIntOrDefault(str_uso);
                    suggestions.add(new Suggestion(myItem, v_uso, v_ord));
                }
            }
            in.close();
        } catch (IOException ignored) {
        }
        // A missing or unreadable file ends in the catch, and the lists hold whatever was read
        // before the failure.
        return str_suggestions;
    }

    /**
     * Does nothing for text not found. Otherwise the entry's count rises by one and its order
     * becomes the list size. Every other entry with order above 0 and at least the old order drops
     * by one; for example orders 1, 2, 3, after using the first, become 3, 1, 2.
     */
    public void recordUse(String usedSuggestion) {
        int idx = indexOfSuggestion(usedSuggestion);
        if (idx < 0)
            return;
        Suggestion s = suggestions.get(idx);
        s.useCount++;
        int oldOrder = s.order;
        s.order = suggestions.size();
        for (int i = 0; i < suggestions.size(); i++) {
            if (i != idx && suggestions.get(i).order > 0 && suggestions.get(i).order >= oldOrder) {
                suggestions.get(i).order--;
            }
        }
    }

    /**
     * Picks the same folder and file as loadSuggestions for the same argument, and FileWriter
     * replaces the file's contents.
     */
    public void saveSuggestions(String myNomeFile) {
        String folder;

        if (myNomeFile.isEmpty())
            folder = NativeLibGdk1io.GetComboFolderWthSlash();
        else
            folder = NativeLibGdk1io.GetComboUtenteFolderWthSlash();

        folder = folder.substring(0, folder.length() - 1);

        File temp_file = new File(folder, myNomeFile.isEmpty() ? "DescrizionePun.txt" : myNomeFile.concat(".txt"));

        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(temp_file));

            for (int i = 0; i < suggestions.size(); i++) {
                // Locale.US keeps the numbers in ASCII digits for loadSuggestions to read back;
                // for example "Palo" with count 3 and order 2 gives "Palo #3 $2".
                String line = String.format(Locale.US, "%s #%d $%d\n", suggestions.get(i).text, suggestions.get(i).useCount, suggestions.get(i).order);
                if (!line.isEmpty()) {
                    out.write(line);
                }

            }
            out.close();

        } catch (IOException ignored) {
        }
    }

    /**
     * An empty myNomeFile loads the shared description file. The text is set only when myLabelEdit
     * is non-empty.
     */
    public boolean setSuggestionsAndText(Context myContext, String myLabelEdit, String myNomeFile)
    {
        ArrayAdapter<String> roadAdapter = new ArrayAdapter<>(myContext, android.R.layout.simple_dropdown_item_1line, loadSuggestions(myNomeFile));
        setAdapter(roadAdapter); // agganciato adapter suggerimenti personalizzati

        boolean isDefinedLabelEdit = !myLabelEdit.isEmpty();

        if (isDefinedLabelEdit) {
            setText(myLabelEdit);
        }

        return isDefinedLabelEdit;//true se valore impostato
    }

    //------------------------------------------------------------------------------------------------------------

    @Override
    public void onEditorAction(int actionCode) {
        /* Nasconde la tastiera in modalita' misura */
        if (mode == Mode.eMeasure && (actionCode == EditorInfo.IME_ACTION_DONE || actionCode == EditorInfo.IME_ACTION_NEXT)) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
        }
        super.onEditorAction(actionCode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch opens the drop-down first if it is closed, then the normal touch handling runs.
        if (!isPopupShowing())
            showDropDown();

        return super.onTouchEvent(event);
    }

    @Override
    public void getWindowVisibleDisplayFrame(Rect r) {
        // The bottom is overwritten after the platform fills the rectangle, so every caller of
        // this method on this view gets the altered frame.
        super.getWindowVisibleDisplayFrame(r);
        r.bottom = -3000; // altera il frame visibile usato per posizionare il menu a tendina
    }

    protected boolean showDropDownOnEmpty = false;

    public void setShowDropDownOnEmpty(boolean showOnEmpty) {
        showDropDownOnEmpty = showOnEmpty;
    }

    public boolean isShowDropDownOnEmpty() {
        return showDropDownOnEmpty;
    }

    @Override
    public void showDropDown() {
        // Opens the list only when an adapter is set and holds at least one item; otherwise the
        // call does nothing.
        if (getAdapter() != null && getAdapter().getCount() > 0) {
            super.showDropDown();
        }
    }

    /**
     * One line of the suggestion file: the text, the count after '#' and the order after '$'.
     */
    class Suggestion {
        protected String text;
        protected int useCount;
        protected int order;

        Suggestion(String text, int useCount, int order) {
            this.text = text;
            this.useCount = useCount;
            this.order = order;
        }
    }
}
