package com.lanbelor.configuration.abstrac;

/**
 * A value that offers a fixed list of choices, each row being {label, value}.
 */
public abstract class MultiValueClass {

	public abstract String[][] getLabeledMultiValues();

	public abstract String[][] getLabeledMultiValues(String parameter);
}
