/*
 * Shows tag pages as expandable groups whose children are check boxes, one for each TagItem. A
 * click on a check box flips the item's checked flag in the shared TagPage list, which is held by
 * reference, and then rebinds. The adapter also hooks the list view's expand and collapse events
 * to record each group's state in expandedStates.
 */
package lannebex.mercurio.libcommonbase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import lannebex.mercurio.main.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagsExpandableAdapter extends BaseExpandableListAdapter {

  private Context context;
  private ExpandableListView listView;
  private List<TagPage> groups;
  /**
   * Holds 1 for an expanded page and 0 for a collapsed one. The array is sized from the list at
   * construction and grows when a page added later is expanded or collapsed.
   */
  private int[] expandedStates;

  /**
   * The caller's list is kept by reference, not copied, and this constructor replaces any expand
   * or collapse listener already set on the given list view.
   */
  public TagsExpandableAdapter(Context context,ExpandableListView listView,List<TagPage> pageTags) {
    this.context = context;
    this.groups = pageTags;
    this.listView = listView;
    this.expandedStates = new int[groups.size()];
    registerListeners();

  }

  private void registerListeners() {
    listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
      @Override
      public void onGroupExpand(int groupPosition) {
        ensureStateSlot(groupPosition);
        expandedStates[groupPosition] = 1;
      }
    });
    listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
      @Override
      public void onGroupCollapse(int groupPosition) {
        ensureStateSlot(groupPosition);
        expandedStates[groupPosition] = 0;
      }
    });
  }

  /**
   * Grows the array to at least the current group count and the given position. With length 3, 4
   * pages and position 5, it becomes max(4, 6) = 6 slots, and the new slots start at 0.
   */
  private void ensureStateSlot(int groupPosition) {
    if (groupPosition >= expandedStates.length) {
      expandedStates = Arrays.copyOf(expandedStates, Math.max(groups.size(), groupPosition + 1));
    }
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return getChildLabel(groupPosition, childPosition);
  }

  public String getChildLabel(int groupPosition, int childPosition) {
    return groups.get(groupPosition).tags.get(childPosition).name;
  }

  class TagCheckHolder {
    CheckBox checkBox;
  }
  class PageNameHolder {
    TextView nameView;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition,
                           boolean isLastChild, View convertView, ViewGroup parent) {
    TagCheckHolder holder = null;
    View view = convertView;
    if(view==null) {
      LayoutInflater infalInflater = LayoutInflater.from(context);
      view = infalInflater.inflate(R.layout.lcb_row_tagsedit_content, parent, false);
      holder = new TagCheckHolder();
      holder.checkBox= (CheckBox) view.findViewById(R.id.row_tagsedit_chkTag);
      // The listener is attached only once, at inflate. It reads the TagItem from the tag, which
      // is reset on every bind, so a recycled view toggles the item it currently shows.
      holder.checkBox.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          TagItem item = (TagItem)(v.getTag());
          item.checked = !(item.checked);
          notifyDataSetChanged();
        }
      });

      view.setTag(holder);
    } else {
      holder = (TagCheckHolder)convertView.getTag();
    }

    holder.checkBox.setText(groups.get(groupPosition).tags.get(childPosition).name);
    // The tag has to be set before the click listener can run, and it is refreshed on every bind
    // so it matches the shown child.
    holder.checkBox.setTag(groups.get(groupPosition).tags.get(childPosition));
    holder.checkBox.setChecked(groups.get(groupPosition).tags.get(childPosition).checked);

    return view;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    return groups.get(groupPosition).tags.size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    return groups.get(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return groups.size();
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded,
                           View convertView, ViewGroup parent) {
    PageNameHolder holder = null;
    View view = convertView;
    if(view==null) {
      LayoutInflater infalInflater = LayoutInflater.from(context);
      view = infalInflater.inflate(R.layout.lcb_row_tagsedit_page, parent, false);
      holder =
          new PageNameHolder();
      holder.nameView= (TextView) view.findViewById(
          R.id.row_tagsedit_name);

      view.setTag(holder);
    } else {
      holder =(PageNameHolder)convertView.getTag();
    }

    holder.nameView.setText(groups.get(groupPosition).name);

    return view;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Ids are positions, so a child's id changes if tags are inserted before it.
    return childPosition;
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  public static class TagItem {
    public String name=null;
    public boolean checked =false;

    public TagItem(String name,boolean checked) {
      super();
      this.name = name;
      this.checked = checked;
    }
  }

  /**
   * A page starts with an empty name and an empty, growable tags list that children are read from
   * by index.
   */
  public static class TagPage {
    public String name=null;
    public ArrayList<TagItem> tags = new ArrayList<TagItem>();

    public TagPage() {
      super();
      name = "";
    }
  }
}
