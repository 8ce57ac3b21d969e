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
     * 初始化SDK，设置app_id, app_secret, app_channel等等
     *
     * @param context
     */
    void initSdk(Context context);

    /**
     * 用账号密码登录
     *
     * @param context
     * @param username
     * @param password
     * @return
     * @throws ObraTixExceptionCode
     */
    ObraTixAuth loginByPassword(Context context, String username, String password) throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 用短信验证码登录或者被迫更换密码
     *
     * @param username
     * @param password
     * @param phone
     * @param smsCode
     * @return
     */
    ObraTixAuth loginWithCaptcha(Context context, String username,
                                   String password, String phone, String smsCode,CaptchModel captchaModel) throws ObraTixExceptionCode, IOException,
            HttpException;

    /**
     * 获取授权登录sid
     *
     * @param context
     * @param openId
     * @param token
     * @return
     * @throws ObraTixExceptionCode
     */
    ObraTixAuth loginByThirdParty(Context context, String openId, String token)
            throws ObraTixExceptionCode;

    /**
     * 用token登录
     *
     * @param context
     * @param userId
     * @return
     * @throws ObraTixExceptionCode
     */
    ObraTixAuth loginByToken(Context context, String userId)
            throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 用cookie登录
     *
     * @param context
     * @param userId
     * @return
     * @throws ObraTixExceptionCode
     */
    ObraTixAuth loginByCookie(Context context, String userId)
            throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 获取授权信息
     *
     * @param context
     * @return
     * @throws ObraTixExceptionCode
     */
    ObraTixAuth getAuth(Context context) throws ObraTixExceptionCode, IOException, HttpException;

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
     * 获取sdk的基本配置
     *
     * @param context
     * @param action
     * @return
     * @throws ObraTixExceptionCode
     */
    CaptchaInfo getSettings(Context context, int action) throws ObraTixExceptionCode;

    /**
     * 获取验证码图片
     *
     * @param context
     * @return
     * @throws ObraTixExceptionCode
     */
    Bitmap getCaptchaImage(Context context, String flag) throws ObraTixExceptionCode;

    /**
     * 验证验证码
     *
     * @param username
     * @param flag
     * @param captcha
     * @param captcha_id
     * @param time
     * @return
     * @throws ObraTixExceptionCode
     */
    boolean validateCaptcha(Context context, String username, String flag, String captcha, String captcha_id, String time) throws ObraTixExceptionCode;


    /**
     * 发送短信验证码
     * @param context
     * @param phone
     * @param country
     * @param captcha
     * @param captcha_id
     * @param is_force
     */
    int sendSmsCode(Context context, String phone, String country, String captcha,
                    String captcha_id, boolean is_force) throws ObraTixExceptionCode, IOException,HttpException;

    /**
     * 注册
     * @param context
     * @param username
     * @param password
     * @param phone
     * @param smsCode
     * @param captchaInput
     * @param captchaModel
     * @return
     * @throws ObraTixExceptionCode
     * @throws IOException
     * @throws HttpException
     */
    ObraTixAuth registerWithCaptcha(Context context, String username, String password, String phone, String smsCode, String captchaInput,CaptchModel captchaModel)
            throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 切换帐号
     *
     * @param context
     * @param username
     * @return
     * @throws ObraTixExceptionCode
     */
    ObraTixAuth switchAccount(Context context, String username) throws ObraTixExceptionCode;

    /**
     * 清除下SID，这样会重新登录获取新的SID，用于重新连接socket或者其他需要用回SDK登录状态的地方
     * @param context
     * @throws ObraTixExceptionCode
     */
    void clearSession(Context context) throws ObraTixExceptionCode;

    /**
     * 绑定手机
     * @param context
     */
    void bindPhone(Context context,String phone) throws ObraTixExceptionCode, IOException, HttpException;

    /*刷新锁的状态*/
    public void resetState(Context context)  throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 创建订单
     *
     * @param context
     * @param productId  游戏方服务器传回唯一产品Id
     * @param productDesc  商品描述
     * @param desc
     * @return
     * @throws ObraTixExceptionCode
     */
    String createOrder(Context context, String productId, String productDesc, String desc) throws ObraTixExceptionCode;

    /**
     * 创建订单
     *
     * @param context
     * @param productId  游戏方服务器传回唯一产品Id
     * @param productDesc  商品描述
     * @param desc
     * @param rebate_coins  充值返利
     * @param extra
     * @return
     * @throws ObraTixExceptionCode
     */
    String createOrder(Context context, String productId, String productDesc, String desc,String rebate_coins, String extra) throws ObraTixExceptionCode;


    /**
     * 获取二维码图片路径
     *
     * @param context
     * @param orderId
     * @return
     * @throws ObraTixExceptionCode
     */
    public Bitmap getQrCodeImage(Context context, String orderId) throws ObraTixExceptionCode;

    /**
     * 查询订单状态
     *
     * @param context
     * @param orderId
     * @return
     */
    Coupon queryOrderStatus(Context context, String orderId,String productId,int money /** 订单金额*/) ;

    /*sdk支付接口*/
    String[] submitPayment(Context context, String ordername,String money,String remark,
                           String rmb_rate,String coins_to_rmb,String vip_rebate_rate,
                           String svip_rebate_rate,String rebate_coins,String is_vip,
                           String is_svip,String roleId,String serverId,String productId,
                           CaptchModel captcha) throws ObraTixExceptionCode;

    /**
     * 更改用户密码,同时保存用户密码至本地
     *
     * @param context
     * @param newPassword
     * @throws ObraTixExceptionCode
     */
    void updatePassword(Context context, String newPassword,String captcha)throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 查看用户信息
     * @param context
     * @return
     * @throws ObraTixExceptionCode
     */
    Notice getUserInfo(Context context) throws ObraTixExceptionCode;

    /**
     * 获取用户币值
     * @param context
     * @return
     * @throws ObraTixExceptionCode
     */
    int getCoinBalance(Context context,int action) throws ObraTixExceptionCode;

    /**
     * 检测帐号是否存在
     *
     * @param context
     * @param param  帐号
     * @param phone
     * @param email
     * @return
     * @throws ObraTixExceptionCode
     */
    boolean checkAccountExists(Context context,String param, String phone,String email,String actionFlag) throws ObraTixExceptionCode;

    /**
     * 初始化渠道sdk 并获取token
     *
     * @param context
     * @param deviceId
     * @param token
     * @return
     * @throws ObraTixExceptionCode
     */

    public String getDeviceToken(Context context, String deviceId,String token, String openId)throws ObraTixExceptionCode ,IOException, HttpException;

    /**
     * 保存帐号
     * @param context
     * @param account
     * @param password
     * @throws ObraTixExceptionCode
     */
    public void saveAccount(Context context, String account, String password) throws ObraTixExceptionCode;

    /**
     * 上传角色
     *
     * @param context
     * @param roleId
     * @param levelId
     * @param currencyId
     * @param distributor
     * @param gameName
     * @param savingStatus
     * @throws ObraTixExceptionCode
     */
    public void uploadRoleInfo(Context context, String roleId, String levelId,String currencyId,String distributor,
                                String gameName,String savingStatus)throws ObraTixExceptionCode;

    /**
     * 创建角色
     *
     * @param context
     * @param type
     * @param reportTo
     * @param role_id
     */
    public void reportEvent(Context context, String type, String reportTo, String appId, String role_id) throws ObraTixExceptionCode;

    public void reportRoleCreate(Context context ,String roleId,String extra1,String serverId)throws ObraTixExceptionCode;
}
