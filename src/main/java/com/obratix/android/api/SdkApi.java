package com.obratix.android.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.CaptchaInfo;
import com.obratix.android.model.Coupon;
import com.obratix.android.model.Notice;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * sdk的所有API接口
 */
public interface SdkApi {
    /**
     * 获取sdk的开关配置 (config)
     *
     * @param context
     */
    void fetchConfig(Context context);

    /**
     * 后台刷新用户信息 (user.info)
     *
     * @param context
     * @param accessToken
     * @param loginType
     * @return
     * @throws ObraTixExceptionCode
     */
    ObraTixAuth fetchAuth(Context context, String accessToken, String loginType) throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 用账号密码登录 (rsa + login)
     *
     * @param username
     * @param password
     * @param uid
     * @param accessKey
     * @return
     */
    ObraTixAuth login(Context context, String username,
                      String password, String uid, String accessKey, CaptchModel captchaModel) throws ObraTixExceptionCode, IOException,
            HttpException;

    /**
     * 用激活码激活帐号 (seal.bind)
     *
     * @param context
     * @param accessToken
     * @param activationCode
     * @return
     * @throws ObraTixExceptionCode
     */
    ObraTixAuth loginByToken(Context context, String accessToken, String activationCode)
            throws ObraTixExceptionCode;

    /**
     * 获取用户信息 (user.info)
     *
     * @param context
     * @param accessToken
     * @return
     * @throws ObraTixExceptionCode
     */
    ObraTixAuth getMyInfo(Context context, String accessToken)
            throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 授权登录后获取用户信息 (user.info)
     *
     * @param context
     * @param accessKey
     * @return
     * @throws ObraTixExceptionCode
     */
    ObraTixAuth getAuth(Context context, String accessKey)
            throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 获取RSA公钥 (rsa)
     *
     * @param context
     * @return
     * @throws ObraTixExceptionCode
     */
    ObraTixAuth getRsaAuth(Context context) throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 刷新sid
     *
     * @param context
     * @throws ObraTixExceptionCode
     */
    void refreshSession(Context context) throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 刷新token
     *
     * @param context
     * @param userId
     * @return
     * @throws ObraTixExceptionCode
     */
    ObraTixAuth refreshToken(Context context, String userId) throws ObraTixExceptionCode, IOException,HttpException;

    /**
     * 开始验证 (1 登录, 2 支付)
     *
     * @param context
     * @param type
     * @return
     * @throws ObraTixExceptionCode
     */
    CaptchaInfo getCaptcha(Context context, int type) throws ObraTixExceptionCode;

    /**
     * 获取验证码图片
     *
     * @param context
     * @return
     * @throws ObraTixExceptionCode
     */
    Bitmap getCaptchaImage(Context context, String flag) throws ObraTixExceptionCode;

    /**
     * 发送短信验证码 (account.sms.sendCaptcha)
     *
     * @param tel
     * @param countryId
     * @param captcha
     * @param accessKey
     * @param cpt
     * @return
     * @throws ObraTixExceptionCode
     */
    boolean sendSmsCaptcha(Context context, String tel, String countryId, String captcha, String accessKey, String cpt) throws ObraTixExceptionCode;


    /**
     * 查询PayPal订单 (paypal_verify)
     * @param context
     * @param orderHost
     * @param orderNo
     * @param paymentId
     * @param requestId
     * @param isForce
     */
    int queryPaypalOrder(Context context, String orderHost, String orderNo, String paymentId,
                         String requestId, boolean isForce) throws ObraTixExceptionCode, IOException,HttpException;

    /**
     * Takes the same arguments and declares the same exceptions as queryPaypalOrder, so callers
     * must handle IOException and HttpException as well as ObraTixExceptionCode.
     */
    int verifyPaypalOrder(Context context, String orderHost, String orderNo, String paymentId,
                          String requestId, boolean isForce) throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 后台用缓存的帐号重新登录 (loginCached)
     * @param context
     * @param username
     * @param password
     * @param uid
     * @param accessKey
     * @param loginType
     * @param captchaModel
     * @return
     * @throws ObraTixExceptionCode
     * @throws IOException
     * @throws HttpException
     */
    ObraTixAuth loginCached(Context context, String username, String password, String uid, String accessKey, String loginType,CaptchModel captchaModel)
            throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 游客登录 (tourist.login)
     *
     * @param context
     * @param message
     * @return
     * @throws ObraTixExceptionCode
     */
    ObraTixAuth touristLogin(Context context, String message) throws ObraTixExceptionCode;

    /**
     * 获取国家和地区列表 (country.list)
     * @param context
     * @throws ObraTixExceptionCode
     */
    void fetchRegion(Context context) throws ObraTixExceptionCode;

    /**
     * 初始化SDK，读取服务器配置 (initConfig)
     * @param context
     */
    void initSdk(Context context,String api) throws ObraTixExceptionCode, IOException, HttpException;

    /*设备激活 (activate)*/
    public void activateDevice(Context context)  throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 用户名注册 (regV3)，返回uid
     *
     * @param context
     * @param username
     * @param captcha
     * @param password
     * @return
     * @throws ObraTixExceptionCode
     */
    String registerByUsername(Context context, String username, String captcha, String password) throws ObraTixExceptionCode;

    /**
     * 手机号注册 (reg.tel)，返回uid
     *
     * @param context
     * @param tel
     * @param countryId
     * @param nickname
     * @param captcha  短信验证码
     * @param password
     * @return
     * @throws ObraTixExceptionCode
     */
    String register(Context context, String tel, String countryId, String nickname,String captcha, String password) throws ObraTixExceptionCode;


    /**
     * 获取图片
     *
     * @param context
     * @param url
     * @return
     * @throws ObraTixExceptionCode
     */
    public Bitmap getImageBitmap(Context context, String url) throws ObraTixExceptionCode;

    /**
     * Same signature as getImageBitmap: only ObraTixExceptionCode is declared, so no checked
     * IOException or HttpException reaches the caller.
     */
    public Bitmap loadBitmap(Context context, String url) throws ObraTixExceptionCode;

    /**
     * 查询游戏礼券 (book.game.coupon)
     *
     * @param context
     * @param uid
     * @return
     */
    Coupon getCoupon(Context context, String uid,String nickname,int type) ;

    /*sdk支付接口 (add.pay.order)*/
    String[] createOrder(Context context, String accessKey,String uid,String payUid,
                         String username,String role,String outTradeNo,
                         String money,String gameMoney,String itemName,
                         String itemDesc,String extensionInfo,String notifyUrl,String orderSign,
                         CaptchModel captcha) throws ObraTixExceptionCode;

    /**
     * 创建角色 (createrole)
     *
     * @param context
     * @param roleName
     * @param roleId
     * @throws ObraTixExceptionCode
     */
    void createRole(Context context, String roleName,String roleId)throws ObraTixExceptionCode, IOException, HttpException;

    /*游客升级为正式账号 (bind.account)*/
    void bindAccount(Context context, String tel, String countryId, String password, String accessKey, String captcha) throws ObraTixExceptionCode;

    /*通知区服 (notify.zone)*/
    void notifyZone(Context context, String zoneId, String zoneName, String roleId, String roleName) throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 获取公告 (notice.list)
     * @param context
     * @return
     * @throws ObraTixExceptionCode
     */
    Notice getNotice(Context context) throws ObraTixExceptionCode;

    /**
     * 支付限制检查 (can_pay)
     * @param context
     * @return
     * @throws ObraTixExceptionCode
     */
    int checkPayLimit(Context context,int money) throws ObraTixExceptionCode;

    /**
     * 短信验证码重置密码 (reset.pwd)
     *
     * @param context
     * @param tel
     * @param countryId
     * @param captcha
     * @param password  新密码
     * @return
     * @throws ObraTixExceptionCode
     */
    boolean resetPasswordBySms(Context context,String tel, String countryId,String captcha,String password) throws ObraTixExceptionCode;

    /**
     * 查询订单支付结果 (query_pay_order)
     *
     * @param context
     * @param uid
     * @param orderNo
     * @param requestId
     * @return
     * @throws ObraTixExceptionCode
     */

    public String queryPayResult(Context context, String uid,String orderNo, String requestId)throws ObraTixExceptionCode ,IOException, HttpException;

    /**
     * 领取游戏礼券 (receive.game.coupon)
     * @param context
     * @param uid
     * @param couponNo
     * @throws ObraTixExceptionCode
     */
    public void receiveCoupon(Context context, String uid, String couponNo) throws ObraTixExceptionCode;

    /**
     * 重置密码 (reset.pwd)
     *
     * @param context
     * @param tel
     * @param countryId
     * @param captcha
     * @param resetPwd
     */
    public void resetPassword(Context context, String tel, String countryId, String captcha, String resetPwd) throws ObraTixExceptionCode;

    /* 发送短信验证码 (account.sms.sendCaptcha) */
    public void requestRegisterCode(Context context, String tel, String countryId, String captcha, String pass) throws ObraTixExceptionCode;

    /**
     * Unlike requestRegisterCode, this takes an SMS type and an extra value in place of a country
     * id and password; only ObraTixExceptionCode is declared.
     */
    public void sendVerifyCode(Context context, String tel, String captcha, String smsType, String extra) throws ObraTixExceptionCode;

    /* 实名认证 (realname_auth) */
    public void verifyRealName(Context context ,String uid,String realName,String idCard)throws ObraTixExceptionCode;
}
