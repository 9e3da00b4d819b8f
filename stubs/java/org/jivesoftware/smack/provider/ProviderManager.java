package org.jivesoftware.smack.provider;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Stand-in for the app's Smack 3.x fork: the IQ providers by child element name and namespace.
 * It reads every class-path resource META-INF/smack.providers, in the form
 * &lt;smackProviders&gt;&lt;iqProvider&gt;&lt;elementName/&gt;&lt;namespace/&gt;&lt;className/&gt;&lt;/iqProvider&gt;...,
 * and skips a class that is not on the class path or is no IQProvider. The first registration
 * of an element and namespace wins.
 */
public class ProviderManager {

	private static ProviderManager instance;

	private final Map<String, IQProvider> iqProviders = new ConcurrentHashMap<String, IQProvider>();

	public static synchronized ProviderManager getInstance() {
		if (instance == null) {
			instance = new ProviderManager();
		}
		return instance;
	}

	private ProviderManager() {
		ClassLoader[] loaders = { ProviderManager.class.getClassLoader(), Thread.currentThread().getContextClassLoader() };
		for (ClassLoader loader : loaders) {
			if (loader == null) {
				continue;
			}
			try {
				Enumeration<URL> urls = loader.getResources("META-INF/smack.providers");
				while (urls.hasMoreElements()) {
					load(urls.nextElement());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void load(URL url) throws Exception {
		InputStream in = url.openStream();
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(in, "UTF-8");
			String elementName = null, namespace = null, className = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					if (parser.getName().equals("elementName")) {
						elementName = parser.nextText().trim();
					} else if (parser.getName().equals("namespace")) {
						namespace = parser.nextText().trim();
					} else if (parser.getName().equals("className")) {
						className = parser.nextText().trim();
					}
				} else if (event == XmlPullParser.END_TAG && parser.getName().equals("iqProvider")) {
					String key = key(elementName, namespace);
					if (!iqProviders.containsKey(key)) {
						try {
							Class<?> c = Class.forName(className);
							if (IQProvider.class.isAssignableFrom(c)) {
								iqProviders.put(key, (IQProvider) c.newInstance());
							}
						} catch (ClassNotFoundException e) {
							// not in this build
						}
					}
					elementName = namespace = className = null;
				}
			}
		} finally {
			in.close();
		}
	}

	private static String key(String elementName, String namespace) {
		return elementName + "#" + namespace;
	}

	public IQProvider getIQProvider(String elementName, String namespace) {
		return iqProviders.get(key(elementName, namespace));
	}

	public void addIQProvider(String elementName, String namespace, IQProvider provider) {
		iqProviders.put(key(elementName, namespace), provider);
	}
}
