/*
 * Runs a background loop that takes queued IP addresses, resolves each one to a host name, passes
 * the pair to a ResolverListener and removes it from the queue. The queue and the stop flag are
 * static, so every instance shares them. add appends an address and wakes the loop with notifyAll
 * on the listener, which is also the monitor the loop holds and waits on. start clears the stop
 * flag; parar sets it and interrupts the thread.
 */
package info.informatica.net;

import info.informatica.text.mapper.LeftReplaceMapper;
import info.informatica.text.mapper.MapperException;
import info.informatica.text.mapper.TextMapper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Thread that resolves queued IP addresses to host names and reports each
 * result to a <code>ResolverListener</code>.
 */
public class RevDNSThread extends Thread {

  private static volatile boolean parar;
  private static List<String> ip = Collections.synchronizedList(new LinkedList<String>());
  protected TextMapper unresolv = new LeftReplaceMapper();
  private ResolverListener hl;

  public
  RevDNSThread(ResolverListener hl)
    throws IOException
  {
    super();
    this.hl = hl;
  }

  public
  RevDNSThread(ResolverListener hl, final String badhost_file)
    throws IOException, MapperException
  {
    super();
    this.hl = hl;
    // The mapper is initialised from the bad-host file only when a file name is given.
    if (badhost_file != null)
        unresolv.init(badhost_file);
  }

  public synchronized void
  add(String addr)
  {
    synchronized (hl)
    {
      ip.add(addr);
      hl.notifyAll();
    }
  }

  public static synchronized boolean
  contains(String addr){
    return ip.contains(addr);
  }

  public static synchronized boolean
  isEmpty()
  {
    return ip.isEmpty();
  }

  public void
  start()
  {
    parar = false;
    super.start();
  }

  public void
  run()
  {
    String name, addr;
    synchronized (hl)
    {
      while (!parar)
      {
        ListIterator<String> it = ip.listIterator();
        // ListIterator allows add operations, while
        // Iterator does not
        for (; it.hasNext() && !parar ;)
        {
          addr = it.next();
          
          // The unsynchronized call is totally thread safe 
          name = lookupRevDns(addr);
          synchronized (ip)
          {
            hl.entryResolved(addr, name);
            // Removing through the iterator drops the address just reported, so each queued entry
            // is handed to the listener once.
            it.remove();
          }
        }
        try
        {
          // wait releases the listener's monitor so add can enter; after waking, the loop scans
          // the queue again from its start.
          hl.wait();
        }
        catch (InterruptedException e){}
      }
    }
  }

  public final synchronized void
  parar(){
    parar = true;
    // The interrupt ends a pending wait, and the empty catch lets the while test see the flag and
    // leave the loop.
    interrupt();
  }

  public static final String
  lookupRevDns(String ip)
  {
    String h = null;
    try{
      h = InetAddress.getByName(ip).getHostName();
    }
    catch(UnknownHostException e){}
    if (h != null && InetUtil.isInetAddress(h)){
      h = null;
    }
    return h;
  }
}
