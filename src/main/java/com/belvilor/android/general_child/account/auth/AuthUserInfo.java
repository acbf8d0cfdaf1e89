/*
 * Plain holder for what an authorization produced, filled by the auth handlers and read by
 * LoginAction. The constructor sets every field except uid.
 */
package com.belvilor.android.general_child.account.auth;

public class AuthUserInfo {
	public String uid;
	public String type;//01=qq 02=微信 03=新浪微博
	public String snsId;
	public String nickname;
	public String profileUrl;
	/**
	 * Absolute time in ms. For example, SinaAuth stores now plus expires_in seconds times 1000.
	 */
	public long expiresIn;//授权到期 毫秒值
	public String token;//授权token
	public String secret;
	public String unionid;//微信需要
	
	public AuthUserInfo(String type, String snsId, String nickname, String profileUrl, String token, String secret,
			String unionid, long expiresIn) {
		this.type = type;
		this.snsId = snsId;
		this.nickname = nickname;
		this.profileUrl = profileUrl;
		this.token = token;
		this.secret = secret;
		this.unionid = unionid;
		this.expiresIn = expiresIn;
	}
}
