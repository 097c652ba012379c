package net.obnenix.yixin.patient.view;

import android.app.Dialog;
import android.content.Context;

import net.obnenix.yixin.patient.R;

/**
 * The dialog in which a patient refuses a doctor's request: a reason and a button.
 */
public class MyDialog1 extends Dialog {

    public MyDialog1(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_refuse);
    }
}
