/*
 * Pairs any object with a checked flag, set through the two-argument constructor or the setters;
 * callers must cast the item back to its real type.
 */
package com.draberen.doreen.entity;

public class CheckableItem {
	private boolean checked;
	private Object item;
	
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public Object getItem() {
		return item;
	}
	public void setItem(Object item) {
		this.item = item;
	}
	
	public CheckableItem(){
		
	}
	
	public CheckableItem(boolean chk, Object d){
		checked = chk;
		item = d;
	}
}
