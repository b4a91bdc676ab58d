package info.informatica.net;

/**
 * Listener for the <a href="RevDNSThread">RevDNSThread</a> to obtain the
 * host names corresponding to the IP addresses
 */
public interface ResolverListener {

  /**
   * Called once per queued address; host is null when no reverse name was found.
   */
  public abstract void
  entryResolved(final String ip, final String host);

}
