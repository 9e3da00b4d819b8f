/*
 * Immutable pairing of a page URL with its parsed jsoup Document, so extraction calls keep the
 * address alongside the tree.
 */
package com.cms.base.html;

import org.jsoup.nodes.Document;

/**
 * 下载并解析后的网页
 */
public class DomPage {
	private final String url;
	private final Document document;

	public DomPage(String url, Document document) {
		this.url = url;
		this.document = document;
	}

	public String getUrl() {
		return url;
	}

	public Document getDocument() {
		return document;
	}
}
