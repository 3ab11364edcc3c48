/*
 * Shows a fixed screen whose back button and system back key both open the activity class held in
 * the inherited cclass field, closing this one without animation. If the inherited finish flag is
 * set, it closes at once.
 */
package com.vallavik.notebook.android2;

import android.content.Intent;
import android.os.Bundle;

import com.vallavik.notebook.android2.complexTypes.BPressed;
import com.vallavik.notebook.android2.complexTypes.MyActivitySmall;

public class Notrealised extends MyActivitySmall {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (finish){
				finish();
			}else{
			frame.formActivity(this, R.layout.notrealised);
			new BPressed(R.id.b_notrealised_back, this, cclass);
			}
		}
	    
		// метод обрабатывает нажатие кнопки назад вызывает активити
			@Override
			public void onBackPressed() {
				Intent intent;
				intent = new Intent(frame, cclass);
				startActivity(intent);
				// закрываем эту активити
				finish();
				// устанавливаем анимацию перехода на нулевую
				overridePendingTransition(0, 0);
			}

			@Override
			protected boolean isNeedToBeLogged() {
				// Unlike HistoryDetail, this screen answers false to the inherited
				// isNeedToBeLogged hook.
				return false;
			}  
}
