/*
 * Base for parsers that turn a raw response into a String: subclasses implement parse, and can
 * call readStream to drain an InputStream into text.
 */
package com.zenromex.login.network.volley.callback;

import com.zenromex.login.network.volley.VolleyRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>描述: 网络请求结果解析器的基类</p>
 */
public abstract class ResponseParser {
    /**
     * 子类必须实现的解析方法
     *
     * @param request     请求实体
     * @param rawResponse 服务器返回的原始结果对象
     * @return 解析后的结果
     */
    public abstract String parse(VolleyRequest<?> request, StringBuilder rawResponse);

    /**
     * Reads 4096-byte chunks into memory and decodes them with the platform default charset, and
     * it closes the given stream in every case, so callers cannot reuse it afterwards.
     */
    protected String readStream(InputStream is) {
        String result = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            while (-1 != (len = is.read(buffer))) {
                baos.write(buffer, 0, len);
            }
            byte[] data = baos.toByteArray();
            if (data == null) {
                return null;
            } else {
                result = new String(data);
            }
        } catch (Exception e) {
            // A read error is printed and not rethrown, so the method returns null.
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
