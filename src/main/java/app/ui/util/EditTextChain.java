/*
 * Links EditTexts so that a newline typed or pasted into one field is stripped and focus moves to
 * the next field. After the last field, the soft keyboard is hidden instead. Each field gets its
 * own TextWatcher that captures that field and its successor.
 */
package app.ui.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import util.KeyboardUtil;

/**
 * EditText 链式管理类
 * <p>
 * 用于管理多个 EditText 之间的焦点跳转，支持回车键自动跳转到下一个输入框。
 */
public class EditTextChain {

    /**
     * 连接多个 EditText 实现焦点跳转
     * <p>
     * 当用户在某个 EditText 中按回车时，自动移动焦点到下一个 EditText；
     * 如果是最后一个，则收起软键盘。
     */
    public static void linkEditTexts(EditText... editTexts) {
        // Only the final field has no next. An empty array does nothing.
        int lastIndex = editTexts.length - 1;
        for (int i = 0; i <= lastIndex; i++) {
            final EditText current = editTexts[i];
            final EditText next = i < lastIndex ? editTexts[i + 1] : null;

            current.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String input = s.toString();
                    // 检查是否包含换行符（用户按了回车）
                    if (input.contains("\r") || input.contains("\n")) {
                        // setText fires afterTextChanged again, but the stripped text has no
                        // carriage return or newline, so that second pass does nothing.
                        current.setText(input.replace("\r", "").replace("\n", ""));
                        // Focus is cleared before the next field requests it.
                        current.clearFocus();

                        if (next != null) {
                            // 跳转到下一个输入框
                            next.requestFocus();
                            // Puts the cursor after any text already in the next field.
                            next.setSelection(next.getText().length());
                        } else {
                            // 最后一个输入框，收起键盘
                            KeyboardUtil.hideSoftInput(current, current.getContext());
                        }
                    }
                }

            });
        }
    }

}
