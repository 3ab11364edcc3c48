/*
 * Background task run when an item in the operator list is chosen. For a GroupOp it stores the
 * operator number and name in frame and fills the "card" field with PINs fetched from the service.
 * It then puts a clone of the operator's fields in frame and marks OPFILLFORM as the next screen.
 * For a Group it downloads the group's pictures, keeps its content and marks OPLIST. The caller
 * reads the next class, pictures, group content and error through the getters after the task
 * finishes.
 */
package com.vallavik.notebook.android2.complexTypes;

import android.graphics.Bitmap;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.PictureDownloader;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Group;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.GroupOp;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.GroupOrOp;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Operator;
import com.vallavik.notebook.android2.ws.GetOperatorPINs;
import com.vallavik.notebook.android2.ws.MyAsyncTask;

import java.util.List;
import java.util.Map;

public class OpListOnItemClickListenerAsyncTask extends MyAsyncTask {
    private GroupOrOp groupOrOp;
    private List<GroupOrOp> groupContent;
    private Map<MemoryCacheKey, Bitmap> pictures;
    private com.vallavik.notebook.android2.serialisation.vallavikResponse.Error error;
    private boolean barCodes;
    private NextClass nextClass;

    public com.vallavik.notebook.android2.serialisation.vallavikResponse.Error getError() {
        return error;
    }

    public Map<MemoryCacheKey, Bitmap> getPictures() {
        return pictures;
    }

    public List<GroupOrOp> getGroupContent() {
        return groupContent;
    }

    public OpListOnItemClickListenerAsyncTask(MyActivity activity,
                                              Frame frame, GroupOrOp groupOrOp
    ) {
        // a and frame are fields inherited from MyAsyncTask; showDialog uses them.
        a = activity;
        this.frame = frame;
        this.groupOrOp = groupOrOp;

        error = null;


    }

    @Override
    protected void onPreExecute() {


        showDialog();
    }

    @Override
    protected Long doInBackground(Void... params) {


        if (groupOrOp instanceof GroupOp) {
            GroupOp gr = (GroupOp) groupOrOp;
            frame.setOpnum(gr.getId());
            frame.setOpname(gr.getName());
            nextClass = NextClass.OPFILLFORM;

            Operator op = frame.getOperator(gr.getId());
            VallavikResponse cr;
            // Only fields whose id is "card", compared without case, are filled. The loop stops at
            // the first successful PIN fetch. A failed fetch records its error and the loop keeps
            // checking later fields.
            for (int i = 0; i < op.getFields().size(); i++) {
                if (op.getFields().get(i).getId().toLowerCase().equals("card")) {
                    cr = GetOperatorPINs.getOperatorPINs(frame, op.getId());
                    if (cr.getError() == null) {
                        op.getFields().get(i).setEnumeration(cr.getOperatorPINs());
                        break;
                    } else
                        error = cr.getError();

                }
            }
            // A clone is stored, so later edits in frame do not change the operator's own field
            // list.
            frame.setFields(op.getFields().clone());
            return null;
        } else {
            Group gr = (Group) groupOrOp;
            PictureDownloader pd = new PictureDownloader();
            pictures = pd.downloadPicturesForGroup(gr, frame);
            groupContent = gr.getContent();
            nextClass = NextClass.OPLIST;
            return null;

        }


    }

    @Override
    protected void onPostExecute(Long result) {

        super.onPostExecute(result);

    }

    @Override
    protected void showDialog() {

        // The dialog is not cancelable, so the user waits until the task closes it.
        dialog = new MyProgressDialog(a);
        dialog.setMessage(frame.getResources().getText(R.string.download));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);

        dialog.show();

    }

    public NextClass getNextClass() {
        return nextClass;
    }


    /**
     * Tells the caller which screen to open once the task finishes.
     */
    public static enum NextClass {
        OPLIST, OPFILLFORM
    }

}
