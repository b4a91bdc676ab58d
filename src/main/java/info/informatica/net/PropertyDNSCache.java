/*
 * Caches IP-to-host-name answers in a Properties table, optionally loaded from and saved back to
 * the file named by dns.cache.file. init must run first: it creates the table, loads the file when
 * it is readable, and reads dns.cache.expire in seconds. Each entry is stored as the name, a colon
 * and the store time in milliseconds. lookup splits the entry at the last colon and drops entries
 * older than the expire time, and close writes the whole table back to the file.
 */
package info.informatica.net;

import info.informatica.util.CacheException;
import info.informatica.util.DatedContainer;
import info.informatica.util.ObjectCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

/**
 * This implementation of the DNS cache uses a properties file to store the cache
 * data.<br>
 * The cache file is specified under <i>dns.cache.file</i> configuration key.
 * Anyone from the system that can read/write to this file is able to modify the
 * cache data without notification.
 * 
 */
public final class PropertyDNSCache extends ObjectCache {

  public static final String DNS_CACHE_FILE = "dns.cache.file";

  protected Properties p;
  /**
   * The first factor is cast to long so the product, 10,368,000,000 ms, does not overflow int.
   */
  protected long exptime = (long) 120 * 24 * 60 * 60 * 1000; // 120 days expire time
  private File f = null;

  public PropertyDNSCache(){}

  public void
  init(Properties conf)
    throws info.informatica.util.CacheException
  {
    String s;
    s = conf.getProperty(DNS_CACHE_FILE);
    p = new Properties();
    if (s != null)
      try
      {
        // f is kept even when the file cannot be read yet, so close later writes the table to that
        // path.
        f = new File(s);
        if (f.canRead())
          open(f);
      }
      catch (IOException e)
      {
        throw new info.informatica.util.CacheException(e.getMessage());
      }
    s = conf.getProperty("dns.cache.expire");
    if (s != null)
      setExpireTime(Long.parseLong(s));
  }

  private synchronized void
  open(File f)
    throws IOException
  {
    this.f = f;
    FileInputStream fi = new FileInputStream(f);
    p.load(fi);
    fi.close();
  }

  public void
  setExpireTime(long t)
  {
    // Input is in seconds, so 86400 becomes 86,400,000 ms, which is one day.
    this.exptime = 1000l * t;
  }

  public String
  lookupString(String ip)
  {
    DatedContainer<String> dc = lookup(ip);
    String res;
    if (dc == null)
      res = null;
    else
    {
      res = dc.getObject();
      // An empty string marks an IP cached as having no name, which keeps it apart from null,
      // meaning not cached or expired.
      if (res == null) res = "";
    }
    return res;
  }

  public DatedContainer<String>
  lookup(String ip)
  {
    String h;
    DatedContainer<String> res;
    synchronized (p)
    {
      h = p.getProperty(ip);
    }
    if (h == null) /* not found */
      res = null;
    else
    {
      int i =   h.lastIndexOf(':');
      String time = h.substring(i + 1);
      long t = Long.parseLong(time);
      // A colon at index 0 means the stored name was empty, as in ":12345". That negative answer
      // is returned with a null object and no age check.
      if (i == 0)
        res = new DatedContainer<String>(new Date(t), null);
      else
      {
        h = h.substring(0, i);
        if ((new Date()).getTime() - t > exptime)
          res = null;   /* expired */
        else
          res = new DatedContainer<String>(new Date(t), h);
      }
    }
    return res;
  }

  public void
  put(String ip, String name)
  {
    String h;
    if (ip != null)
      synchronized (p)
      {
        h = name == null ? "" : name;
        // For example, "host.example.org" is stored as "host.example.org:" followed by the current
        // millisecond time.
        h += ":" + (new Date()).getTime();
        p.put(ip, h);
      }
  }

  public synchronized void
  put(String ip, DatedContainer<String> dc)
  {
    put(ip, dc.getObject());
  }

  public synchronized void
  close()
    throws CacheException
  {
    if (f != null)
    {
      FileOutputStream fo = null;
      try
      {
        fo = new FileOutputStream(f);
        synchronized (p)
        {
          p.store(fo, "DNS cache");
        }
      }
      catch (IOException e)
      {
        throw new info.informatica.util.CacheException(e.getMessage());
      }
      finally{
        if (fo != null){
          try {
            fo.close();
          } catch (IOException e) {
          }
        }
      }
    }
  }
}
