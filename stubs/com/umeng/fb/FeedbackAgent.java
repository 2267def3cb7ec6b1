// Stand-in for Umeng's feedback SDK FeedbackAgent: the feedback screen is a dialog in which the
// person writes the feedback and sends it; each one is stored as a record of class Feedback (content,
// with the store's createdAt) in the replacement server's object store, where an operator reads it.
// An empty text is not sent. Syncing replies is only logged. Written for this project from its callers.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;

public class FeedbackAgent {
    private static final String TAG = "FeedbackAgent";
    /** The object-store class the feedback is kept in. */
    static final String FEEDBACK_CLASS = "Feedback";
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void sync() {
        Log.d(TAG, "no feedback service to sync replies with");
    }

    public void startFeedbackActivity() {
        final EditText text = new EditText(context);
        text.setHint("请写下您的意见和建议");
        text.setMinLines(4);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("意见反馈")
                .setView(text)
                .setPositiveButton("发送", null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // set after show, so that an empty text keeps the dialog open
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = text.getText().toString().trim();
                if (content.isEmpty()) {
                    Toast.makeText(context, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.dismiss();
                send(content);
            }
        });
    }

    private void send(final String content) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = "感谢您的反馈";
                try {
                    AVObject feedback = new AVObject(FEEDBACK_CLASS);
                    feedback.put("content", content);
                    feedback.save();
                } catch (AVException e) {
                    Log.w(TAG, "feedback not sent", e);
                    answer = "反馈发送失败，请稍后再试";
                }
                final String shown = answer;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, shown, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, "umeng-feedback").start();
    }
}
