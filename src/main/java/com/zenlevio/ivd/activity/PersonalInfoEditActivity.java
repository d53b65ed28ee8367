/*
 * Shows one of three editors (name, sex or ID number), picked by the view id in the launching
 * intent's "id" extra and pre-filled from its "Edit" extra. It then hands the user's value back to
 * the caller through setResult before finishing. Name and ID share one text layout and the same
 * submit and cancel buttons, while sex uses a radio group whose change returns at once. Only the
 * name path also sends the new nickname to the chat SDK through SDKCoreHelper.setPersonInfo.
 * Cancel finishes without setting a result, so the caller gets the Activity default,
 * RESULT_CANCELED.
 */
package com.zenlevio.ivd.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.chatting.ui.SDKCoreHelper;
import com.zenlevio.ivd.android.MyApplication;
import com.yuntongxun.ecsdk.PersonInfo;

public class PersonalInfoEditActivity extends Activity {
    private EditText nameEditText;
    private EditText idCardEditText;
    /**
     * Loaded once in onCreate and applied to the header icons and both sex radio buttons, so it
     * must be set before initView runs.
     */
    private Typeface iconfont;
    /**
     * Holds the current sex label: it is seeded from the "Edit" extra, overwritten by the radio
     * listener and then returned as the "Sex" extra.
     */
    private String sexCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info_edit);
        // The font is created before initView because addSexViewData reads this field when it
        // styles the radio buttons.
        iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
        TextView edit = (TextView) findViewById(R.id.tv_personal_info_edit);
        TextView editAfter = (TextView) findViewById(R.id.tv_personal_info_edit_after);
        editAfter.setTypeface(iconfont);
        edit.setTypeface(iconfont);
        initView();
    }

    private void initView() {
        // A missing extra gives 0, which matches no case, so only the header is shown and no
        // editor layout is made visible.
        int id = getIntent().getIntExtra("id", 0);
        switch (id) {
            case R.id.rl_personal_info_name:
                addNameViewData();
                break;
            case R.id.rl_personal_info_sex:
                addSexViewData();
                break;
            case R.id.rl_personal_info_IDnumber:
                addIDCardViewData();
                break;
            default:
                break;
        }
    }

    private void addSexViewData() {
        final LinearLayout sexLayout = (LinearLayout) findViewById(R.id.ll_personal_info_edit_sex);
        sexLayout.setVisibility(View.VISIBLE);
        TextView sexTxt = (TextView) findViewById(R.id.tv_personal_info_edit_sex);
        sexTxt.setText("请选择性别");
        RadioGroup sexRadioGroup = (RadioGroup) findViewById(R.id.rg_personal_info_edit_sex);
        final RadioButton menRadioButton = (RadioButton) findViewById(R.id.rb_personal_info_edit_men);
        final RadioButton womenRadioButton = (RadioButton) findViewById(R.id.rb_personal_info_edit_women);
        menRadioButton.setTypeface(iconfont);
        womenRadioButton.setTypeface(iconfont);
        sexCheck = getIntent().getStringExtra("Edit");
        // The extra may be absent. A label other than the two handled leaves both buttons
        // unmarked.
        if (sexCheck != null) {
            switch (sexCheck) {
                case "男":
                    // setSelected only sets the view's selected state and does not check the
                    // button, so no check-change event fires here; the listener is attached later
                    // anyway.
                    menRadioButton.setSelected(true);
                    break;
                case "女":
                    womenRadioButton.setSelected(true);
                    break;
            }
        }
        sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // If checkedId matches neither button (for example -1 after a cleared check), the
                // result carries the previous sexCheck and an empty SexPid.
                String sexId="";
                switch (checkedId) {
                    case R.id.rb_personal_info_edit_men:
                        menRadioButton.setSelected(true);
                        womenRadioButton.setSelected(false);
                        sexCheck = "男";
                        // A fixed identifier returned as the "SexPid" extra next to the label.
                        sexId="5afd98a5-640f-4aa8-9006-c396a5c3f5ac";
                        break;
                    case R.id.rb_personal_info_edit_women:
                        womenRadioButton.setSelected(true);
                        menRadioButton.setSelected(false);
                        sexCheck = "女";
                        sexId="7f134b6f-0e93-47c8-952b-6a283cb066d4";
                        break;
                }
                // Any check change returns the result and finishes immediately. There is no
                // separate confirm step for sex.
                Intent intent = new Intent();
                intent.putExtra("Sex", sexCheck);
                intent.putExtra("SexPid",sexId);
                setResult(RESULT_OK, intent);
                finish();
                sexLayout.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.bt_personal_info_edit_sex_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                sexLayout.setVisibility(View.GONE);
            }
        });
    }

    private void addIDCardViewData() {
        // The name editor uses the same layout, text field and buttons. Only one editor is set up
        // per launch, so their listeners never coexist.
        final LinearLayout idCardLayout = (LinearLayout) findViewById(R.id.ll_personal_info_edit_nameoridcard);
        idCardLayout.setVisibility(View.VISIBLE);
        TextView showIdTxt = (TextView) findViewById(R.id.tv_personal_info_edit_name);
        showIdTxt.setText("请输入身份证号");
        idCardEditText = (EditText) findViewById(R.id.et_personal_info_edit_hint_nameorcard);
        idCardEditText.setText(getIntent().getStringExtra("Edit"));
        findViewById(R.id.bt_personal_info_edit_nameorcard_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with "" turns the Editable into a String, and trim drops
                // surrounding spaces, so "  abc " is returned as "abc". No format check is
                // applied.
                String idCardString = "" + idCardEditText.getText();
                idCardString = idCardString.trim();
                Intent intent = new Intent();
                // The caller must read this exact key to get the ID value.
                intent.putExtra("IdCrad", idCardString);
                setResult(RESULT_OK, intent);
                finish();
                idCardLayout.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.bt_personal_info_edit_nameorcard_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                idCardLayout.setVisibility(View.GONE);
            }
        });
    }

    private void addNameViewData() {
        final LinearLayout nameLayout = (LinearLayout) findViewById(R.id.ll_personal_info_edit_nameoridcard);
        nameLayout.setVisibility(View.VISIBLE);
        TextView nameTxt = (TextView) findViewById(R.id.tv_personal_info_edit_name);
        nameTxt.setText("请输入姓名");
        nameEditText = (EditText) findViewById(R.id.et_personal_info_edit_hint_nameorcard);
        nameEditText.setText(getIntent().getStringExtra("Edit"));
        findViewById(R.id.bt_personal_info_edit_nameorcard_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameString = "" + nameEditText.getText();
                nameString = nameString.trim();

                // The nickname goes to the SDK under the current user id before the result is
                // returned, so the chat profile is updated even though the caller only reads
                // "Name".
                PersonInfo info = new PersonInfo();
                info.setUserId(MyApplication.getInstance().getCurrentUserId());
                info.setNickName(nameString);
                SDKCoreHelper.setPersonInfo(info);

                Intent intent = new Intent();
                intent.putExtra("Name", nameString);
                setResult(RESULT_OK, intent);
                finish();
                nameLayout.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.bt_personal_info_edit_nameorcard_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                nameLayout.setVisibility(View.GONE);
            }
        });
    }
}
