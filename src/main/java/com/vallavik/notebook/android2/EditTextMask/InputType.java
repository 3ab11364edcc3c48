/*
 * Declares an enum with two constants, INT and TEXT, and no other members.
 */
package com.vallavik.notebook.android2.EditTextMask;

public enum InputType {
	INT,
	TEXT
}
