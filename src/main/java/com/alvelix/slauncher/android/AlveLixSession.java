/*
 * Holds the state of one login: the user, session id, character id, current game and OAuth session
 * data. Init and isLogin are synchronized, but the other accessors are not. A session counts as
 * logged in once a user with a nonzero uid is set.
 */
package com.alvelix.slauncher.android;

import com.alvelix.slauncher.data.Game;
import com.alvelix.slauncher.data.SessionData;
import com.alvelix.slauncher.data.User;

import org.apache.http.client.CookieStore;

public final class AlveLixSession {

	private User mUser;
	private CookieStore mCookies;
	private String mSessionId;
	private String mCharaterId;
	private Game mGame = null;
	private SessionData mOauthSession;
	/**
	 * Besides storing the user and session id, Init puts the user into User's shared cache.
	 */
	public final synchronized  void Init(User user, String session)
	{
		mUser = user;
		mSessionId = session;
		User.putCache(user);
		
	}
	public String getSessionId() {
		return mSessionId;
	}
	
	/**
	 * A null user or a uid of 0 both count as logged out.
	 */
	public final synchronized boolean isLogin()
	{
		return mUser != null && mUser.uid != 0 ;
	}
	
	public final CookieStore getCookieStore()
	{
		return mCookies;
	}
	
	public final User getUser()
	{
		return mUser;
	}
	public final void setUser(User user) {
		mUser =  user;
		
	}
	public final void setSessionData(SessionData data) {
		mOauthSession = data;
	}
	public final SessionData getSessionData() {
		return mOauthSession;
	}
	public final Game getGame() {
		return mGame;
	}
	public final void setGame(Game game) {
		mGame = game;
	}
	public String getCharaterId() {
		return mCharaterId;
	}
	public void setCharaterId(String charaterId) {
		this.mCharaterId = charaterId;
	}

}
