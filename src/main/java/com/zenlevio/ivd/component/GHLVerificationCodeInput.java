/*
 * Extends a verification-code input whose children are single-character EditText boxes by adding
 * focus and delete-key handling. Each box is tagged with its index. Focusing any box moves focus
 * to the first empty one, and a delete-key press clears the previous filled box. The listeners are
 * attached to the children that exist once the base constructor returns.
 */
package com.zenlevio.ivd.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dalimao.corelibrary.VerificationCodeInput;

public class GHLVerificationCodeInput extends VerificationCodeInput
{
    public GHLVerificationCodeInput(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        cInitViews();
    }

    /**
     * 为各输入框设置焦点和删除键监听
     */
    private void cInitViews()
    {
        OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    return;
                }

                int clickIndex = (Integer) v.getTag();

                // 焦点移到第一个空的输入框
                for (int i = 0; i < getChildCount(); i++)
                {
                    // Scans from the left, so tapping box 3 while box 1 is empty focuses box 1; if
                    // every box is filled, focus stays where it landed.
                    EditText et = (EditText) getChildAt(i);
                    if (et.getText() == null || et.getText().toString().trim().equals(""))
                    {
                        et.requestFocus();
                        showInput(et);
                        return;
                    }
                }
            }
        };
        OnKeyListener onKeyListener = new OnKeyListener()
        {
            @Override
            public synchronized boolean onKey(View v, int keyCode, KeyEvent event)
            {

                // Acts on key-down only, so one press clears one box; returning false lets the
                // focused box still handle the delete itself.
                if (keyCode == KeyEvent.KEYCODE_DEL
                        && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    // tag 为该输入框的序号
                    backFocus((Integer) v.getTag());
                }

                return false;
            }
        };

        for (int i = 0; i < this.getChildCount(); i++)
        {
            EditText editText = (EditText) getChildAt(i);

            editText.setTag(i);
            editText.setCursorVisible(false);
            editText.setOnFocusChangeListener(onFocusChangeListener);
            editText.setOnKeyListener(onKeyListener);
        }
    }

    /**
     * 将焦点向前位移一个
     *
     * @param nowIndex 当前输入框序号
     */
    private void backFocus(int nowIndex)
    {
        /* 只清空前一个非空的输入框并让其获得焦点 */
        int preIndex = nowIndex - 1;

        EditText editText;

        try
        {
            // For index 0, getChildAt(-1) returns null, and the resulting exception is caught and
            // printed, so nothing changes. Only a box holding exactly one character is cleared,
            // re-enabled and focused.
            editText = (EditText) getChildAt(preIndex);
            if (editText.getText().length() == 1)
            {
                editText.setEnabled(true);
                editText.setText("");
                editText.requestFocus();

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void clearAll()
    {
        int count = getChildCount();
        // Counts down from getChildCount(), so backFocus clears boxes count-1 down to 0; with four
        // boxes it clears 3, 2, 1 and then 0.
        for (int i = count; i > 0; i--)
        {
            backFocus(i);
        }
    }

    public void showInput()
    {
        UtilsAssist.showSoftInputWithDelayed(getContext(), getChildAt(0));
    }

    public void showInput(EditText et)
    {
        UtilsAssist.showSoftInputWithDelayed(getContext(), et);
    }
}
