/*
 * Serializable holder for one phone number string with a fixed serial version.
 */
package com.vallavik.notebook.android2.Frame;

import java.io.Serializable;

/**
 * Хранимый номер телефона
 * */
public class PhoneNumberStored implements Serializable {
	private static final long serialVersionUID = 6341899334783932240L;
	public String phoneNumber;
}
