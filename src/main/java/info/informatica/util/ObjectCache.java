package info.informatica.util;

import java.util.Properties;

/** 
  * A generic cache of String values keyed by String, initialized from a
  * set of Properties.
  */ 
public abstract class ObjectCache {

	/** 
	  * Initializes the cache with the given properties. 
	  */
	public abstract void init(Properties p) throws CacheException;
	public abstract DatedContainer lookup(String ip);
	public void put(String ip, DatedContainer<String> dc) {
		// Stores only the container's object; its date is dropped.
		put(ip,dc.getObject());
	}

	public abstract String lookupString(String ip);
	public abstract void put(String ip,String domain);

	public abstract void setExpireTime(long expire_t);

	public abstract void close() throws CacheException;

}
