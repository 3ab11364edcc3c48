/*
 * Base activity that decides at creation time whether to show its own layout or to hand off to
 * PictureLoaderActivity first. It hands off when the subclass supplies pictures to load and either
 * the application Frame has no cached pictures for this class, or the pictures must be
 * recalculated and the previous activity was not the loader. Otherwise it builds the layout
 * through frame, takes the cached picture map, and after a rotation re-attaches the unfinished
 * async tasks that onConfigurationChanged stored in frame. The running flag follows the lifecycle
 * callbacks, and onDestroy detaches drawables from the whole view tree.
 */
package com.vallavik.notebook.android2.complexTypes;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.Login;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.PictureLoaderActivity;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.PicturesToLoadObject;
import com.vallavik.notebook.android2.ws.MyAsyncTask;

import java.util.ArrayList;
import java.util.Map;

public abstract class MyActivity extends MyActivitySmall implements Runnable {
    protected MyActivity activity;
    protected MyActivity a;
    /**
     * True from onStart, onRestart or onResume until onPause, onStop or onDestroy; read through
     * isRunning.
     */
    private boolean running;
    protected boolean orientationChanged;

    /**
     * Opens Login and closes this activity with no transition animation.
     */
    public void goToLogin() {
        Intent intent = new Intent(getApplicationContext(), Login.class);
        startActivity(intent);
        this.finish();
        overridePendingTransition(0, 0);

    }

    /**
     * The inherited flag is set when onCreate hands off to another activity and by onStop, and it
     * is cleared by onStart.
     */
    public boolean isFinish() {
        return finish;
    }

    @Override
    public void setContentView(int layoutResID) {


        super.setContentView(layoutResID);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Marks the rotation in frame and stores this instance's task list there, so the next
        // onCreate can find the tasks through frame.isOrientationChanged and
        // frame.getAsyncTaskList.
        frame.setOrientationChanged();
        frame.setAsyncTaskList(getAsyncTasks());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frame.is("Starting MyActivity.onCreate(Bundle savedInstanceState)");
        frame.is("getClass().getName() == " + getClass().getName());


        super.onCreate(savedInstanceState);


        // finish is already true when MyActivitySmall.onCreate has redirected to Login; in that
        // case nothing is built.
        if (!finish) {
            frame.i("!finish");
            activity = this;
            a = this;
            running = true;
            boolean isLastActivityPictureLoader;
            // cclass holds the "backclass" extra read by the superclass, which is the class of the
            // activity that started this one.
            if (cclass != null && cclass.equals(PictureLoaderActivity.class))
                isLastActivityPictureLoader = true;
            else
                isLastActivityPictureLoader = false;

            frame.i("isLastActivityPictureLoader == "
                    + ((isLastActivityPictureLoader) ? "true" : "false"));

            // Example: on first entry getPictures() is non-null and frame caches nothing for this
            // class, so control goes to the loader. The loader then starts this class again with
            // cclass set to PictureLoaderActivity and a cached map, so the else branch runs. The
            // isLastActivityPictureLoader test stops an endless return to the loader when
            // needToCalculateEveryTime() is true.
            if (getPictures() != null
                    && (frame.getActivityPictures(getClass()) == null || (getPictures()
                    .needToCalculateEveryTime() && !isLastActivityPictureLoader))) {


                if (getPictures() == null)
                    frame.i("getPictures() == null");
                else if (getPictures() != null
                        && frame.getActivityPictures(getClass()) == null)
                    frame.i("getPictures() != null && frame.getActivityPictures(this.getClass()) == null");

                else if (getPictures() != null
                        && getPictures().needToCalculateEveryTime()
                        && !isLastActivityPictureLoader)
                    frame.i("getPictures() != null&& getPictures().needToCalculateEveryTime() && !isLastActivityPictureLoader");

                frame.i("frame.setPicturesToLoad(getPictures());");
                // frame keeps what must be loaded and which activity asked for it, for use by
                // PictureLoaderActivity.
                frame.setPicturesToLoad(getPictures());
                frame.i("frame.setLoadingActivity(this);");
                frame.setLoadingActivity(this);
                frame.i("Intent intent = new Intent(getApplicationContext(), PictureLoaderActivity.class);");
                // Reuses this activity's own intent with a new target, so every extra it carries
                // goes on to the loader.
                Intent intent = getIntent().setClass(getApplicationContext(), PictureLoaderActivity.class);
                frame.i("intent.putExtra(\"needToBeLogged\", isNeedToBeLogged());");
                intent.putExtra("needToBeLogged", isNeedToBeLogged());
                frame.i("isNeedToBeLogged()=="
                        + ((isNeedToBeLogged()) ? "true" : "false"));


                frame.i("intent.putExtra(\"backclass2\", getIntent().getSerializableExtra(\"backclass\"));");
                // The back class is copied under "backclass2" because
                // MyActivitySmall.startActivity overwrites "backclass" with this class.
                intent.putExtra("backclass2", getIntent().getSerializableExtra("backclass"));


                frame.i("backclass2 == " + ((Class) getIntent().getSerializableExtra("backclass")).getName());

                frame.i("startActivity(intent);");
                startActivity(intent);
                frame.i("finish();");
                finish();
                frame.i("finish = true;");
                // Marks the hand-off so isFinish reports it to callers.
                finish = true;
                frame.i("overridePendingTransition(0, 0);");
                overridePendingTransition(0, 0);


            } else {

                if (getPictures() == null)
                    frame.i("getPictures() == null");

                else if (getPictures() != null
                        && frame.getActivityPictures(getClass()) != null)
                    frame.i("getPictures() != null " +
                            "&&frame.getActivityPictures(this.getClass()) != null");
                if (getPictures() == null)
                    frame.i("getPictures() == null");

                else if (getPictures() != null
                        && !getPictures().needToCalculateEveryTime())
                    frame.i("!getPictures().needToCalculateEveryTime()");
                else if (getPictures() != null
                        && getPictures().needToCalculateEveryTime()
                        && isLastActivityPictureLoader)
                    frame.i("isLastActivityPictureLoader");


                frame.i("frame.formActivity(this, getLayoutId());");
                // frame inflates and prepares the layout given by the subclass's getLayoutId().
                frame.formActivity(this, getLayoutId());
                if (getPictures() != null) {
                    frame.i("getPictures() != null");
                    // The subclass receives the map that frame cached for this activity class.
                    setPictures(frame.getActivityPictures(getClass()));
                } else
                    frame.i("getPictures() == null");

                // After a rotation, tasks started by the previous instance are taken over from
                // frame.
                if (frame.isOrientationChanged()) {
                    frame.i("frame.isOrientationChanged()");
                    frame.i("orientationChanged = true;");
                    orientationChanged = true;
                    frame.i("setAsyncTasks(frame.getAsyncTaskList());");
                    if (frame.getAsyncTaskList() != null) {
                        setAsyncTasks(frame.getAsyncTaskList());

                    frame.i("frame.getAsyncTaskList().size()=="
                            + frame.getAsyncTaskList().size());
                    frame.i("for (MyAsyncTask mat : frame.getAsyncTaskList()) {");
                    for (MyAsyncTask mat : frame.getAsyncTaskList()) {
                        if (mat != null)
                            frame.i("mat.getClass().getName()=="
                                    + mat.getClass().getName());
                        else
                            frame.i("mat==null");

                        // Only unfinished tasks are pointed at this new instance and get their
                        // progress dialog shown again. Finished or null entries are only logged.
                        if (mat != null && mat.getStatus() != AsyncTask.Status.FINISHED) {
                            frame.i("mat != null && mat.getStatus() != Status.FINISHED");

                            mat.setActivity(this);
                            mat.showDialogIfNessesary(this);
                        } else if (mat != null
                                && mat.getStatus() == AsyncTask.Status.FINISHED)
                            frame.i("mat.getStatus() == Status.FINISHED");
                    }
                    }
                } else {
                    frame.i("!frame.isOrientationChanged()");
                    frame.i("orientationChanged = false;");
                    orientationChanged = false;
                }

            }
        } else {
            frame.i("finish");
            frame.i("finish();");
            finish();
        }
        frame.i("Exiting MyActivity.onCreate(Bundle savedInstanceState)");
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        running = false;
        // Clears drawable callbacks and child views from the content root down, so the views no
        // longer point back at this destroyed activity.
        unbindDrawables(findViewById(android.R.id.content));
        System.gc();

    }

    /**
     * Works depth first. AdapterView children are not visited, and removeAllViews is not called on
     * an AdapterView because that class does not support it. Any exception from removeAllViews is
     * ignored.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!(view instanceof AdapterView<?>))
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            try {
                if (!(view instanceof AdapterView<?>))
                    ((ViewGroup) view).removeAllViews();
            } catch (Exception e) {

            }
        }
    }


    @Override
    protected void onRestart() {

        running = true;
        super.onRestart();
    }


    @Override
    public void startActivity(Intent intent) {

        super.startActivity(intent);
    }

    @Override
    protected void onStart() {
        running = true;
        // finish is cleared here and set in onStop, so outside of creation it also means that the
        // activity is stopped.
        finish = false;
        super.onStart();
    }

    @Override
    protected void onResume() {
        running = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        running = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        running = false;
        finish = true;
        super.onStop();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Returns what must be loaded before the layout is shown; null means the activity needs no
     * pictures and skips the loader.
     */
    protected abstract PicturesToLoadObject getPictures();

    /**
     * Receives the map that frame cached for this class after loading.
     */
    protected abstract void setPictures(Map<MemoryCacheKey, Bitmap> pictures);

    /**
     * Called by onConfigurationChanged so frame can carry the running tasks over to the next
     * instance.
     */
    protected abstract ArrayList<MyAsyncTask> getAsyncTasks();

    protected abstract void setAsyncTasks(ArrayList<MyAsyncTask> asyncTasks);


    /**
     * The layout resource passed to frame.formActivity.
     */
    protected abstract int getLayoutId();

    @Override
    public abstract void run();


}
