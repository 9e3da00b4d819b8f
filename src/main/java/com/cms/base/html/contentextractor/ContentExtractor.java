/*
 * Fetches web pages with jsoup and pulls out the title, main text and a lead image. Each element
 * in the body is scored by the trimmed length of its direct text, with paragraph text also
 * credited to the paragraph's parent, and the top scorer is the content block. Both content
 * methods redo this traversal on each call.
 */
package com.cms.base.html.contentextractor;

import com.cms.base.html.DomPage;
import com.cms.base.html.jsoup.select.NodeVisitor;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * 网页正文提取：正文块取直接包含（或经由段落包含）文字最多的元素
 */
public class ContentExtractor {

	private static final int TIMEOUT = 10 * 1000;

	public static DomPage getDomPageByURL(String url) throws IOException {
		// Blocks the calling thread, with a ten-second timeout; network failures surface as
		// IOException.
		return new DomPage(url, Jsoup.connect(url).timeout(TIMEOUT).get());
	}

	public static String getDomPageTitleBy(DomPage page) {
		String title = page.getDocument().title();
		if (title.length() == 0) {
			Element h1 = page.getDocument().selectFirst("h1");
			if (h1 != null) {
				title = h1.text();
			}
		}
		return title;
	}

	/**
	 * 正文文字，没有正文时为null
	 */
	public static String getDomContentBy(DomPage page) {
		Element content = getContentElement(page);
		return content == null ? null : content.text();
	}

	/**
	 * 正文中第一张图片的绝对地址，正文中没有时取整页的第一张，都没有时为null
	 */
	public static String getDomFirstImgUrlBy(DomPage page) {
		Element content = getContentElement(page);
		String url = content == null ? null : firstImgUrl(content.select("img"));
		return url != null ? url : firstImgUrl(page.getDocument().select("img"));
	}

	private static String firstImgUrl(Elements imgs) {
		for (Element img : imgs) {
			// absUrl resolves relative sources against the page URL and gives an empty string when
			// there is no src or it cannot be resolved, so such images are skipped.
			String src = img.absUrl("src");
			if (src.length() > 0) {
				return src;
			}
		}
		return null;
	}

	private static Element getContentElement(DomPage page) {
		Element body = page.getDocument().body();
		if (body == null) {
			return null;
		}
		// Keyed by identity, so each element node keeps its own score.
		final Map<Element, Integer> scores = new IdentityHashMap<Element, Integer>();
		body.traverse(new NodeVisitor() {
			@Override
			public void head(Node node, int depth) {
				if (!(node instanceof TextNode)) {
					return;
				}
				int length = ((TextNode) node).text().trim().length();
				Element parent = (Element) node.parentNode();
				if (length == 0 || parent == null) {
					return;
				}
				add(parent, length);
				// 段落中的文字也算作段落所在的块
				if (parent.normalName().equals("p") && parent.parent() != null) {
					// A div holding paragraphs of 120 and 80 characters scores 200, which beats
					// either paragraph alone.
					add(parent.parent(), length);
				}
			}

			@Override
			public void tail(Node node, int depth) {
			}

			private void add(Element element, int length) {
				Integer score = scores.get(element);
				scores.put(element, score == null ? length : score + length);
			}
		});
		Element best = null;
		int bestScore = 0;
		for (Map.Entry<Element, Integer> entry : scores.entrySet()) {
			// Strictly greater keeps the first top score met, but IdentityHashMap iteration order
			// is unspecified, so which of two tied elements wins is not fixed. A body with no
			// visible text leaves best null.
			if (entry.getValue() > bestScore) {
				best = entry.getKey();
				bestScore = entry.getValue();
			}
		}
		return best;
	}
}
