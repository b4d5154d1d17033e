/*
 * Name-value pair for one format option, such as rtsp_transport=tcp.
 */
package com.renratec.namoolplayer.option;

public interface AvFormatOption {
	public String getValue();
	public String getName();
}
