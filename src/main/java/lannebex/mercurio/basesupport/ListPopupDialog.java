/*
 * Shows a titled popup list of command labels near a touch point and reports the command id the
 * user picks. The constructor shifts the touch position and maps each command id to a string
 * resource. buildDialog then builds and shows an AlertDialog around a list view, places its window
 * at the stored offset and sends item clicks to notifySelected. Selection listeners are held in an
 * ItemList: a pick goes to all of them, while a cancel or dismiss sends -1 to the first one only.
 */
package lannebex.mercurio.basesupport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.main.R;

@SuppressLint("DefaultLocale")
public class ListPopupDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
	//++ private data
	private ItemList<SelectionListener> selectionListeners = new ItemList<SelectionListener>();
    private String[] labels;
    private int[] commandIds;
	private final Activity activity;
    private float x;
    private float y;
    ListView listView;
	Dialog dialog;
	
	
	//++ Contructor
	public ListPopupDialog(Activity activity, float x, float y, int[] ids) {
        this.activity = activity;
        
        //-- Adjust dialog position
        x -= 300;
        y -= 240;
        // Worked example: a touch at (200, 500) gives x = -100, which is below 0 and so becomes 0,
        // and y = 260; a touch at (900, 500) gives x = 600 - 250 = 350.
        if (x < 0) {
        	x += 100;
        }
        else {
            x -= 250;
        }
        
        //-- Set position
        this.x = x;
        this.y = y;

        //-- Setup elements
        labels = new String[ids.length];
        // labels and commandIds share indexes, so list position i in the dialog maps back to
        // commandIds[i].
        commandIds = new int[ids.length];
        for (int loop = 0; loop < ids.length; loop++) {
        	labels[loop] = labelFor(ids[loop]);
        	commandIds[loop] = ids[loop];
        }
	}

	//-- Map a command id to its label; unknown ids show the arc command
	private String labelFor(int commandId) {
		int resId = 0;
		// The default branch sits in the middle of the switch but still catches only ids that
		// match no case, such as 10 or 12.
		switch (commandId) {
		case 6:
			resId = R.string.CommandProperty_Str;
			break;
		case 1:
			resId = R.string.CommandDelete_Str;
			break;
		case 2:
			resId = R.string.CommandMove_Str;
			break;
		case 3:
			resId = R.string.CommandRotate_Str;
			break;
		case 4:
			resId = R.string.CommandScale_Str;
			break;
		case 11:
			resId = R.string.CommandModPtLib_Str;
			break;
		default:
			resId = R.string.CommandPiccArc_Str;
			break;
		case 7:
			resId = R.string.CommandPicchPnt_Str;
			break;
		case 8:
			resId = R.string.CommandPiccLine_Str;
			break;
		case 9:
			resId = R.string.CommandPiccPolyLine_Str;
			break;
		case 5:
			resId = R.string.CommandCOGO_Str;
			break;
		case 0:
			resId = R.string.CommandCopy_Str;
			break;
		}
		return new String(activity.getResources().getString(resId));
	}
	
	@SuppressLint("InflateParams")
	public Dialog buildDialog() {
		//-- Set initially dialog to null
		dialog = null;
		
		//-- Create inflater
        LayoutInflater inflater = activity.getLayoutInflater();
        
        //-- Create content views for title and list
        View titleView = inflater.inflate(R.layout.lbs_popup_cad_title, null);
        // This local listView is the root of the inflated layout; the field with the same name is
        // set below to the ListView found inside it.
        View listView = inflater.inflate(R.layout.lbs_popup_cad_listview, null);
        
		//-- Setup title
		TextView textView = (TextView)titleView.findViewById(R.id.cad_popup_Title);
		textView.setText(R.string.PopupTitle);
        
		//-- Prepare builder
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCustomTitle(titleView);
        builder.setView(listView);
        
        //-- Set transparency
        listView.setBackgroundResource(R.color.color_transparent);
        
        //-- Resolve listview
        this.listView = (ListView)listView.findViewById(R.id.cad_popup_listview);
		// Labels are added in constructor order, which keeps list positions aligned with
		// commandIds.
		ArrayAdapter<String> adapter =  new ArrayAdapter<String>(activity, R.layout.lbs_popup_listrow);
		
		//-- Fill list with items
        for (int loop = 0; loop < labels.length; loop++) {
        	adapter.add(labels[loop]);
        }

        //-- Assign to list
        this.listView.setAdapter(adapter);
        
        //-- Assign a listener
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // On a click, all listeners first get commandIds[position], and then the dialog is
            // cancelled. Cancelling runs onCancel, and the dismiss that follows runs onDismiss, so
            // the first listener then receives -1 as well.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            	//-- Notify selection
            	notifySelected(position);

            	//-- Select the current element
            	ListPopupDialog.this.listView.setSelection(position);
            	
            	//-- Hide the list
            	dialog.cancel();
            }
        });
        
        //-- Build the dialog
        dialog = builder.show();
        // The listeners are attached after show, because builder.show is what creates the dialog.
        dialog.setOnDismissListener(this);
        dialog.setOnCancelListener(this);
        
        //-- Setup size
        Window window = dialog.getWindow();
        // The width is a fixed 450 pixels, and the height wraps the list.
        window.setLayout(450, WindowManager.LayoutParams.WRAP_CONTENT);
        
        //-- Set position
        WindowManager.LayoutParams wlp = window.getAttributes(); 
        // The offsets computed in the constructor go into the window's layout params and take
        // effect through setAttributes.
        wlp.x = (int)x;
        wlp.y = (int)y;
        window.setAttributes(wlp);

        //-- I'm done
		return dialog;
	}

	// DialogInterface.OnDismissListener implementation.
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Needs at least one registered listener, because get(0) throws IndexOutOfBoundsException
		// on an empty list.
		selectionListeners.getItems().get(0).onSelected(-1);
	}

	// DialogInterface.OnCancelListener implementation
	@Override
	public void onCancel(DialogInterface dialog) {
		// Has the same precondition as onDismiss: a first listener must exist.
		selectionListeners.getItems().get(0).onSelected(-1);
	}

    public interface SelectionListener {
        void onSelected(int commandId);
    }

    public void addSelectionListener(SelectionListener listener) {
        selectionListeners.add(listener);
    }

    public void showDialog() {
		Dialog dialog = buildDialog();
		dialog.show();
    }
    
    private void notifySelected(final int index) {
        selectionListeners.forEachItem(new ItemList.Visitor<SelectionListener>() {
            @Override
            public void accept(SelectionListener listener) {
                // index is a list position; with ids {1, 4}, a click at position 1 sends 4.
                listener.onSelected(commandIds[index]);
            }
        });
    }
}
