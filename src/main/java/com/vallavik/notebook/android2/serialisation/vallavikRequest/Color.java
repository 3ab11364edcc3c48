/*
 * Fixed set of named values built on TypeSafeEnum, where each constant passes its name to the
 * superclass along with Color.class.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.TypeSafeEnum;

public class Color extends TypeSafeEnum {
    public static Color FFFFFF = new Color("FFFFFF");
    public static Color F1A397 = new Color("F1A397");
    public static Color EDC9F8 = new Color("EDC9F8");
    public static Color C5C9F7 = new Color("C5C9F7");
    public static Color F0E89E = new Color("F0E89E");
    public static Color F2C397 = new Color("F2C397");
    public static Color C2FFAF = new Color("C2FFAF");
    public static Color C4ECF0 = new Color("C4ECF0");
    public static Color DFD7C9 = new Color("DFD7C9");
	private static final long serialVersionUID = -6842400054502861532L;
	private String name;

	public Color(String name) {
		super(name, Color.class);
        this.name = name.replace("_", ""); // the stored name has underscores stripped
	}

	/**
	 * Overridden so that callers get the underscore-free copy kept in this class; for the
	 * constants shown the two are identical, since none contains an underscore.
	 */
	@Override
	public String getName() {
		return name;
	}
}
