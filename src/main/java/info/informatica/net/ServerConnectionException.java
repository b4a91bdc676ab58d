package info.informatica.net;

/**
 * Can be thrown ONLY from Servers.
 * <br>Provides a standard way to inform about errors to client applications.
 * Use the same constructors as <b>Exception</b>
 * The format of the error XMLized data is specific for the server application
 * being executed, meaning that the clients can get a remote call representation
 * of the server environment.
 */
public class ServerConnectionException extends Exception {

	private static final long serialVersionUID = 1L;
	protected String remoteAddr = null;
	protected String serverAddr = null;
	protected String serverName = null;

  public
  ServerConnectionException(final String message)
  {
    super(message);
  }

  /**
   * @see Exception
   */
  public
  ServerConnectionException(final Throwable cause)
  {
    super(cause);
  }

  /**
   * Returns an XML representation of this exception.
   * @return an XML representation of this exception.
   */
  public String
  toXML(){
    // The starting capacity leaves room for a stack trace; the buffer grows past it if needed.
    StringBuffer sb = new StringBuffer(7500);
    // The declared charset is only text; whoever writes these bytes out must encode them as
    // ISO-8859-1 to match.
    sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<server-error>\n");
    printConnectionInfo(sb);
    String msg = getMessage();
    Throwable t = getCause();
    // Falls back to the cause's message when this exception has none.
    if (msg == null && t != null)
        msg = t.getMessage();
    if (msg != null)
        sb.append("\n  <error-message>\n    <![CDATA[\n    ").append(msg).append("\n    ]]>\n  </error-message>\n");
    if (t != null){
        StackTraceElement[] stack = t.getStackTrace();
        // Only the cause's stack is written, not this exception's own.
        printXMLStackTrace(sb, stack);
    }
    sb.append("</server-error>\n");
    return sb.toString();
  }
  
  protected void
  printConnectionInfo(final StringBuffer sb)
  {
      // Element names differ from field names: serverAddr becomes remote-host and remoteAddr
      // becomes user-address.
      if ( serverAddr != null )
          sb.append("  <remote-host>\n    ").append(serverAddr).append("\n  </remote-host>\n");
      if ( serverName != null )
          sb.append("  <server-name>\n    ").append(serverName).append("\n  </server-name>\n");
      if ( remoteAddr != null )
          sb.append("  <user-address>\n    ").append(remoteAddr).append("\n  </user-address>\n  ");
  }

  /**
   * Prints the stack trace formatted as XML.
   * @param sb StringBuffer to output the trace.
   * @param stack Stack trace.
   */
  public void
  printXMLStackTrace(final StringBuffer sb, final StackTraceElement[] stack){
    if (stack.length != 0){
      // An empty stack writes no stack-trace element at all.
      sb.append("  <stack-trace>\n");
      for(int i=0; i<stack.length; i++){
        sb.append("    <trace-element>\n      <![CDATA[").append(stack[i].toString()).append("]]>\n    </trace-element>\n");
      }
      sb.append("  </stack-trace>\n");
    }
  }

  /**
   * Returns a string representation of this exception.
   * @return  a string representation of this exception.
   */
  public String
  toString()
  {
    StringBuffer sb = new StringBuffer(1100);
    if(serverAddr != null)
        sb.append("Remote host: ").append(serverAddr);

    if ( serverName != null )
        sb.append("\nServer name:    ").append(serverName);
    
    if(remoteAddr != null)
        sb.append("\nUser Address: ").append(remoteAddr);
    // A null message prints as "null".
    sb.append("\n\nMessage:\n").append(getMessage());
    return sb.toString();
  }

	public String
	getRemoteAddress(){
		return remoteAddr;
	}

	public void
	setRemoteAddress(final String remoteAddr){
		this.remoteAddr = remoteAddr;
	}

	public String
	getServerAddress(){
		return serverAddr;
	}

	public void
	setServerAddress(final String serverAddr){
		this.serverAddr = serverAddr;
	}

	public String
	getServerName()
	{
	  return serverName;
	}

	public void
	setServerName(final String serverName)
	{
	  this.serverName = serverName;
	}

}
