package com.zenmeria.fgs.server;

import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.User;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Account endpoints. Everything is sent as form-encoded POST.
 */
public interface LoginApi
{
	/**
	 * 登录
	 *
	 * @param accountId
	 * @param password
	 * @return
	 */
	@FormUrlEncoded
    @POST("userLogin.do")
	Call<Result<User>> userLogin(@Field("accountId") String accountId, @Field(
			"password") String password, @Field("deviceType") String deviceType, @Field("lang") String lang);

	/**
	 * 注册
	 *
	 * @param email
	 * @param nickname
	 * @param accountId
	 * @param password
	 * @return
	 */
	@FormUrlEncoded
    @POST("userRegister.do")
	Call<Result<User>> userRegister(@Field("email") String email, @Field("nickName") String nickname, @Field("accountId") String accountId, @Field(
			"password") String password, @Field("userId") String memberId, @Field("deviceType") String deviceType, @Field("lang") String lang);

	/**
	 * 登出
	 *
	 * @param userId
	 * @param sessionToken
	 * @return
	 */

	@FormUrlEncoded
	@POST("userLogout.do")
	Call<Result<Integer>> userLogout(@Field("userId") String userId, @Field("session") String sessionToken);

	/**
	 * 发送认证邮件邮箱
	 * 
	 * @param lang
	 * @param email
	 */
	@FormUrlEncoded
	@POST("sendVerifyEmail.do")
	Call<Result<String>> sendVerifyEmail(@Field("email") String email, @Field("lang") String lang);

	/**
	 * 重发认证邮箱
	 * 
	 * @param lang
	 * @param email  
	 * @param type   1:用于注册；2:用于忘记密码                    
	 * @return
	 */
	@FormUrlEncoded
	@POST("resendVerifyEmail.do")
	Call<Result<String>> resendVerifyEmail(@Field("email") String email, @Field("lang") String lang, @Field("type") String type);

	/**
	 * 忘记密码接口
	 * 
	 * @param accountId
	 * @param email
	 * @param lang
	 * @return status:1成功；-2手机号不存在；-3邮箱不存在；
	 */
	@FormUrlEncoded
	@POST("forgetUserPassword.do")
	Call<Result<Integer>> forgetUserPwd(@Field("accountId") String accountId, @Field("email") String email, @Field("lang") String lang);
}
