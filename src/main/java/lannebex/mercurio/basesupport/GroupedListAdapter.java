/*
 * Feeds an expandable list from NodeGroup objects, each holding NodeItem children, and keeps at
 * most one row view painted with the selection colour. Callers set a selected group and child,
 * with child -1 meaning the group heading, and can also set a pending child selection. The view
 * methods repaint rows as the list binds them. highlightedView is the single painted view, and
 * setSelectionLocked freezes it: while locked, nothing is repainted or reset.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lannebex.mercurio.main.R;

import java.util.ArrayList;

public class GroupedListAdapter extends BaseExpandableListAdapter
{
    private Context context;
    private ArrayList<NodeGroup> groups;
    /**
     * A selectedChild of -1 marks the group heading itself as selected. When both values are -1,
     * no row matches, so nothing is highlighted.
     */
    private int selectedGroup;
    private int selectedChild;   
    private boolean selectionLocked;
    private View highlightedView;
    /**
     * While pendingGroup is not -1, child rows are highlighted from the pending pair instead of
     * the selected one. Group headings still use only the selected pair.
     */
    private int pendingGroup;
    private int pendingChild;
     
    public GroupedListAdapter(Context context, ArrayList<NodeGroup> groups)
    {
        this.context = context;
        this.groups = groups;
        this.selectedGroup = -1;
        this.selectedChild = -1;
        this.highlightedView = null;
        this.pendingGroup = -1;
        this.pendingChild = -1;
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return groups.get(groupPosition).getItems().get(childPosition);
    }
 
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids are plain positions, and hasStableIds reports true, so the list treats the same
        // position as the same row.
        return (long) childPosition;
    }
 
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent)
    {
    	NodeItem child = (NodeItem) getChild(groupPosition, childPosition);
        LayoutInflater inflater;
    
        if (view == null)
        {  
            inflater = (LayoutInflater) context.getSystemService
              (Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.lbs_child_row, parent, false);
        }
        
        TextView childItem = (TextView) view.findViewById(R.id.childItem);
        childItem.setText(child.getName().trim());
        
        int valueId = child.getValue();
        
        // A non-zero value is used as a drawable resource id and fixes the text height at 40
        // pixels. Zero clears the image and lifts any height limits a reused view may carry from
        // an image row.
        if (valueId != 0)
        {
        	ImageView img = (ImageView) view.findViewById(R.id.childItemImage);
        	img.setVisibility(View.VISIBLE);
        	img.setImageResource(valueId);
        	childItem.setHeight(40);
        }
        else
        {
        	ImageView img = (ImageView) view.findViewById(R.id.childItemImage);
        	img.setImageDrawable(null);
        	childItem.setMinHeight(0);
        	childItem.setMaxHeight(Integer.MAX_VALUE);
        }
        
        // A recycled view may still carry the highlight from another row, so it is reset to white
        // before this row is checked for a highlight, e.g. selected (1,3) with the view rebound
        // for (0,0).
        if((view == this.highlightedView)&&(!this.selectionLocked))
        {
        	view.setBackgroundColor(view.getResources().getColor(android.R.color.white));
        	this.highlightedView = null;
        }
        
        if(this.pendingGroup != -1)
        {
        	// Example: with pending (2,0) and selected (1,3), only child 0 of group 2 is
        	// highlighted here.
        	if((this.pendingGroup == groupPosition)&&(this.pendingChild == childPosition))
        		highlightView(view);
        }
        else
        {
        	if((this.selectedGroup == groupPosition)&&(this.selectedChild == childPosition))
        		highlightView(view);
        }
        
        return view;
    }
 
    @Override
    public int getChildrenCount(int groupPosition)
    {
        return groups.get(groupPosition).getItems().size();
    }
 
    @Override
    public Object getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }
 
    @Override
    public int getGroupCount()
    {
        return groups.size();
    }
 
    @Override
    public long getGroupId(int groupPosition)
    {
        return (long) groupPosition;
    }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View view, ViewGroup parent) 
    {
        NodeGroup group = (NodeGroup) getGroup(groupPosition);
        LayoutInflater inflater;
 
        if (view == null)
        { 
            inflater = (LayoutInflater) context.getSystemService
              (Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.lbs_group_heading, parent, false);
        }
 
        if((view == this.highlightedView)&&(!this.selectionLocked))
        {
        	view.setBackgroundColor(view.getResources().getColor(android.R.color.white));
        	this.highlightedView = null;
        }
        
        // A heading is highlighted only when its group is selected and the selected child is -1.
        if((this.selectedGroup == groupPosition)&&(this.selectedChild == -1))
        	highlightView(view);
        
        TextView groupItem = (TextView) 
        view.findViewById(R.id.heading);
        groupItem.setText(group.getName().trim());
        
        int statusId = group.getStatus();
        if (statusId != 0)
        {
        	ImageView img = (ImageView) view.findViewById(R.id.groupImage);
        	img.setVisibility(View.VISIBLE);
        	img.setImageResource(statusId);
        }
        else
        {
        	ImageView img = (ImageView) view.findViewById(R.id.groupImage);
        	img.setImageDrawable(null);
        }
        
        if((this.selectedGroup == groupPosition)&&(this.selectedChild == -1))
        	highlightView(view);
         
        return view;
    }
 
    @Override
    public boolean hasStableIds()
    {
        return true;
    }
 
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }
    
    public void setSelection(int selectedGroup, int selectedChild)
    {
    	// Setting the selection repaints nothing; rows take the new state when the list next binds
    	// them.
    	this.selectedGroup = selectedGroup;
    	this.selectedChild = selectedChild;
    }
    
    public View getHighlightedView()
    {
    	return highlightedView;
    }
    
    public int getSelectedGroup()
    {
    	return this.selectedGroup;
    }
    
    public void setPendingSelection(int pendingGroup, int pendingChild)
    {
    	this.pendingGroup = pendingGroup;
    	this.pendingChild = pendingChild;
    }
    
    public int getPendingGroup()
    {
    	return this.pendingGroup;
    }
    
    public int getPendingChild()
    {
    	return this.pendingChild;
    }
    
    public void setSelectionLocked(boolean selectionLocked)
    {
    	this.selectionLocked = selectionLocked;
    }
    
    public void highlightView(View view)
    {
    	// While locked, both the previous view and the new view keep their current colours.
    	if(this.selectionLocked) return;
    	
    	int normalCol = view.getResources().getColor(android.R.color.white);
    	int selCol = view.getResources().getColor(android.R.color.holo_blue_bright);
   
		// Only one view stays painted: the previous one goes back to white before the new one
		// takes the selection colour.
		if(this.highlightedView != null)
			this.highlightedView.setBackgroundColor(normalCol);
		
		//salvo l'elemento che sarà quello che andrò
		//a mantenere evidenziato
		this.highlightedView = view;
		
		this.highlightedView.setBackgroundColor(selCol);
    }
}
