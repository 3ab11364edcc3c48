package com.vallavik.notebook.android2.sysMethods;

import android.content.Context;

import com.vallavik.notebook.android2.R;

/**
 * Вспомогательный класс, возвращающий строку с информацией об ошибке
 *
 */
public class ErrorToString {

    /**
     * @param c - контекст приложения
     * @param e - парсированную ошибку из VallavikResponse
     * @return строка с текущей ошибкой транзакции
     */
    public static String errorToString(Context c,com.vallavik.notebook.android2.serialisation.vallavikResponse.Error e) {
        String error = c.getResources().getString(R.string.ErrorString) + "!\n";
        error += c.getResources().getString(R.string.ErrorNumSymb) + ": " + e.getCode() + "\n";
        error += c.getResources().getString(R.string.ErrorName) + ": " + e.getName() + "\n";
        error += c.getResources().getString(R.string.ErrorDetails) + ": " + e.getDetails();
        return error;
    }
}
