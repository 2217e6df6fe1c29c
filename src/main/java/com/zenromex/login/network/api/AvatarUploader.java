/*
 * Uploads an avatar image as a multipart request and reports the new picture address on the main
 * thread. The constructor does all the work: it wraps the file in a FileUploadBean, adds the token
 * and uid from LoginPrefs, and starts a thread named "uploadAvatar" that sends the request through
 * MultipartHttpStack. The body is parsed for "picture", and the result or the parser's message is
 * posted through a main-looper Handler. Creating the object starts the upload, so the token and
 * uid must already be saved.
 */
package com.zenromex.login.network.api;

import android.os.Handler;
import android.os.Looper;

import com.zenromex.login.network.bean.FileUploadBean;
import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.parser.JsonObjectParser;
import com.zenromex.login.network.prefs.LoginPrefs;
import com.zenromex.login.network.request.JsonBeanRequest;
import com.zenromex.login.network.volley.MultipartHttpStack;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 上传头像: 用{@link MultipartHttpStack}把图片文件发到uploadAvatar, 结果在主线程交给{@link UploadListener}
 */
public class AvatarUploader {

    public interface UploadListener {
        /** status为1表示头像已修改, url为新头像地址 */
        void onSuccess(int status, String url);

        void onFailure(String msg);
    }

    /** 上传结果: 新头像地址 */
    public static class AvatarBean implements LetvBaseBean {
        public String picture;
    }

    public AvatarUploader(String url, String filePath, final UploadListener listener) {
        // A null path becomes an empty File rather than failing here.
        File file = new File(filePath == null ? "" : filePath);
        FileUploadBean upload = new FileUploadBean();
        upload.file = file;
        upload.path = filePath;
        upload.fileName = file.getName();
        upload.mimeType = "image/jpeg";
        // If the file cannot be opened the exception is only printed, stream stays unset and the
        // request is still sent.
        try {
            // the multipart stack sends a file part's bytes from its stream
            upload.stream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        final JsonBeanRequest<AvatarBean> request = new JsonBeanRequest<>(AvatarBean.class);
        // The token and uid are read once, now, so a login that finishes after construction does
        // not reach this upload.
        request.setTag("uploadAvatar").setUrl(url).addParams("tk", LoginPrefs.getInstance().getSsoToken())
                .addParams("uid", LoginPrefs.getInstance().getUid()).addFile(upload);
        final JsonObjectParser<AvatarBean> parser = new JsonObjectParser<AvatarBean>() {
            @Override
            protected AvatarBean parseObject(JSONObject object) {
                AvatarBean bean = new AvatarBean();
                // Only "picture" is read from the parsed object; other keys in the response are
                // ignored.
                bean.picture = getString(object, "picture");
                return bean;
            }
        };
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder error = new StringBuilder();
                String body = new MultipartHttpStack().parse(request, error);
                AvatarBean result = null;
                String message = null;
                // A parse exception leaves result null and takes the parser's message, which then
                // goes to onFailure.
                try {
                    result = (AvatarBean) parser.parseResponse(body);
                } catch (Exception e) {
                    message = parser.getMessage();
                }
                final AvatarBean bean = result;
                final String msg = message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread, so a null listener drops the result after
                        // the upload has run.
                        if (listener == null) {
                            return;
                        }
                        if (bean != null) {
                            // Success always reports status 1.
                            listener.onSuccess(1, bean.picture);
                        } else {
                            listener.onFailure(msg);
                        }
                    }
                });
            }
        }, "uploadAvatar").start();
    }
}
