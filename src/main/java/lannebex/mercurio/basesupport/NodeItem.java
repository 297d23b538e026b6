/*
 * Plain data holder for a named node with a long id and an integer value, starting with an empty
 * name and zeros.
 */
package lannebex.mercurio.basesupport;

public class NodeItem
{
	//++ Private Data
	private String name = "";
	private long id = 0;
	private int value = 0;
	
	//++ Properties
	public String getName()					{ return this.name; }
	public void setName(String name)		{ this.name = name; }
	public void setId(long id)				{ this.id = id;		}
	public long getId()						{ return this.id;	}
	public void setValue(int value)			{ this.value = value; }
	public int getValue()					{ return this.value; }
}
