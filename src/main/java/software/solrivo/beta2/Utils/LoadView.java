package software.solrivo.beta2.Utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import software.solrivo.beta2.R;

/**
 * Covers a screen's content while it talks to the server. It starts hidden; show() brings it up
 * loading, showError() turns it into a message that calls the error callback on tap, and
 * showUpload() into a progress bar with cancel and hide buttons.
 */
public class LoadView extends FrameLayout {

    public interface OnClick {
        void onClick();
    }

    private final View load, error, upload;
    private final ProgressBar progress;
    private final TextView uploadMessage;
    private OnClick onErrorClick, onUploadCancelClick, onUploadHideClick;

    public LoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.load_view, this);
        load = findViewById(R.id.load_progress);
        error = findViewById(R.id.load_error);
        upload = findViewById(R.id.load_upload);
        progress = findViewById(R.id.load_upload_progress);
        uploadMessage = findViewById(R.id.load_upload_message);
        error.setOnClickListener(v -> call(onErrorClick));
        findViewById(R.id.load_upload_cancel).setOnClickListener(v -> call(onUploadCancelClick));
        findViewById(R.id.load_upload_hide).setOnClickListener(v -> call(onUploadHideClick));
        // Clickable, so taps on the covered content do not reach it.
        setClickable(true);
        setBackgroundColor(Color.WHITE);
        setVisibility(GONE);
    }

    private static void call(OnClick onClick) {
        if (onClick != null) onClick.onClick();
    }

    /**
     * Shows exactly one of the three states.
     */
    private void showState(View state) {
        load.setVisibility(state == load ? VISIBLE : GONE);
        error.setVisibility(state == error ? VISIBLE : GONE);
        upload.setVisibility(state == upload ? VISIBLE : GONE);
    }

    public void show() {
        showState(load);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showLoad() {
        showState(load);
    }

    public void showError() {
        showState(error);
    }

    public void showUpload() {
        progress.setProgress(0);
        showState(upload);
    }

    public void setProgress(int percent) {
        progress.setProgress(percent);
    }

    public void setUploadMessage(String message) {
        uploadMessage.setText(message);
    }

    public void setOnErrorViewClickListener(OnClick onClick) {
        onErrorClick = onClick;
    }

    public void setOnUploadCancelViewClickListener(OnClick onClick) {
        onUploadCancelClick = onClick;
    }

    public void setOnUploadHideViewClickListener(OnClick onClick) {
        onUploadHideClick = onClick;
    }
}
