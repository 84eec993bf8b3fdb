/*
 * Builds a full-screen text input dialog, pushes its text to AppActivity and dismisses itself.
 * configure sets the input type, length filter, hint, text and button labels, and showWithKeyboard
 * shows the dialog and then forces the soft keyboard. adjustForKeyboard lifts the input row above
 * the keyboard when it opens. When the keyboard closes after being open, it sends the trimmed text
 * to AppActivity and dismisses the dialog. Cancel instead clears the field and starts AppActivity
 * with the content given to configure, so keyboardVisible and pendingContent are the state these
 * paths share.
 */
package com.dalnetro.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnetro.app.R;
import com.dalnetro.app.login.LogUtils;

import org.cocos2dx.lua.AppActivity;

public class InputDialog extends Dialog {
    /**
     * Set by the open branch of adjustForKeyboard, and it guards the close branch, so the text is
     * returned and the dialog dismissed at most once per open.
     */
    private boolean keyboardVisible;
    private Context context;
    private EditText inputEditText;
    /**
     * The content passed to configure, sent back unchanged by cancelAndReturn rather than the
     * edited text.
     */
    private String pendingContent;
    private TextView ensureButton;
    private LinearLayout inputContainer;
    private TextView cancelButton;
    private LinearLayout rootLayout;

    public InputDialog(Context context) {
        super(context, R.style.dialog_style_input);
        this.context = context;
        initViews();
    }

    /**
     * Surrounding whitespace is dropped, so "  ab " is returned as "ab".
     */
    private void returnContent() {
        String content = inputEditText.getText().toString().trim();
        AppActivity.returnKeyBoardContent(content);
    }

    private void initViews() {
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View inflate = View.inflate(context, R.layout.pop_input_view, null);
        setContentView(inflate);
        rootLayout = (LinearLayout) inflate.findViewById(R.id.ll_root);
        inputEditText = (EditText) inflate.findViewById(R.id.edt_pop_input);
        // Placeholder hint built with 30; configure always replaces it.
        inputEditText.setHint(getContext().getString(R.string.default_input_txt_hint, 30));
        ensureButton = (TextView) inflate.findViewById(R.id.tv_pop_ensure);
        cancelButton = (TextView) inflate.findViewById(R.id.tv_pop_cancel);
        inputContainer = (LinearLayout) inflate.findViewById(R.id.ll_input_container);
        // The gap and ensure taps only hide the keyboard; the text is returned from the close
        // branch of adjustForKeyboard, not from these listeners.
        inflate.findViewById(R.id.view_gap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndReturn();
            }
        });
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // The context must be an Activity, or this cast throws ClassCastException during
        // construction.
        Activity activity = (Activity) context;

        Display display = activity.getWindowManager().getDefaultDisplay();
        // Sizing the window to the whole display lets the input row be placed by bottom margin
        // anywhere on screen.
        wl.width = display.getWidth();
        wl.height = display.getHeight();
        window.setAttributes(wl);
        window.getDecorView().setPadding(0, 0, 0, 0);
        setCanceledOnTouchOutside(true);
    }


    /**
     * Does not dismiss the dialog itself; it hides the keyboard, clears the field and hands
     * pendingContent back through a new AppActivity intent.
     */
    private void cancelAndReturn() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        // Because the field is cleared first, a later close in adjustForKeyboard would return an
        // empty string.
        inputEditText.setText("");
        Intent intent = new Intent(getContext(), AppActivity.class);
        intent.putExtra("type", "lua_action_local_keyboard_content");
        intent.putExtra("content", pendingContent);
        context.startActivity(intent);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    public void showWithKeyboard() {
        show();
        // The 100 ms delay lets the shown window take focus before the keyboard is requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputEditText.setFocusable(true);
                inputEditText.setFocusableInTouchMode(true);
                inputEditText.requestFocus();

                InputMethodManager inputManager = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }

    /**
     * With keyboardShown true, diff is the display height the decor view does not cover. Example:
     * deviceHeight 2340, decor 2200, margin 900 gives diff 140 and bottomMargin 760.
     */
    public void adjustForKeyboard(boolean keyboardShown, int margin, int deviceHeight) {
        if (keyboardShown) {
            LogUtils.logError("input", "open--" + margin);
            // show
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) inputContainer.getLayoutParams();
            if (null != getWindow()) {
                int diff = deviceHeight - getWindow().getDecorView().getHeight();
                linearParams.bottomMargin = margin - diff;
            } else {
                // Without a window the whole device height is subtracted, e.g. margin 900 and
                // deviceHeight 2340 give bottomMargin -1440.
                linearParams.bottomMargin = margin - deviceHeight;
            }
            inputContainer.setLayoutParams(linearParams);
            inputContainer.setVisibility(View.VISIBLE);
            rootLayout.setVisibility(View.VISIBLE);
            keyboardVisible = true;
        } else {
            // A hide report that arrives while the keyboard was not marked visible does nothing,
            // so repeated close events are ignored.
            if (keyboardVisible) {
                LogUtils.logError("input", "close--" + margin);
                // hide
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) inputContainer.getLayoutParams();
                linearParams.bottomMargin = margin;
                inputContainer.setLayoutParams(linearParams);
                inputContainer.setVisibility(View.INVISIBLE);
                rootLayout.setVisibility(View.GONE);
                // The text is read before dismiss so the still-attached field is used.
                returnContent();
                keyboardVisible = false;
                this.dismiss();
            }
        }
    }

    /**
     * maxLength falls back to 15 when it fails to parse, including null or "abc"; keyboardType
     * null or unknown gives plain text.
     */
    public void configure(String content, String ensure, String cancel, String hint, String maxLength, String keyboardType) {
        this.pendingContent = content;
        int length = 15;
        try {
            length = Integer.parseInt(maxLength);
        } catch (Exception ex) {

        }

        if ("number".equals(keyboardType)) {
            inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ("password".equals(keyboardType)) {
            inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // A negative length removes every filter, so the input becomes unlimited.
        if (length >= 0) {
            InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(length)};
            inputEditText.setFilters(filterArray);
        } else {
            inputEditText.setFilters(new InputFilter[0]);
        }
        // A null or empty hint uses the generated one, e.g. length 15 gives "No more than 15
        // characters".
        if (!TextUtils.isEmpty(hint)) {
            inputEditText.setHint(hint);
        } else {
            inputEditText.setHint(String.format("No more than %d characters", length));
        }

        inputEditText.setText(content);
        inputEditText.clearFocus();
        // Puts the cursor after the preset content.
        inputEditText.setSelection(inputEditText.getText().length());
        ensureButton.setText(ensure);
        cancelButton.setText(cancel);
    }
}
