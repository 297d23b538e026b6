/*
 * Auto-complete text field backed by a plain line file in the combo folder. loadLines reads unique
 * entries with any '#' suffix removed, and saveLines rewrites the file with a new entry placed
 * first. On API 16 and later, the editor action moves focus to the next-focus-forward view when
 * one is found. A touch opens the drop-down whenever the adapter has items.
 */
package lannebex.mercurio.basesupport.component;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class JAutoFromFileEditTextView extends AutoCompleteTextView {
    protected boolean stage1Done = false,stage2Done = false;
    protected int cachedHeight = Integer.MAX_VALUE,
            cachedWidth = Integer.MAX_VALUE;


    @SuppressLint("NewApi")
    public JAutoFromFileEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    @SuppressLint("NewApi")
    protected void applyStyle() {
        setBackgroundResource(R.drawable.lbs_editlist_selector);

        double scale = 1.0;
        if (!isInEditMode()) {
            scale = ((BaseApplication) getContext().getApplicationContext()).getScaleFactor();
        }

        setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.scaleDimension(getResources(), 20, scale));
        setFocusable(true);
    }

    /**
     * myFileName is used as given, with no extension added. Reading stops at end of file or the
     * first blank line, the text from the last '#' on is cut off and trimmed, and exact duplicates
     * are dropped; for example "Palo #0" and "Palo #5" give one "Palo". A read error ends in the
     * catch with the lines read so far.
     */
    public ArrayList<String> loadLines( String myFileName )
    {
        ArrayList<String> suggestions = new ArrayList<>();
        String folder;
        String myItem;

        folder = NativeLibGdk1io.GetComboFolderWthSlash();
        folder = folder.substring(0, folder.length() - 1);// tolgo "/"

        int str_end;

        File temp_file = new File (folder, myFileName);
        try {
            BufferedReader in = new BufferedReader(new FileReader(temp_file));
            String s;
            while ((s = in.readLine()) != null && !s.isEmpty())
            {
                str_end = s.lastIndexOf("#");
                if (str_end >= 0) {
                    s = s.substring(0, str_end);
                    s = s.trim();
                }

                myItem = s;
                if (!(suggestions.contains(myItem)))
                    suggestions.add(myItem);
            }

            in.close();

        } catch (IOException ignored) {
        }

        return suggestions;
    }

    /**
     * Reloads the current lines, then rewrites the file. Index -1 writes myUltimoText first if it
     * is new and non-empty, and each line gets " #0", so earlier counts become 0. For example,
     * lines A, B saved with "C" give C #0, A #0, B #0, while saving "A" keeps A, B.
     */
    public void saveLines(String myFileName, String myUltimoText)
    {
        ArrayList<String> suggestions = loadLines( myFileName );
        String folder;
        String myLine;
    
    
        folder = NativeLibGdk1io.GetComboFolderWthSlash();
        folder = folder.substring(0, folder.length() - 1);// tolgo "/"
    
    
        File temp_file = new File (folder, myFileName);
        try    {
            BufferedWriter out = new BufferedWriter ( new FileWriter(temp_file) );
            for (int i=-1; i<suggestions.size();i++)
            {
                myLine = "";
                if (i==-1)
                {
                    if (!(suggestions.contains(myUltimoText)))
                        myLine = myUltimoText;
                }
                else
                    myLine = suggestions.get(i);
    
    
                if (!(myLine.isEmpty()))
                {
                    out.write (myLine.concat(" #0\n"));
                }
    
            }
            out.close();
        
        } catch (IOException ignored) {
        }
    }

    /**
     * Looks up the view named by getNextFocusForwardId (-1 means none set) under the accessibility
     * parent, makes it focusable and focuses it. Returns true only when that view exists.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean getParentForAccessibility_afterJellyBean() {
        int currentFocusForwardID = getNextFocusForwardId();
        if (currentFocusForwardID != -1) {
            if (getParentForAccessibility() != null) {
                View nextView = ((View) getParentForAccessibility()).findViewById(currentFocusForwardID);
            /* See if we found a view */
                if (nextView != null) {
                    nextView.setFocusable(true);
                    nextView.requestFocus();
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onEditorAction(int actionCode) {
        // When focus moved, the default editor action is skipped; otherwise, and below API 16, it
        // runs as usual.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)// if case for screen with focus for accessibility
        {
            if (!getParentForAccessibility_afterJellyBean())
                super.onEditorAction(actionCode);
        } else
            super.onEditorAction(actionCode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPopupShowing()) {
            showDropDown();
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void getWindowVisibleDisplayFrame(Rect r) {
        super.getWindowVisibleDisplayFrame(r);
        // The bottom is replaced after the platform fills the rectangle, for every caller on this
        // view.
        r.bottom = -3000;// altera il frame visibile usato per posizionare il menu a tendina
    }

    protected boolean showDropDownOnEmpty = false;

    public void setShowDropDownOnEmpty(boolean showOnEmpty)
    {
        showDropDownOnEmpty = showOnEmpty;
    }

    public boolean isShowDropDownOnEmpty()
    {
        return showDropDownOnEmpty;
    }

    @Override
    public void showDropDown()
    {
        // Opens the list only if an adapter is set and has at least one item.
        if (getAdapter() != null  && getAdapter().getCount() > 0){
            super.showDropDown();
        }
    }
}
