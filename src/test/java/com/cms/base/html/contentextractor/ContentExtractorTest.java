/*
 * Parses fixed HTML with jsoup into a DomPage and checks the title, main text and first image that
 * ContentExtractor picks from it.
 */
package com.cms.base.html.contentextractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cms.base.html.DomPage;

import org.jsoup.Jsoup;
import org.junit.Test;

public class ContentExtractorTest {

	private static final String URL = "http://news.example/a/1.html";

	@Test
	public void takesTheArticleBlockNotTheLongestLink() {
		String html = "<html><head><title>Title</title></head><body>"
				+ "<div id=nav><a href=/x>Home</a><a href=/y>A rather long navigation link text</a><img src=/logo.png></div>"
				+ "<div id=article><p>First paragraph of the story.</p><img src=pic.jpg><p>Second paragraph of the story.</p></div>"
				+ "</body></html>";
		DomPage page = new DomPage(URL, Jsoup.parse(html, URL));
		assertEquals("Title", ContentExtractor.getDomPageTitleBy(page));
		// The article's two paragraphs are joined by one space, and the long navigation link is
		// left out.
		assertEquals("First paragraph of the story. Second paragraph of the story.", ContentExtractor.getDomContentBy(page));
		assertEquals("http://news.example/a/pic.jpg", ContentExtractor.getDomFirstImgUrlBy(page));
	}

	@Test
	public void aPageWithoutTextHasNoContentAndFallsBackToTheH1() {
		DomPage page = new DomPage(URL, Jsoup.parse("<body><h1></h1></body>", URL));
		assertNull(ContentExtractor.getDomContentBy(page));
		assertNull(ContentExtractor.getDomFirstImgUrlBy(page));
		// An empty h1 gives an empty title, while content and image are both null.
		assertEquals("", ContentExtractor.getDomPageTitleBy(page));
	}
}
