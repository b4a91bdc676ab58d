/*
 * Minimal whois client that sends one query line over a TCP socket to a server and returns the
 * whole reply text. The port defaults to 43. main takes a host and a query, or a host, -p<port>
 * and a query; for example "whois.example.net -p4343 foo" queries port 4343.
 */
package info.informatica.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 *  Cliente Whois minimo.
 *
 *  Uso: WhoisClient <server_address> [-p<port>] <query_string> <br>
 *
 *  Usando la clase desde consola, se utiliza el puerto 43 por defecto.
 *  ej: <br>
 *  $ java WhoisClient whois.ripe.net 'example-handle' [ENTER]
 */
public class WhoisClient {

    private String server_addr;
    private int server_port;

    public static void
    main(final String[] args) throws Exception {
        WhoisClient whois;
        String query;
        // With three arguments whose second does not start with -p, the else branch runs and the
        // third argument is ignored.
        if(args.length == 3 || args.length == 2 && !args[1].startsWith("-p")){
            if(args[1].startsWith("-p")){
                whois = new WhoisClient(args[0], Integer.parseInt(args[1].substring(2)));
                query = args[2];
            }else{
                whois = new WhoisClient(args[0]);
                query = args[1];
            }
            System.out.println(whois.whois(query));
        }else{
            System.err.println("Usage: WhoisClient <host> [-p<port>] <querystring>");
        }
    }

    /** Constructor equivalent to <i>WhoisClient(server_address, 43);</i> */
    public
    WhoisClient(final String server)
    {
        this(server, 43);
    }

    /** Constructor */
    public
    WhoisClient(final String server_address, int port){
        server_addr = server_address;
        server_port = port;
    }

    /** Realiza la peticion Whois */
    public
    String whois(final String query)  throws IOException, UnknownHostException {
        String l;
        BufferedReader sin;
        PrintWriter sout;
        Socket so = new Socket(server_addr, server_port);

        try{
            // Pide la informacion
            sin = new BufferedReader(new InputStreamReader(so.getInputStream()));
            // Auto-flush is on so println sends the query to the server at once.
            sout = new PrintWriter(so.getOutputStream(), true);
            sout.println(query);

            StringBuffer sb = new StringBuffer(200);
            // Reading stops only when the server closes the connection; each line gets "\n", so
            // the reply's line endings come back as "\n".
            while ((l = sin.readLine()) != null){
                sb.append(l).append("\n");
            }
            return sb.toString();
        }finally{
            // Closing the socket also closes its streams, whether the read succeeded or threw.
            so.close();
        }
    }
}
