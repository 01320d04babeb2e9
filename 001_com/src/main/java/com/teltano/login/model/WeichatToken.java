package com.teltano.login.model;

/**
 * WeChat's answer to a token request: the tokens and open id, or an error code with its text.
 */
public class WeichatToken {
    public String access_token;
    public long expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String errcode;
    public String errmsg;
}
