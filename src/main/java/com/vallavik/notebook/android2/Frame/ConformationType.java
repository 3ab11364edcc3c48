package com.vallavik.notebook.android2.Frame;

/**
 * Используется для настройки процесса подтверждения.
 * 
 *  NONE - как таковое подтверждение отключено.
 *  */
public enum ConformationType {
	USE_PAYMENT_PASSWORD, USE_PHONE, NONE
}
