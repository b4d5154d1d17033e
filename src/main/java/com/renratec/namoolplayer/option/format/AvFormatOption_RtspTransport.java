/*
 * Gives the rtsp_transport format option as a name-value pair, with shared Tcp and Udp instances
 * whose values are "tcp" and "udp".
 */
package com.renratec.namoolplayer.option.format;

import com.renratec.namoolplayer.option.AvFormatOption;

/**
 * AvFormatOption_RtspTransport.Tcp : TCP/RTP<br>
 * AvFormatOption_RtspTransport.Udp : UDP/RTP<br>
 * 
 */

public final class AvFormatOption_RtspTransport implements AvFormatOption {
	public static AvFormatOption_RtspTransport Tcp = new AvFormatOption_RtspTransport("tcp");
	public static AvFormatOption_RtspTransport Udp = new AvFormatOption_RtspTransport("udp");
	
	private final String mValue;

	public AvFormatOption_RtspTransport(String value) {
		this.mValue = value;
	}

	@Override
	public String getValue() {
		return this.mValue;
	}

	@Override
	public String getName() {
		// The name is the same for every instance; only the value differs.
		return "rtsp_transport";
	}

}
