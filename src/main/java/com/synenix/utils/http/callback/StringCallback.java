/*
 * Parses the whole response body as one string.
 */
package com.synenix.utils.http.callback;

import java.io.IOException;
import java.io.UncheckedIOException;

import okhttp3.Response;

public abstract class StringCallback extends Callback2{


    @Override
    public Object parseResponse(Response response, int packID)
    {
        return readBodyString( response,  packID);
    }

    /**
     * The body can be read only once. An IOException is rethrown unchecked, so RequestCall reports
     * it through onFailure.
     */
    public String readBodyString(Response response, int packID) {
        try {
            return response.body().string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
   

  
}
