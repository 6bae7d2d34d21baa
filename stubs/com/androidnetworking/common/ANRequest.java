// Replacement for Fast Android Networking's ANRequest and its builders, written for this project.
// The HTTP work runs on OkHttp's dispatcher; callbacks and upload progress are posted to the main
// thread. A request counts as running until its callback has been delivered there.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Only part of the library's request API is imitated here: a request is sent as a GET when it has
 * no body and as a POST otherwise, getAsJSONObject is its only way to be sent, and the library's
 * other response forms, such as strings, JSON arrays or parsed objects, are missing, as is any
 * download progress listener.
 */
public class ANRequest {

    private static OkHttpClient client;
    private static Handler mainHandler;
    private static final List<ANRequest> running = new ArrayList<>();

    private final String url;
    private final Object tag;
    private final RequestBody body;
    private UploadProgressListener uploadProgressListener;
    private Call call;

    private ANRequest(Builder<?> builder, RequestBody body) {
        url = builder.url;
        tag = builder.tag;
        this.body = body;
    }

    public static void initialize() {
        client = new OkHttpClient();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized boolean isRequestRunning(Object tag) {
        for (ANRequest request : running) {
            if (tag.equals(request.tag)) return true;
        }
        return false;
    }

    // The cancelled requests deliver no callback.
    public static synchronized void cancel(Object tag) {
        for (ANRequest request : new ArrayList<>(running)) {
            if (tag.equals(request.tag)) {
                running.remove(request);
                request.call.cancel();
            }
        }
    }

    private static synchronized boolean isRunning(ANRequest request) {
        return running.contains(request);
    }

    private static synchronized boolean finish(ANRequest request) {
        return running.remove(request);
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return this;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        RequestBody requestBody = body;
        if (body != null && uploadProgressListener != null) requestBody = new CountingBody();
        call = client.newCall(new Request.Builder().url(url)
                .method(body == null ? "GET" : "POST", requestBody).tag(tag).build());
        synchronized (ANRequest.class) {
            running.add(this);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, null, new ANError(0, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String text = response.body().string();
                    if (!response.isSuccessful()) {
                        deliver(listener, null, new ANError(response.code(), text));
                    } else {
                        deliver(listener, new JSONObject(text), null);
                    }
                } catch (IOException | JSONException e) {
                    deliver(listener, null, new ANError(0, e.getMessage()));
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(JSONObjectRequestListener listener, JSONObject response, ANError error) {
        mainHandler.post(() -> {
            if (!finish(this)) return;
            if (error == null) listener.onResponse(response);
            else listener.onError(error);
        });
    }

    // The request body, counting the bytes written and reporting them on the main thread.
    private class CountingBody extends RequestBody {

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    final long done = written += byteCount;
                    mainHandler.post(() -> {
                        if (isRunning(ANRequest.this)) uploadProgressListener.onProgress(done, total);
                    });
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder<T>> {

        final String url;
        Object tag;

        Builder(String url) {
            this.url = url;
        }

        // OkHttp's dispatcher has no priorities, so the priority is not used.
        public T setPriority(Priority priority) {
            return (T) this;
        }

        public T setTag(Object tag) {
            this.tag = tag;
            return (T) this;
        }

        public abstract ANRequest build();
    }

    public static class GetRequestBuilder extends Builder<GetRequestBuilder> {

        public GetRequestBuilder(String url) {
            super(url);
        }

        @Override
        public ANRequest build() {
            return new ANRequest(this, null);
        }
    }

    // A null value is left out of the body.
    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {

        private final FormBody.Builder form = new FormBody.Builder();

        public PostRequestBuilder(String url) {
            super(url);
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            if (value != null) form.add(key, value);
            return this;
        }

        @Override
        public ANRequest build() {
            return new ANRequest(this, form.build());
        }
    }

    // A null value is left out of the body; a file's type comes from its name.
    public static class MultiPartBuilder extends Builder<MultiPartBuilder> {

        private final MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);

        public MultiPartBuilder(String url) {
            super(url);
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            if (value != null) multipart.addFormDataPart(key, value);
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            multipart.addFormDataPart(key, file.getName(),
                    RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
            return this;
        }

        public MultiPartBuilder addMultipartFile(Map<String, File> files) {
            for (Map.Entry<String, File> entry : files.entrySet()) addMultipartFile(entry.getKey(), entry.getValue());
            return this;
        }

        @Override
        public ANRequest build() {
            return new ANRequest(this, multipart.build());
        }
    }
}
