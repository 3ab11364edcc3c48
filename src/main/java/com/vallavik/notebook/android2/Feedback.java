/*
 * An Android screen that collects a name, an email and review text and sends them with a
 * SendFeedbackAsyncTask. onCreate fills the name and email from the personal data held by frame,
 * and gives focus to the first field still needing input. The send button checks that the review
 * is not empty, then starts a new task. run reads that task's outcome: after a cancel the keyboard
 * comes back, on success a thank-you dialog returns to ProgMenu, and on error a dialog offers a
 * retry. getPictures supplies a loading step that only waits while frame reports that records are
 * updating.
 */
package com.vallavik.notebook.android2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.complexTypes.ErrorDialog;
import com.vallavik.notebook.android2.complexTypes.ErrorDialogAction;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.PicturesToLoadObject;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.PreExecuteAtLoad;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.ResponsePicturesOrError;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.PersonalData;
import com.vallavik.notebook.android2.ws.MyAsyncTask;
import com.vallavik.notebook.android2.ws.SendFeedbackAsyncTask;

import java.util.ArrayList;
import java.util.Map;

public class Feedback extends MyActivity{
	private SendFeedbackAsyncTask sfat;
	private EditText name, email, review;
	private Button send;
	/**
	 * Holds the id of the field that has already taken focus, or -1 if none has, so that only the
	 * first field missing data gets focus.
	 */
	private int requestFocus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the inherited finish flag is set, the screen closes at once and none of the fields
		// below are set up.
		if (finish){
			finish();
		}else{
			// установка разметки
			setContentView(getLayoutId());
			requestFocus = -1;

			name = (EditText) findViewById(R.id.et_feedback_name);
			email = (EditText) findViewById(R.id.et_feedback_email);
			review = (EditText) findViewById(R.id.et_feedback_review);
			PersonalData pd = frame.getPersonalData();
			if (pd!= null && pd.getLastName()!= null && !pd.getLastName().equals("")){
				name.setText(pd.getLastName() + " " + pd.getFirstName() + " " + pd.getMiddleName());
				name.setEnabled(false);
			}
			else{
				requestFocus = R.id.et_feedback_name;
				name.requestFocus();
			}
			if (pd!= null && pd.getEmail()!= null && pd.getEmail().matches("[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})")){
				email.setText(pd.getEmail());
			}
			else if (requestFocus == -1){
				email.requestFocus();
				requestFocus = R.id.et_feedback_email;
			}

			// Both fields were filled in, so the review field gets focus.
			if (requestFocus == -1)
				review.requestFocus();

			send = (Button) findViewById(R.id.b_feedback_send_feedback);
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// если отзыв пустой
					if (review.getText().length() == 0){
						// With an empty review no request is made.
						ErrorDialog ed = new ErrorDialog(a, "Пожалуйста оставьте отзыв", false);
						ed.show();
					}
					else{
						// убрать клавиатуру
						frame.hideKeyboard();
						// отправка запроса
						sfat = new SendFeedbackAsyncTask(a, name.getText().toString(),
								email.getText().toString(), review.getText().toString());
						// A new task is made on each click, and sfat then points to it, so run
						// always reads the latest send.
						sfat.execute(new Void [] {null});
					}
				}
			});
		}
	}

	// метод обрабатывает нажатие кнопки назад вызывает меню программы
	@Override
	public void onBackPressed() {
		Intent intent;
		// рисуем меню
		intent = new Intent(getApplicationContext(), ProgMenu.class);
		startActivity(intent);
		// закрываем эту активити
		finish();
		// устанавливаем анимацию перехода на нулевую
		overridePendingTransition(0, 0);
	}

	// список задач собирается, но наружу не передаётся
	@Override
	protected ArrayList<MyAsyncTask> getAsyncTasks() {
		ArrayList<MyAsyncTask> gat = new ArrayList<MyAsyncTask>();
		gat.add(sfat);
		return null;
	}

	// метод устанавливает в присланые ArrayList<MyAsyncTask> свои соответсвующие
	// по типу параметры
	@Override
	protected void setAsyncTasks(ArrayList<MyAsyncTask> atl) {
		// Takes each SendFeedbackAsyncTask from the given list so that run can read it. If there
		// are several, the last one wins. If there are none, sfat keeps its old value.
		for (MyAsyncTask at : atl){
			if (at instanceof SendFeedbackAsyncTask){
				sfat = (SendFeedbackAsyncTask) at;
			}
		}
	}

	// метод возвращает id разметки xml
	@Override
	protected int getLayoutId() {
		return R.layout.feedback;
	}

	// метод возвращает PicturesToLoadObject, ожидающий окончания обновления записей
	@Override
	protected PicturesToLoadObject getPictures() {
		// needToCalculateEveryTime returns true, so calculate is asked to run on each load. It
		// polls every 100 ms while records are updating, then returns null, so no pictures are
		// produced.
		PreExecuteAtLoad peal = new PreExecuteAtLoad() {
			private static final long serialVersionUID = 3932093707006363724L;
			@Override
			public boolean needToCalculateEveryTime() {
				return true;
			}
			@Override
			protected ResponsePicturesOrError calculate() {
				while (frame.isRecordsAreUpdating()){
					try {
						synchronized (this) {
							// wait needs the monitor held, which is why this sits in
							// synchronized(this). Any exception, including an interrupt, goes to
							// frame.i and the loop keeps going.
							wait(100);
						}
					} catch (Exception e) {
						frame.i(e);
					}
				}
				return null;
			}};

			return new PicturesToLoadObject(peal);
	}

	/**
	 * Left empty because getPictures produces no pictures.
	 */
	@Override
	protected void setPictures(Map<MemoryCacheKey, Bitmap> pictures) {
	}

	// метод, вызываемый при onPostExecute каждой myAsyncTask
	@Override
	public void run() {
		// Needs sfat to be set, either by the send click or by setAsyncTasks.
		if (sfat.isCancelled()){
			frame.showKeyboard(review);
		}

		else if (sfat.getResp().getSuccess()!= null){
			ErrorDialogAction eda = new ErrorDialogAction() {
				@Override
				public void action() {
					// рисуем меню
					Intent intent = new Intent(getApplicationContext(), ProgMenu.class);
					startActivity(intent);
					// закрываем эту активити
					finish();
					// устанавливаем анимацию перехода на нулевую
					overridePendingTransition(0, 0);
				}
			};

			ErrorDialog ed = new ErrorDialog(a, "Ваш отзыв очень важен для нас!" +
					" Спасибо, что помогли нам улучшить качество нашего продукта.", eda, false);
			ed.show();
		}

		else if (sfat.getResp().getError()!= null){
			AlertDialog.Builder builder = new AlertDialog.Builder(a);

			builder.setMessage("К сожалению не удалось отправить отзыв, попробуйте еще раз! "
					+sfat.getResp().getError());
			builder.setPositiveButton("Повторить", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// A retry runs the click handler again, which checks the review once more and
					// starts a fresh task.
					send.performClick();
				}
			});
			builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					frame.showKeyboard(review);
				}
			});
			// Back or a touch outside the dialog triggers onCancel, which acts like the Cancel
			// button.
			builder.setCancelable(true);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					frame.showKeyboard(review);
				}
			});
			AlertDialog ad = builder.create();
			ad.show();
		}
	}

	@Override
	protected boolean isNeedToBeLogged() {
		return true;
	}
}
