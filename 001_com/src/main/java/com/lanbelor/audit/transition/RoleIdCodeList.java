package com.lanbelor.audit.transition;

import java.util.LinkedList;

/**
 * This class is merely a wrapper around a number of
 * {@link RoleIdCodeType} objects.
 */
public class RoleIdCodeList {

	private LinkedList<RoleIdCodeType> list;
	
	public RoleIdCodeList() {
		list = new LinkedList<RoleIdCodeType>();
	}
	
	public void add(RoleIdCodeType entry) {
		list.add(entry);
	}
	
	public int getSize() {
		return list.size();
	}
	
	/**
	 * The index follows insertion order; an index outside 0 to getSize()-1 makes the LinkedList
	 * throw IndexOutOfBoundsException.
	 */
	public RoleIdCodeType get(int i) {
		return list.get(i);
	}
}
