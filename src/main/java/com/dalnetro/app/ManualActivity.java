package com.dalnetro.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ManualActivity extends Activity {
    private Button cancelButton;
    private Button confirmButton;
    /**
     * One listener serves both buttons: any view other than cancel counts as confirm. It reads
     * urlEdit only on click, after onCreate has assigned it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.cancel_button) {
                ManualActivity.this.finish();
            } else if (!TextUtils.isEmpty(ManualActivity.this.urlEdit.getText().toString().trim())) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("rabbit://webview?url=" + Uri.encode("http://" + ManualActivity.this.urlEdit.getText().toString().trim())));
                ManualActivity.this.startActivity(intent);
            } else {
                Toast.makeText(ManualActivity.this, R.string.edit_empty, Toast.LENGTH_SHORT).show();
            }
        }
    };
    private EditText urlEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_activity);
        this.cancelButton = (Button) findViewById(R.id.cancel_button);
        this.confirmButton = (Button) findViewById(R.id.confirm_button);
        this.urlEdit = (EditText) findViewById(R.id.manual_edit);
        this.cancelButton.setOnClickListener(this.clickListener);
        this.confirmButton.setOnClickListener(this.clickListener);
    }
}
