/*
 * Runs one file upload on a worker thread and reports progress and the outcome to an
 * AttachmentHandler as messages. run names the upload by the device id followed by the file's MD5.
 * If resuming is on, it asks the query URL how many bytes the server already has and hashes that
 * prefix. It then posts the rest through FileUploadWithProcessEntity, which calls back
 * reportUploadProgress for each chunk. Every exception in run and any non-200 reply to the post
 * ends in a failed result. The same attachmentHandlerResult object is filled and sent for both
 * progress and result messages, and the final result is also posted with the thread-pool result
 * object.
 */
package com.cms.attachment;

import android.os.Message;
import android.util.Log;

import com.cms.base.BaseApplication;
import com.cms.common.DeviceId;
import com.cms.common.security.MD5Util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploaderRunnable implements BaseRunnable, FileUploadProgressListener {
    private static final String tag = FileUploaderRunnable.class.getSimpleName();

    public static final String RESULT_Failure = "Failure";
    /**
     * reportResult compares this, ignoring case, with the "Result" field of the upload reply.
     */
    public static final String RESULT_Success = "Success";
    public static final String RESULT_NoPreloaded = "NoPreloaded";
    public static final String RESULT_NoEntityBody = "NoEntityBody";
    public static final String RESULT_ResumeBrokenFileNotExist = "ResumeBrokenFileNotExist";
    public static final String RESULT_ResumeBrokenFileMd5NotAccept = "ResumeBrokenFileMd5NotAccept";

    private final AttachmentHandler handler;
    private final AttachmentHandler.BaseAttachmentHandlerResult attachmentHandlerResult;
    /**
     * A second receiver of the final result message; it gets no progress updates and none of its
     * fields are set here.
     */
    private final AttachmentHandler.BaseAttachmentHandlerResult threadPoolHandleResult;
    private final File file;
    private final HashMap<String, String> formParams;
    private final String postUrl;
    private final String queryUrl;
    private final boolean resumeUpload;

    public FileUploaderRunnable(String file, String queryUrl, String postUrl, HashMap<String, String> formParams, AttachmentHandler handler,
                                AttachmentHandler.BaseAttachmentHandlerResult handleResult, AttachmentHandler.BaseAttachmentHandlerResult threadPoolHandleResult, boolean resumeUpload) {
        super();
        this.file = new File(file);
        this.postUrl = postUrl;
        this.queryUrl = queryUrl;
        this.resumeUpload = resumeUpload;
        this.handler = handler;
        this.formParams = formParams;
        this.attachmentHandlerResult = handleResult;
        this.threadPoolHandleResult = threadPoolHandleResult;
    }

    @Override
    public void run() {
        HttpClient httpClient = null;
        try {
            X509Certificate x509 = HttpClientFactory.loadCertificate(null);
            httpClient = HttpClientFactory.getHttpClient(x509);
            String tempFileName = MD5Util.toMd5(file, true);
            String deviceId = DeviceId.getDeviceId(BaseApplication.getContext());
            // The temp name is the device id followed by the whole-file MD5, and it is sent as the
            // temp parameter to both the query and the upload.
            tempFileName = deviceId + tempFileName;
            int resumePostion = 0;
            String contentMD5 = null;
            if (resumeUpload) {
                resumePostion = doQueryFile(httpClient, tempFileName);
                // The prefix hash covers bytes 0 up to the offset; for example, a reported length
                // of 400 hashes the first 400 bytes, and the hash is sent as Content-MD5 with the
                // upload.
                if (resumePostion > 0) {
                    contentMD5 = MD5Util.toMd5(file, 0L, resumePostion, true);
                }
            }
            doUploadFile(httpClient, file, tempFileName, resumePostion, contentMD5);
        } catch (Exception e) {
            e.printStackTrace();
            reportResult(null);
        } finally {
            // Runs whether the upload succeeded or failed.
            HttpClientFactory.close();
        }
    }

    private int doQueryFile(HttpClient httpClient, String tempFileName) throws Exception {
        String url = getUrl(queryUrl, tempFileName);
        Log.d(tag, url);
        HttpGet httpGet = new HttpGet(url);

        HttpResponse response = httpClient.execute(httpGet);
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == HttpStatus.SC_OK) {
            HttpEntity entiry = response.getEntity();
            if (entiry == null) {
                throw new Exception("No Resposne");
            }
            String text = EntityUtils.toString(entiry, "UTF-8");
            // The whole reply is lowercased before parsing, so a key such as "Length" still
            // matches, and any returned message arrives lowercased.
            JSONObject json = new JSONObject(text.toLowerCase(Locale.getDefault()));
            System.out.println("断点查询返回json........."+":"+json.toString());
            // A "length" key is checked before "message"; a 200 reply with neither key falls
            // through to the generic error below, as does any non-200 status.
            if (json.has("length")) {
                return json.getInt("length");
            } else if (json.has("message")) {
                throw new Exception(json.getString("message"));
            }
        }
        HttpEntity entity = response.getEntity();
        Log.d(tag, EntityUtils.toString(entity));
        throw new Exception("Unknown Error: StatusCode = " + statusCode + ", Reason = " + response.getStatusLine().getReasonPhrase());
    }

    private void doUploadFile(HttpClient httpClient, File file, String tempFileName, int resumePostion, String contentMD5) throws IOException {
        FileUploadWithProcessEntity progressFileEntity = new FileUploadWithProcessEntity(file);
        progressFileEntity.setProgressListener(this);
        progressFileEntity.setResumePosition(resumePostion);
        String url = getUrl(postUrl, tempFileName);
        Log.d(tag, url);

        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(progressFileEntity);
        progressFileEntity.setHttpPost(httpPost);
        // Range headers are added only when resuming; for example, offset 400 on a 1000-byte file
        // gives "400-1000/1000", plus the prefix MD5.
        if (resumePostion > 0) {
            httpPost.addHeader("Content-Range", String.format("%d-%d/%d", resumePostion, file.length(), file.length()));
            httpPost.addHeader("Content-MD5", String.format("%s", contentMD5));
        }
        ResponseHandler<Void> responseHandler = new ResponseHandler<Void>() {
            @Override
            public Void handleResponse(HttpResponse response) throws IOException {
                int statusCode = response.getStatusLine().getStatusCode();
                System.out.println("线程返回handleResponse-------------"+statusCode);
                // A 200 reply with a body reports its text, a 200 reply without a body reports
                // nothing, and any other status reports failure.
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String json = EntityUtils.toString(resEntity, "UTF-8");
                        System.out.println("线程返回json-------------"+json);

                        resEntity.consumeContent();
                        reportResult(json);
                    }
                } else {
                    reportResult(null);
                }
                return null;
            }

        };
        // Blocks until the response handler returns; the entity's writeTo runs on this thread, so
        // progress callbacks come from it too.
        httpClient.execute(httpPost, responseHandler);
    }

    @Override
    public void reportUploadProgress(long position, long length) {
        // Progress data is {bytes so far, file length}, and both values count over the whole file,
        // not just the resumed part.
        this.attachmentHandlerResult.setTip("@s%");
        this.attachmentHandlerResult.setData(new long[]{position, length});
        // Posted to the handler's thread as MESSAGE_POST_PROGRESS, carrying the shared result
        // object.
        Message message = handler.obtainMessage(AttachmentHandler.MESSAGE_POST_PROGRESS, attachmentHandlerResult);
        message.sendToTarget();
    }

    /**
     * Data holds 1 for success and 0 for failure; a reply succeeds only if it parses as JSON with
     * a "Result" field equal to Success, ignoring case, and a missing field throws JSONException,
     * which counts as failure. The raw text is stored even when the upload failed.
     */
    private void reportResult(String responseText) {
        if (responseText != null) {
            this.attachmentHandlerResult.setResult(new String[]{responseText});
            try {
                String result = new JSONObject(responseText).getString("Result");
                if (FileUploaderRunnable.RESULT_Success.equalsIgnoreCase(result)) {
                    this.attachmentHandlerResult.setTip("成功");
                    this.attachmentHandlerResult.setData(new long[]{1});                        // 1 表示成功
                } else {
                    this.attachmentHandlerResult.setTip("失败");
                    this.attachmentHandlerResult.setData(new long[]{0});                        // 0 表示失败
                }
            } catch (JSONException e) {
                this.attachmentHandlerResult.setTip("失败");
                this.attachmentHandlerResult.setData(new long[]{0});                        // 0 表示失败
            }
        } else {
            this.attachmentHandlerResult.setTip("失败");
            this.attachmentHandlerResult.setData(new long[]{0});                        // 0 表示失败
        }
        Message message = handler.obtainMessage(AttachmentHandler.MESSAGE_POST_RESULT, this.attachmentHandlerResult);
        message.sendToTarget();
        // The thread-pool result object is posted as a second MESSAGE_POST_RESULT, after the first
        // one.
        handler.obtainMessage(AttachmentHandler.MESSAGE_POST_RESULT, this.threadPoolHandleResult).sendToTarget();
    }

    /**
     * Appends every form parameter URL-encoded, then temp; for example, "/up" with {a=1} becomes
     * "/up?a=1&temp=<name>", and "/up?x=1" becomes "/up?x=1&a=1&temp=<name>". Parameters follow
     * HashMap iteration order, which is unspecified.
     */
    private String getUrl(String url, String tempFileName) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder(url);
        if (sb.indexOf("?") < 0) {
            sb.append("?");
        }

        if (formParams != null) {
            Set<String> keys = formParams.keySet();
            for (String key : keys) {
                // Adds a separator except right after "?", so the first parameter follows "?"
                // directly.
                if (sb.charAt(sb.length() - 1) != '?') {
                    sb.append("&");
                }
                String value = formParams.get(key);
                sb.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
            }
        }

        // 追加 temp 参数
        if (sb.charAt(sb.length() - 1) != '?') {
            sb.append("&");
        }
        sb.append("temp=").append(URLEncoder.encode(tempFileName, "UTF-8"));

        return sb.toString();
    }

	@Override
	public void interruptedSelf() {
	
	}
}
