/*
 * Single-method callback; implementers act when onReconnect is called.
 */
package com.renratec.namoolplayer.widget;

public interface ReconnectListener {
	public abstract void onReconnect();
}
