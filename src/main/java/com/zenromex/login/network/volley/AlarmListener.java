/*
 * Wraps a ResponseParser as a RequestHandler. The parser either returns the body text or returns
 * null after writing a reason into the StringBuilder it was given.
 */
package com.zenromex.login.network.volley;

import com.zenromex.login.network.volley.callback.RequestHandler;
import com.zenromex.login.network.volley.callback.ResponseParser;
import com.zenromex.login.network.volley.exception.VolleyException;

/**
 * 把HTTP栈({@link ResponseParser})包装成{@link RequestHandler}: 取得返回文本, 失败时抛出{@link VolleyException}
 */
public class AlarmListener implements RequestHandler {

    private final ResponseParser stack;

    public AlarmListener(ResponseParser stack) {
        this.stack = stack;
    }

    @Override
    public VolleyResponse handle(VolleyRequest<?> request) throws VolleyException {
        StringBuilder error = new StringBuilder();
        String data = stack.parse(request, error);
        // A null body becomes a VolleyException whose message is CONNECT_FAIL followed by that
        // reason; any other text, even empty, is a valid NETWORK response.
        if (data == null) {
            throw new VolleyException(VolleyException.CONNECT_FAIL + error);
        }
        return new VolleyResponse(data, VolleyResponse.ResponseSupplier.NETWORK);
    }
}
