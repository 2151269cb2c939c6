/*
 * Sets or verifies the security question and answer that LockVerifyActivity relies on for lock
 * setup and reset, chosen by the operation type passed to start. In set mode (0) the user picks a
 * question from a popup list or types one, and submit stores both trimmed values. In verify mode
 * (1) the stored question is shown read-only and submit checks the typed answer. Only a successful
 * submit returns RESULT_OK, and applyTheme restyles buttons tagged "Button" with theme colours.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.AndroidUtil;

import app.hide.VideoPreferences;
import app.ui.util.ToolbarUtils;
import theme.BindingCallback;
import theme.Theme;
import app.theme.ThemeManager;
import util.DensityUtil;
import util.DrawableUtil;
import util.KeyboardUtil;
import util.StatusBarUtil;
import util.ToastUtils;
import util.ViewUtils;

public class QuestionActivity extends VideoBaseActivity implements View.OnClickListener {

    private String[] questions;
    private EditText questionEdit, answerEdit;
    private PopupWindow questionPopup;
    /**
     * Value 0 sets a question and 1 verifies the stored one; any other value makes submit return
     * without a result.
     */
    private int operationType = 0;

    /**
     * @param operationType 操作类型 0：设置问题 1：验证问题
     */
    public static void start(Activity context, int operationType, int requestCode) {
        Intent intent = new Intent(context, QuestionActivity.class);
        intent.putExtra("key_operation_type", operationType);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_question;
    }

    @Override
    protected void initViews(View mainView, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarSpace(findViewById(R.id.status_bar_space));

        Toolbar toolbar = mainView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.video_vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(QuestionActivity.this);
            }
        });
        ToolbarUtils.enableTitleAutoSize(toolbar);

        // A missing extra falls back to 0, the set mode.
        if (getIntent() != null)
            operationType = getIntent().getIntExtra("key_operation_type", 0);
        questions = getResources().getStringArray(R.array.video_secrecy_question_array);
        FrameLayout questionMoreLayout = findViewById(R.id.question_more);
        questionMoreLayout.setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
        TextView secrecyText = findViewById(R.id.secrecy_text);
        questionEdit = findViewById(R.id.question_edit);
        answerEdit = findViewById(R.id.answer_edit);

        // Verify mode fixes the question field to the stored question and hides the picker, so
        // only the answer can be edited.
        if (operationType == 1) {
            toolbar.setTitle(R.string.video_secrecy_verify);
            secrecyText.setText(R.string.video_secrecy_tip_1);
            String question = VideoPreferences.getInstance().getSecurityQuestion();
            questionEdit.setText(question);
            questionEdit.setEnabled(false);
            questionEdit.setFocusable(false);
            questionMoreLayout.setVisibility(View.GONE);
        } else {
            toolbar.setTitle(R.string.video_secrecy_setting);
            // Set mode pre-fills a default question, which the user may replace from the popup or
            // by typing.
            questionEdit.setText(R.string.video_secrecy_0);
            secrecyText.setText(R.string.video_secrecy_tip_0);
        }
    }

    private ArrayAdapter<String> questionAdapter;

    private void showQuestionPopup() {
        KeyboardUtil.attach(questionEdit, this);
        // The popup is built once and reused; its width comes from the question field's measured
        // width at the first opening.
        if (questionPopup == null) {
            ListView listView = new ListView(this);
            questionAdapter = new ArrayAdapter(this, R.layout.video_activity_question_item, questions);
            listView.setAdapter(questionAdapter);
            listView.setDividerHeight(0);
            // The final true makes the popup focusable, so it takes touches and back presses until
            // dismissed.
            questionPopup = new PopupWindow(listView, questionEdit.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            questionPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            questionPopup.setTouchable(true);
            questionPopup.setOutsideTouchable(true);
            // The dimming applied in showQuestionPopup is undone here, so any dismissal restores
            // full window opacity.
            questionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1f);
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    questionPopup.dismiss();
                    // The last array entry acts as the custom-question option: it empties the
                    // field and opens the keyboard instead of copying text. With five entries,
                    // positions 0 to 3 fill the field and 4 starts typing.
                    if (position != questionAdapter.getCount() - 1) {
                        questionEdit.setText(questionAdapter.getItem(position));
                    } else {
                        questionEdit.setText("");
                        questionEdit.requestFocus();
                        KeyboardUtil.show(questionEdit, QuestionActivity.this);
                    }
                }
            });
        }
        // Dims the whole window to 80% while the list is open.
        setWindowAlpha(0.8f);
        questionPopup.showAsDropDown(questionEdit);
    }

    public void submit() {
        // Both inputs are trimmed, so surrounding spaces are neither stored nor required when
        // verifying.
        String question = questionEdit.getText().toString().trim();
        String answer = answerEdit.getText().toString().trim();
        if (operationType == 1) {
            String safetyAnswer = VideoPreferences.getInstance().getSecurityAnswer();
            if (TextUtils.isEmpty(answer)) {
                ToastUtils.show(this, R.string.video_input_error);
                return;
            }
            // The comparison with the stored answer is exact and case-sensitive; a mismatch keeps
            // the screen open for another try.
            if (!answer.equals(safetyAnswer)) {
                ToastUtils.show(this, R.string.video_secrecy_failed);
                return;
            }
        } else if (operationType == 0) {
            if (TextUtils.isEmpty(question)) {
                ToastUtils.show(this, R.string.video_input_error);
                return;
            }
            if (TextUtils.isEmpty(answer)) {
                ToastUtils.show(this, R.string.video_input_error);
                return;
            }
            // The success toast appears before both values are written, and question and answer
            // are saved as a pair.
            ToastUtils.show(this, R.string.video_secrecy_successed);
            VideoPreferences.getInstance().setSecurityQuestion(question);
            VideoPreferences.getInstance().setSecurityAnswer(answer);
        } else {
            return;
        }
        // Reached only after a passed check or a completed save; RESULT_OK tells the caller to
        // continue its chain.
        setResult(RESULT_OK);
        AndroidUtil.end(this);
    }

    /**
     * Sets the alpha in the activity window's attributes, which dims everything behind the popup.
     */
    public void setWindowAlpha(float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_more:
                showQuestionPopup();
                break;
            case R.id.btnOk:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ThemeManager.getInstance().applyTheme(rootView, new BindingCallback() {
            @Override
            public boolean applyTheme(Theme theme, Object tag, View view) {
                // Any view tagged "Button" is reported as handled, even one that is not a Button;
                // other tags return false.
                if ("Button".equals(tag)) {
                    if (view instanceof Button) {
                        // The background is a selector built from two 1 dp values with the accent
                        // and background colours.
                        ViewUtils.setBackground(view, DrawableUtil.createSelector(DensityUtil.dp2px(view.getContext(), 1),
                                DensityUtil.dp2px(view.getContext(), 1), theme.getAccentColor(),
                                theme.getBackgroundColor()));
                        Button button = ((Button) view);
                        button.setTextColor(theme.getTextColor());
                        // This second call overrides the text colour just set, so themed buttons
                        // end up in the accent colour.
                        button.setTextColor(theme.getAccentColor());
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
