/*
 * Holds PurposeOfUseType entries in the order add() received them, with only appending, counting
 * and reading by position.
 */
package com.lanbelor.audit.transition;

import java.util.LinkedList;

public class PurposeOfUseList {

	private LinkedList<PurposeOfUseType> li;

	public PurposeOfUseList() {

		li = new LinkedList<PurposeOfUseType>();
	}

	public void add(PurposeOfUseType pou) {

		li.add(pou);
	}

	public int getSize() {

		return li.size();
	}

	/**
	 * Walks the linked list to position i, which must lie in 0 to getSize()-1 or
	 * IndexOutOfBoundsException is thrown.
	 */
	public PurposeOfUseType get(int i) {

		return li.get(i);
	}
}
