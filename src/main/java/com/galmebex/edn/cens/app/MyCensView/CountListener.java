/*
 * Callback that receives the new follow count after a follow or an unfollow.
 */
package com.galmebex.edn.cens.app.MyCensView;

import java.io.Serializable;

public interface CountListener extends Serializable{

	/**
	 * 訂閱/取消訂閱 後數量的變化
	 */
	public void onCountChanged(int count);
}
