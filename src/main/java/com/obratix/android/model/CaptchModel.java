/*
 * Serializable captcha result with seven public string fields, all set by the constructor.
 */
package com.obratix.android.model;

import java.io.Serializable;

/**
 * 验证码页面返回的结果（CaptchaJSBridge 生成），提交登录、下单时带上
 */
public class CaptchModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    public String captchaType;
    public String token;
    public String captcha;
    public String challenge;
    public String validate;
    public String seccode;
    public String userId;

    public CaptchModel(String captchaType, String token, String captcha, String challenge,
                       String validate, String seccode, String userId) {
        this.captchaType = captchaType;
        this.token = token;
        this.captcha = captcha;
        this.challenge = challenge;
        this.validate = validate;
        this.seccode = seccode;
        this.userId = userId;
    }
}
