/*
 * Keeps a process-wide registry of Smack packet listeners keyed by name, and pairs each one with a
 * PacketTypeFilter under the same key. The singleton is built lazily. Building it scans every
 * classpath resource named assets/smack.packetlisteners.xml, found through up to two class
 * loaders, and instantiates each listener it declares by reflection. Listeners can also be added
 * or removed at runtime. Both maps change together inside a lock on packetListeners.
 * initConnectionPacketListener copies the current listener and filter pairs onto a connection.
 */
package com.cms.xmpp.listener;


import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ListenerManager {
	
	/**
	 * Replaced wholesale by initInstance. Listeners added at runtime to an earlier instance are
	 * not carried over, because the new instance only rescans the configuration.
	 */
	private static ListenerManager instance;
	
	/**
	 * The two maps share keys: every key in packetListeners has its filter stored under the same
	 * key in packetFilters.
	 */
	private Map<String, PacketListener> packetListeners = new ConcurrentHashMap<String, PacketListener>();
	private Map<String, PacketFilter> packetFilters = new ConcurrentHashMap<String, PacketFilter>();
	
	private ListenerManager(){
		initialize();
	}
	
	/**
	 * Calling this directly builds a fresh manager even if one already exists.
	 */
	public synchronized static void initInstance(){
		instance = new ListenerManager();
	}
	
	/**
	 * Synchronized so that two first callers cannot each build an instance.
	 */
	public static synchronized ListenerManager getInstance(){
		
		if(instance == null){
			initInstance();
		}
		return instance;
	}
	
	@SuppressWarnings("unchecked")
	protected void initialize(){
		try {
			ClassLoader[] classLoaders = getClassLoaders();
			
            for (ClassLoader classLoader : classLoaders) {
            	// getResources returns every matching resource across all jars, so several config
            	// files can each contribute listeners. If both loaders see the same file, the
            	// containsKey check below skips the repeated entries.
            	Enumeration<URL> packetListenerEnum = classLoader.getResources("assets/smack.packetlisteners.xml");
                while (packetListenerEnum.hasMoreElements()) {
                    URL url = packetListenerEnum.nextElement();
                    InputStream packetListenerStream = null;
                    try {
                    	packetListenerStream = url.openStream();
                        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                        parser.setFeature(
                                XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                        parser.setInput(packetListenerStream, "UTF-8");
                        int eventType = parser.getEventType();
                        // The outer loop walks events until the end of the document. On a
                        // packetListener start tag, the inner loop reads child elements until that
                        // element's end tag. Expected shape:
                        // <packetListener><listenerClassName>a.B</listenerClassName><packetClassName>c.D</packetClassName></packetListener>.
                        do {
                        	if (eventType == XmlPullParser.START_TAG) {
                                if (parser.getName().equalsIgnoreCase("packetListener")) {
                                	String listenerClassName = null;
                                	String packetClassName = null;
                                    
                                    while(true){
                                    	eventType = parser.next();                                    	
                                    	if (eventType == XmlPullParser.START_TAG) {
                                    		String name = parser.getName();

                                            if (name.equalsIgnoreCase("listenerClassName")) {
                                                // nextText consumes the text and leaves the parser
                                                // on the child's end tag. The inner loop's end-tag
                                                // check therefore sees the child's name, not
                                                // packetListener, and keeps reading.
                                                listenerClassName = parser.nextText();
                                            }else if (name.equalsIgnoreCase("packetClassName")) {
                                            	packetClassName = parser.nextText();
                                            }
                                    	}else if (eventType == XmlPullParser.END_TAG) {
                                    		// An entry missing either class name is dropped. For a
                                    		// repeated listener class name, the first definition
                                    		// wins.
                                    		if (parser.getName().equalsIgnoreCase("packetListener")) {
                                    			// Verify that both the listener class name and packet class
                                                // name have been read.
                                                if (listenerClassName != null && !listenerClassName.isEmpty() 
                                                		&& packetClassName != null && !packetClassName.isEmpty()) {
                                                	// Attempt to load the packet listener to make sure it's in the classpath.
                                                	// If it's not, ignore it.
                                                	if(!packetListeners.containsKey(listenerClassName)){
	                                                	try {
	                                                		// Class.forName uses the loader that defined this
	                                                		// class, not the loader that located the XML file.
	                                                		Class<?> packetListener = Class.forName(listenerClassName);
	                                                		Class<?> packet = Class.forName(packetClassName);
	                                                		
	                                                		// A class that does not implement PacketListener is
	                                                		// skipped without notice. If newInstance fails, the
	                                                		// error is logged and only this entry is skipped.
	                                                		if(PacketListener.class.isAssignableFrom(packetListener)){
		                                                		packetListeners.put(listenerClassName, (PacketListener) packetListener.newInstance());
	                                                			packetFilters.put(listenerClassName, new PacketTypeFilter(packet));	
	                                                		}
	                                                	}catch (Exception cnfe) {
	                                                    	cnfe.printStackTrace();
	                                                    }
                                                	}
                                                }
                                                
                                                // Exits only the inner loop. The outer loop then
                                                // advances past the closing tag.
                                                break;
                                    		}}
                                    }
                                }
                            }
                            
                        	eventType = parser.next();
                        } while (eventType != XmlPullParser.END_DOCUMENT);
                    }
                    finally {
                    	try {
							// Errors on close are ignored so that the scan can move to the next
							// resource.
							packetListenerStream.close();
						} catch (Exception e) {
						}
                       
                    }
                }
            }
		} catch (Exception e) {
			// A parse or I/O error in any file propagates to this point and stops the scan of the
			// remaining files and loaders. Listeners registered before the error stay in place.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null for a name that was never registered.
	 */
	public PacketListener getPacketListener(String listenerName)
	{
		return packetListeners.get(listenerName);
	}
	
	public PacketFilter getPacketFilter(String listenerName)
	{
		return packetFilters.get(listenerName);
	}
	/**
	 * Each returned view is read-only but backed by the map, so it reflects later additions and
	 * removals.
	 */
	public Collection<PacketListener> getPacketListeners()
	{
		return Collections.unmodifiableCollection(packetListeners.values());
	}
	public Collection<PacketFilter> getPacketFilters()
	{
		return Collections.unmodifiableCollection(packetFilters.values());
	}
	public Collection<String> getKeys(){
		return Collections.unmodifiableCollection(packetListeners.keySet());
	}

	/**
	 * The first registration under a name wins. A later call with the same name is ignored without
	 * notice, and its listener and packet class are discarded.
	 */
	public void addPacketListener(String listenerName,PacketListener listener, Class<? extends Packet> packetClass)
	{
		if(!(listener instanceof PacketListener)){
			throw new IllegalArgumentException("listener must be an PacketListener.");
		}
		
		synchronized (packetListeners) {
			if(!packetListeners.containsKey(listenerName)){
				packetListeners.put(listenerName, listener);
				packetFilters.put(listenerName, new PacketTypeFilter(packetClass));
			}
		}
	}
	/**
	 * Creates the listener through its no-argument constructor. If construction fails, the trace
	 * is printed and neither map is changed.
	 */
	public void addPacketListener(String listenerName,Class<? extends PacketListener> listener, Class<? extends Packet> packetClass)
	{
		if(!(listener instanceof Class) || !(PacketListener.class.isAssignableFrom(listener))){
			throw new IllegalArgumentException("listener must be an Class of PacketListener instance.");
		}
		
		synchronized (packetListeners) {
			if(!packetListeners.containsKey(listenerName)){
				try {
					packetListeners.put(listenerName, listener.newInstance());
					packetFilters.put(listenerName, new PacketTypeFilter(packetClass));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Removing a listener here does not detach it from connections that were already initialized.
	 */
	public void removePacketListener(String listenerName){
		
		synchronized (packetListeners) {
			packetListeners.remove(listenerName);
			packetFilters.remove(listenerName);
		}
	}
	
	/**
	 * Attaches only the pairs present at call time. Listeners added later reach this connection
	 * only if the method runs again.
	 */
	public void initConnectionPacketListener(Connection connection)
	{
		synchronized (packetListeners) {
			for(String key : packetListeners.keySet()){
				connection.addPacketListener(packetListeners.get(key), packetFilters.get(key));
			}
		}
	}
	
	/**
	 * Null loaders are dropped, so the result has zero, one or two entries.
	 */
	private ClassLoader[] getClassLoaders(){
		ClassLoader[] classLoaders = new ClassLoader[] { ProviderManager.class.getClassLoader(),
	                Thread.currentThread().getContextClassLoader() };
		
        List<ClassLoader> loaders = new ArrayList<ClassLoader>();
        for (ClassLoader classLoader : classLoaders) {
            if (classLoader != null) {
                loaders.add(classLoader);
            }
        }

        return loaders.toArray(new ClassLoader[loaders.size()]);
	}

}
