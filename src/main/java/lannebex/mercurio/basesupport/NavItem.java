/*
 * Holds the id, label and icon of one navigation entry. The no-argument form leaves label and icon
 * null and the id at -1, and checked is never set, so it stays false.
 */
package lannebex.mercurio.basesupport;

import android.graphics.drawable.Drawable;

public class NavItem {
	
	private Drawable icon;
	private String label;
	private int itemId = -1;
	private boolean checked;
	
	public NavItem(int id, String label, Drawable icon) {
		super();
		this.label = label;
		this.icon = icon;
		this.itemId = id;
	}
	
	public NavItem() {
		super();
		this.label = null;
		this.icon = null;
		this.itemId = -1;
	}
	
	public String getLabel() {
		return label;
	}		

	public Drawable getIcon() {
		return icon;
	}

	public int getItemId() {
		return itemId;
	}

	public boolean isChecked() {
		return checked;
	}
	
}
