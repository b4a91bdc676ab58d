package info.informatica.net;

/**
 * Excepcion lanzada al querer crear un objeto HostName y el host name no es una cadena de caracteres valida.
 */                 
public class HostNameException extends Exception {

	private static final long serialVersionUID = 1L;
                                           
	/**
	 * Constructor publico
	 */
	public HostNameException() {
		super();
	}

	/**
	 * The message is the only detail carried; HostName passes a fixed text, not the rejected name.
	 */
	public HostNameException(String message) {
		super(message);
	}

}
