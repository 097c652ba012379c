/*
 * Account screen with a masked phone number and two rows that open MyModifyActivity, with the
 * "modify" extra set to "phone" or "password". The back container finishes the screen. The number
 * is read from AppToolKit.tellphone on every onResume, so a value changed elsewhere shows on
 * return.
 */
package net.obnenix.yixin.patient.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.base.BaseMenuActivity;
import net.obnenix.yixin.patient.utils.Utils;

public class MyAccountActivity extends BaseMenuActivity implements
        View.OnClickListener {
    private TextView id_myself_tv_phone;
    private RelativeLayout id_myself_rl_modify_phone,
            id_myself_rl_modify_password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Custom title order: requestWindowFeature must precede setContentView, and setFeatureInt
        // comes after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself_myaccount);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.component_titlebar);
        TextView mTitle = (TextView) findViewById(R.id.txtTitle);
        mTitle.setText("我的账号");
        id_myself_tv_phone = (TextView) findViewById(R.id.id_myself_tv_phone);
        id_myself_rl_modify_phone = (RelativeLayout) findViewById(R.id.id_myself_rl_modify_phone);
        id_myself_rl_modify_password = (RelativeLayout) findViewById(R.id.id_myself_rl_modify_password);
        mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
        mBackContainer.setVisibility(View.VISIBLE);
        mBackContainer.setOnClickListener(this);
        id_myself_rl_modify_phone.setOnClickListener(this);
        id_myself_rl_modify_password.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Keeps the first three and the chars at indexes 7–10: "13812345678" becomes
        // "138****5678". Text shorter than 11 chars makes substring throw, which is swallowed, so
        // the old text stays. Chars past index 10 are dropped.
        if (!Utils.isNull(AppToolKit.tellphone)) {
            try {
                id_myself_tv_phone.setText(AppToolKit.tellphone.substring(0,
                        3)
                        + "****"
                        + AppToolKit.tellphone.substring(7, 11));
            } catch (Exception e) {

            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_myself_rl_modify_phone:
                Intent intentPhone = new Intent();
                intentPhone.setClass(MyAccountActivity.this,
                        MyModifyActivity.class);
                intentPhone.putExtra("modify", "phone");
                // setFlags replaces any flags already set. CLEAR_TOP reuses an existing
                // MyModifyActivity in the task, removing the activities above it.
                intentPhone.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentPhone);

                break;

            case R.id.id_myself_rl_modify_password:
                Intent intentPassword = new Intent();
                intentPassword.putExtra("modify", "password");
                intentPassword.setClass(MyAccountActivity.this,
                        MyModifyActivity.class);
                intentPassword.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentPassword);

                break;

            case R.id.backContainer:
                finish();
                break;

            default:
                break;
        }
    }
}
