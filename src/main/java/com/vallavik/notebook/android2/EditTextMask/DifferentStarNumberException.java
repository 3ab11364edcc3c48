/*
 * Exception raised when a group of masks and one other mask have different star counts; it keeps
 * all the masks and both counts and builds its message from them.
 */
package com.vallavik.notebook.android2.EditTextMask;

public class DifferentStarNumberException extends Exception {

	private static final long serialVersionUID = 3609552451867457936L;
	private String[] masks1;
	private int stars1, stars2;
	private String mask2;
	
	public DifferentStarNumberException(String[] masks1, int stars1,String mask2, int stars2){
		super();
		this.masks1=masks1;
		this.mask2=mask2;
		this.stars1=stars1;
		this.stars2=stars2;
	}

	@Override
	public String getLocalizedMessage() {
		// Masks {"a","b"}, "c" and counts 2, 3 give "Masks a, b and c contains different number or
		// stars. 2 and 3 correspondently." followed by a newline.
		StringBuilder sb = new StringBuilder();
		sb.append("Masks ");
		for (int i=0;i<masks1.length;i++){
			sb.append(masks1[i]);
			if (i!=masks1.length-1){
				sb.append(",");
			}
			sb.append(" ");
		}
		sb.append("and "+mask2+" contains different number or stars. "+stars1+" and "+stars2+" correspondently.\n");
		return sb.toString();
	}
	
	
}
