/*
 * Pairs a text with a web image address; both are plain Strings with no checks.
 */
package com.brabeno.jallatix.bean;

/**
 * 文字加网络图片
 */
public class ItemTextImage {

	private String text;
	private String webUrl;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
}
