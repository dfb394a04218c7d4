/*
 * Keeps one shared stack of activities, created on the first getInstance call; callers push
 * activities, and popIfMe removes the top only when it is the given one.
 */
package com.alvelix.slauncher.android;

import android.app.Activity;

import java.util.Stack;

/**
 * Activityをスタック構造で保持する静的Activityヒープクラス。
 * 
 */
public class ActivityStack extends Stack<Activity> {
		
	private static final long serialVersionUID = 2612941112363283507L;

	private static ActivityStack sInstance = null;	
	
	/**
	 * コンストラクタ。
	 */
	private ActivityStack(){
	}
	
	/**
	 * インスタンスを取得する。
	 * @return インスタンス。
	 */
	public static ActivityStack getInstance(){
		if(sInstance==null){
			sInstance = new ActivityStack();
		}
		return(sInstance);
	}
	
	/**
	 * スタックから先頭のアクティビティを取り出すだけ。もし引数のアクティビティが
	 * 先頭になければ何もしない。
	 * @param a
	 */
	public void popIfMe(Activity a){
		if(size()>0){
			final Activity p = peek();
			// Activity does not override equals, so this is an identity check: another instance of
			// the same activity class stays on the stack.
			if(p.equals(a)){
				pop();
			}
		}
	}
	
	/**
	 * オーバーライド
	 */
	@Override
	public Activity peek(){
		// Stack.peek would throw EmptyStackException on an empty stack; returning null lets
		// popIfMe and other callers test emptiness through the result.
		return((isEmpty())?null:super.peek());
	}
	
	/**
	 * スタックの根に置かれているActivityを返す。
	 * @return	先頭の Activity
	 */
	public Activity getRoot(){
		// Index 0 is the bottom of the stack, the earliest pushed activity still present; null
		// when the stack is empty.
		return((empty())?null:get(0));
	}
}
