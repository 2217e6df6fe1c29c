/*
 * Holds the three parts of the cloud's activate-and-bind answer, each under the key that matches
 * its field name. A part the answer lacks stays null because nothing here sets a default.
 */
package com.jd.smartcloudmobilesdk.activate;

/**
 * The cloud's answer to activateAndBind: activation data, the device token and the binding.
 */
public class ActiveBindResult {
    public ActiveResult activate;
    public AuthModel auth;
    public BindInfo bind;

    public ActiveResult getActivate() {
        return activate;
    }

    public void setActivate(ActiveResult activate) {
        this.activate = activate;
    }

    public AuthModel getAuth() {
        return auth;
    }

    public void setAuth(AuthModel auth) {
        this.auth = auth;
    }

    public BindInfo getBind() {
        return bind;
    }

    public void setBind(BindInfo bind) {
        this.bind = bind;
    }

    @Override
    public String toString() {
        // Uses each part's own toString. A missing part prints "null".
        return "ActiveBindResult{" + "activate=" + activate + ", " + "auth=" + auth + ", " + "bind=" + bind + "}";
    }
}
