/*
 * Checked exception thrown by the single-mask constructors when the mask lacks the slot character;
 * its message quotes the mask.
 */
package com.vallavik.notebook.android2.EditTextMask;

public class NoStarsException extends Exception {
    private static final long serialVersionUID = 5685268259253011584L;
    private String mask;

    public NoStarsException(String mask){
        this.mask = mask;
    }

    @Override
    public String getLocalizedMessage() {
        return "Mask \"" + mask + "\" does not contain special symbol \"*\" that can be replaced.";
    }
}
