/*
 * Holds one message's sender, recipient, text and two further strings, fts and tts, with plain
 * getters and setters.
 */
package com.alvelix.slauncher.data;

public class MessageObject {
	private String from;
	private String fts;
	private String to;
	private String tts;
	private String msg;

	private static MessageObject instance;

	/**
	 * Creates one shared instance on the first call and returns it after that, so every caller
	 * reads and changes the same fields.
	 */
	public static MessageObject getInstance() {
		if (instance == null)
			instance = new MessageObject();
		return instance;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFts() {
		return fts;
	}

	public void setFts(String fts) {
		this.fts = fts;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getTts() {
		return tts;
	}

	public void setTts(String tts) {
		this.tts = tts;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
