/*
 * Builds the compact view for one payment in a history list. It shows the date part of the time,
 * the decommissioned amount, the status and a comment line built by formComment. Clicking the view
 * stores the payment in frame and opens HistoryDetail, closing the current activity. If frame does
 * not know the payment's operator, an ErrorDialog is shown instead.
 */
package com.vallavik.notebook.android2.complexTypes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.HistoryDetail;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Payment;

public class PaymentCell {
    LinearLayout ll;
    Payment payment;
    LinearLayout llb;
    boolean amount, balance, name, operator, number, pnumber, time, status,
            decomissioned;
    AlertDialog dialog;
    Frame frame;

    public PaymentCell(final Activity activity, final Payment payment,
                       final Frame frame) {

        this.payment = payment;
        this.frame = frame;

        // Inflated without a parent; the caller gets the view through getLl and attaches it. The
        // date is the text before the first space of getTime().
        ll = (LinearLayout) ((LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.payment_small, null);


        ((TextView) ll.findViewById(R.id.tv_paymentSmall_date)).setText(payment
                .getTime().split(" ")[0]);
        ((TextView) ll.findViewById(R.id.tv_paymentSmall_sum)).setText(payment
                .getDecommisioned());
        ((TextView) ll.findViewById(R.id.tv_paymentSmall_status))
                .setText(payment.getStatus());
        ((TextView) ll.findViewById(R.id.tv_paymentSmall_comment))
                .setText(formComment(payment));

        ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opening the detail screen requires that frame knows the payment's operator.
                if (frame.isOperatorExist(payment.getOperatorId())) {
                    frame.setPayment(payment);
                    Intent intent = new Intent(frame, HistoryDetail.class);
                    activity.startActivity(intent);
                    // The list activity is closed, so HistoryDetail replaces it.
                    activity.finish();
                    activity.overridePendingTransition(0, 0);


                } else {

                    ErrorDialog ed = new ErrorDialog(activity, activity
                            .getResources().getString(R.string.noPaymentScheme),
                            false);
                    ed.show();


                }
            }
        });

    }

    public LinearLayout getLl() {

        return ll;
    }

    /**
     * Hides the table row when the text is null or empty and returns false; otherwise sets the
     * text and returns true.
     */
    private boolean showTextOrHideRow(String s, int tv, int row) {

        boolean hasText;
        if (s == null || s.equals("")) {
            (((TableRow) llb.findViewById(row))).setVisibility(View.GONE);
            hasText = false;
        } else {
            hasText = true;
            ((TextView) llb.findViewById(tv)).setText(s);
        }
        return hasText;
    }

    private String formComment(Payment payment) {
        StringBuilder resp = new StringBuilder();
        // Operator "99999" with a description uses the first ";" piece of the description. A
        // number shaped like digits-hyphen-digits adds its first part. Example: description
        // "Transfer; x" and number "123-45" give "Transfer (123)".
        if (payment.getOperatorId().equals("99999")
                && (payment.getDescription() != null && !payment
                .getDescription().equals(""))) {
            resp.append(payment.getDescription().split(";")[0].trim());
            if (payment.getNumber() != null
                    && payment.getNumber().trim().matches("[0-9]+[-][0-9]+")) {
                resp.append(" (" + payment.getNumber().split("-")[0] + ")");
            }
        } else {

            // Otherwise the payment name is used, or the operator name when the payment name is
            // empty. The number follows unless the operator name equals the notebookTopUp string,
            // ignoring case. Example: empty name, operator "X", number "555" give "X 555".
            if (payment.getName() != null && !payment.getName().equals(""))
                resp.append(payment.getName());
            else
                resp.append(payment.getOperatorName());

            if (!payment
                    .getOperatorName()
                    .toLowerCase()
                    .equals(frame
                            .getResources()
                            .getText(R.string.notebookTopUp)
                            .toString().toLowerCase())
                    && payment.getNumber() != null)
                resp.append(" " + payment.getNumber());
        }
        return resp.toString();
    }

}
