/*
 * Plain data holder for a named group with a long id, an integer status and a list of NodeItem
 * entries.
 */
package lannebex.mercurio.basesupport;

import java.util.ArrayList;

public class NodeGroup
{
	//++ Private Data
	private String name;
	private long id = 0;
	private int status = 0;
	private ArrayList<NodeItem> items = new ArrayList<NodeItem>();
	
	//++ Properties
	public String getName()					{ return this.name; }
	public void setName(String name)		{ this.name = name; }
	public void setId(long id)				{ this.id = id;		}
	public long getId()						{ return this.id;	}
	public ArrayList<NodeItem> getItems()	{ return this.items; }
	/**
	 * setItems stores the given list itself, so later changes to that list show through getItems.
	 */
	public void setItems(ArrayList<NodeItem> items) { this.items = items; }
	public void setStatus(int status)		{ this.status = status; }
	public int getStatus()					{ return this.status; }
}
