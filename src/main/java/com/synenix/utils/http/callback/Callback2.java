/*
 * Defines how a RequestCall's response is checked, parsed and reported, with packId passed to
 * every step.
 */
package com.synenix.utils.http.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback2<T>
{
    /**
     * No-op handler that parses to null; RequestCall uses it when enqueue receives null.
     */
    public static Callback2 EMPTY_CALLBACK = new Callback2()
    {
        @Override
        public void onSuccess(Object response, int packID) {}

        @Override
        public void onFailure(Call call, Exception e, int packID) { }

        @Override
        public Object parseResponse(Response response, int packID) { return null; }
    };
    
    
    public abstract void onSuccess( T result, int packID);
    
    public abstract void onFailure(Call call, Exception e, int packID);
    
    /**
     * By default only 2xx codes pass; override this to accept others.
     */
    public boolean validateResponse(Response response, int packID)
    {
        return response.isSuccessful();
    }

    public abstract T parseResponse(Response response, int packID);
}
