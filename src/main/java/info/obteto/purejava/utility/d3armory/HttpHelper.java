/*
 * Fetches HTTP resources as bytes or decoded text, with retries wrapped around a single-request
 * worker. The convenience methods build an HttpRequestDescription and pass it to
 * downloadStringPage, which decodes the body as UTF-8. downloadStringPage and downloadBinaryFile
 * each call executeHttpRequest up to three times, sleeping between failures. executeHttpRequest
 * opens the connection, either directly or through an HTTP proxy, writes a multipart or
 * URL-encoded body for POST, and buffers the whole response in memory. Failures surface as
 * RuntimeException naming the URL, so the retry loops only need to catch that one type.
 */
package info.obteto.purejava.utility.d3armory;

import info.obteto.purejava.basicio.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class HttpHelper {
    
    /**
     * One file part of a multipart POST. fileName and contentType are copied into the part headers
     * as text, and content is written raw with OutputStream.write, so content must not be null.
     */
    public static class AttachedFile {
        public String contentType;
        public String fileName;
        public byte[] content;
        
        public AttachedFile(String fileName, String contentType, byte[] content) {
            this.contentType = contentType;
            this.fileName = fileName;
            this.content = content;
        }
    }
    
    /**
     * Host and port of an HTTP proxy. executeHttpRequest wraps them in an InetSocketAddress, which
     * tries to resolve the host when it is built; a port outside 0 to 65535 throws there and is
     * reported as a request failure.
     */
    public static class ProxySettings {
        
        public String address;
        public int port;
        
        public ProxySettings(String address, int port) {
            this.address = address;
            this.port = port;
        }
        
    }
    
    /**
     * Everything executeHttpRequest needs for one request. postParameters and attachedFiles are
     * read only when postMethod is true: a non-empty attachedFiles selects multipart encoding,
     * otherwise postParameters are sent URL-encoded. A null or empty agent keeps the default
     * User-Agent, and a null proxy means a direct connection.
     */
    public static class HttpRequestDescription {
        public String uri;
        public boolean postMethod;
        public HashMap<String, String> postParameters;
        public HashMap<String, AttachedFile> attachedFiles;
        public String agent;
        public ProxySettings proxy;
        
        public HttpRequestDescription(String uri, boolean postMethod, HashMap<String, String> postParameters, 
                HashMap<String, AttachedFile> attachedFiles, String agent, ProxySettings proxy) {
            this.uri = uri;
            this.postMethod = postMethod;
            this.postParameters = postParameters;
            this.attachedFiles = attachedFiles;
            this.agent = agent;
            this.proxy = proxy;
        }
    }
    
    /**
     * Plain GET with no agent or proxy, decoded as UTF-8 under the retry rules of
     * downloadStringPage.
     */
    public static String getStringPage(String uri) {
        return downloadStringPage(new HttpRequestDescription(uri, false, null, null, null, null), "utf-8");
    }
    
    /**
     * GET routed through the given HTTP proxy; address and port are used only when the connection
     * is opened.
     */
    public static String getStringPage(String uri, String proxyAddress, int proxyPort) {
        return downloadStringPage(new HttpRequestDescription(uri, false, null, null, null, 
                new ProxySettings(proxyAddress, proxyPort)), "utf-8");
    }
    
    public static String getStringPage(String uri, String agent) {
        return downloadStringPage(new HttpRequestDescription(uri, false, null, null, agent, null), "utf-8");
    }
    
    /**
     * POST whose parameters go URL-encoded, because no files are attached.
     */
    public static String postStringPage(String uri, HashMap<String, String> postParameters) {
        return downloadStringPage(new HttpRequestDescription(uri, true, postParameters, null, null, null), "utf-8");
    }
    
    /**
     * When attachedFiles is non-empty, the body becomes multipart/form-data, with the parameters
     * as plain parts ahead of the files; an empty or null map falls back to URL encoding.
     */
    public static String postStringPage(String uri, HashMap<String, String> postParameters, HashMap<String, AttachedFile> attachedFiles) {
        return downloadStringPage(new HttpRequestDescription(uri, true, postParameters, attachedFiles, null, null), "utf-8");
    }
    
    /**
     * Makes up to 3 attempts. After each failed attempt it waits 10 s, including after the third,
     * so total failure takes about 30 s plus timeouts. A successful attempt breaks out before the
     * wait. An interrupt during a wait ends the attempts, with the interrupt flag kept.
     */
    public static String downloadStringPage(HttpRequestDescription requestDescription, String encode) {
        byte[] content = null;
        
        RuntimeException lastException = null;
        for (int i = 0; i < 3; i++) {
            try {
                content = executeHttpRequest(requestDescription);
                break;
            }catch(RuntimeException ex) {
                lastException = ex;
                System.out.println("Meet error while download: " + requestDescription.uri);
            }
            
            try {
                Thread.sleep(10000L);
            }catch(InterruptedException ex) {
                ex.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
        }
        
        // content stays null only if no attempt succeeded, whether all three failed or an
        // interrupt cut the loop short. The stored failure from executeHttpRequest is then
        // rethrown unchanged.
        if (content == null) {
            if (lastException != null) {
                throw lastException;
            } else {
                throw new RuntimeException("Meet error while download: " + requestDescription.uri);
            }
        }
        
        // An unknown encode name raises UnsupportedEncodingException, which is printed and falls
        // through to the exception below.
        try {
            return new String(content, encode);
        }catch(UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        
        throw new RuntimeException("Unable to decode web page to utf-8 string.");
    }
    
    /**
     * Same retry and wait rules as downloadStringPage, but a plain GET returning raw bytes.
     * Success returns from inside the loop, so the sleep only follows a failure.
     */
    public static byte[] downloadBinaryFile(String uri) {
        RuntimeException lastException = null;
        for (int i = 0; i < 3; i++) {
            try {
                return executeHttpRequest(new HttpRequestDescription(uri, false, null, null, null, null));
            }catch(RuntimeException ex) {
                lastException = ex;
                System.out.println("Meet error while download: " + uri);
            }
            
            try {
                Thread.sleep(10000L);
            }catch(InterruptedException ex) {
                ex.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
        }
        
        // Reached only after failures, each of which stored its exception here.
        throw lastException;
    }
    
    /**
     * Performs one request with no retry; connect and read timeouts are 15 s each. Any exception
     * is printed and rethrown wrapped in a RuntimeException with the URL. This includes the
     * IOException that HttpURLConnection raises from getInputStream on an error status.
     */
    public static byte[] executeHttpRequest(HttpRequestDescription requestDescription) {
        InputStream in = null;
        ByteArrayOutputStream bytes = null;
        try {
            URL uri = new URL(requestDescription.uri);
            HttpURLConnection conn = null;
            if (requestDescription.proxy == null) {
                conn = (HttpURLConnection)uri.openConnection();
            } else {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(requestDescription.proxy.address, requestDescription.proxy.port));
                conn = (HttpURLConnection) uri.openConnection(proxy); 
            }
            
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            
            // The header is set only for a non-empty agent, so an empty string behaves like null.
            if (requestDescription.agent != null && requestDescription.agent.length() > 0) {
                conn.setRequestProperty("user-agent", requestDescription.agent);
            }
            
            if (requestDescription.postMethod) {
                conn.setRequestMethod("POST");
                if (requestDescription.attachedFiles != null && requestDescription.attachedFiles.size() > 0) {
                    // A new random boundary for each request. Each part starts with two dashes
                    // plus the boundary and a CRLF, and the body ends with the boundary between
                    // two pairs of dashes.
                    String boundary = "-----------------------------" + UUID.randomUUID().toString();
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    conn.setDoOutput(true);
                    OutputStream os = conn.getOutputStream();
                    // Plain fields are written first, each as its own part, in HashMap iteration
                    // order, which is unspecified.
                    if (requestDescription.postParameters != null && requestDescription.postParameters.size() > 0) {
                        for (Iterator<Map.Entry<String, String>> itr = requestDescription.postParameters.entrySet().iterator(); itr.hasNext();) {
                            StringBuffer paramString = new StringBuffer();
                            Map.Entry<String, String> paramEntry = itr.next();
                            paramString.append("--");
                            paramString.append(boundary);
                            paramString.append("\r\n");
                            paramString.append("Content-Disposition: form-data; name=\"" + paramEntry.getKey() + "\"\r\n\r\n");
                            paramString.append(paramEntry.getValue());
                            paramString.append("\r\n");
                            // Parameter parts go as UTF-8; getBytes() below uses the platform default
                            // charset, which governs non-ASCII file names.
                            os.write(paramString.toString().getBytes("UTF-8"));
                        }
                    }
                    
                    // Each file part carries the map key as name and the file name in
                    // Content-Disposition, plus its own Content-Type, then the raw bytes and a
                    // CRLF before the next delimiter.
                    for (Iterator<Map.Entry<String, AttachedFile>> itr = requestDescription.attachedFiles.entrySet().iterator(); itr.hasNext();) {
                        StringBuffer paramString = new StringBuffer();
                        Map.Entry<String, AttachedFile> paramEntry = itr.next();
                        paramString.append("--");
                        paramString.append(boundary);
                        paramString.append("\r\n");
                        paramString.append("Content-Disposition: form-data;" + "name=\"" + paramEntry.getKey() + "\";" + 
                                "filename=\"" + paramEntry.getValue().fileName + "\"\r\n");
                        paramString.append("Content-Type:" + paramEntry.getValue().contentType + "\r\n\r\n");
                        os.write(paramString.toString().getBytes());
                        
                        os.write(paramEntry.getValue().content);
                        os.write("\r\n".getBytes());
                    }
                    
                    // Writes the closing delimiter; closing the stream completes the request body
                    // before the response is read.
                    os.write(("--" + boundary + "--" + "\r\n").getBytes());
                    os.flush();
                    os.close();
                } else {
                    // Without files, the parameters form one query string: for example, a=1 and
                    // b=x&y become a=1&b=x%26y. Only values pass through URLEncoder, and keys are
                    // written as given. A POST with neither parameters nor files sends no body.
                    if (requestDescription.postParameters != null && requestDescription.postParameters.size() > 0) {
                        Iterator<Map.Entry<String, String>> itr = requestDescription.postParameters.entrySet().iterator();
                        StringBuffer paramString = new StringBuffer();
                        while (itr.hasNext()) {
                            Map.Entry<String, String> paramEntry = itr.next();
                            if (paramString.length() > 0) {
                                paramString.append('&');
                            }
                            
                            paramString.append(paramEntry.getKey() + "=" + URLEncoder.encode(paramEntry.getValue(), "UTF-8"));
                        }
                        
                        conn.setDoOutput(true);
                        OutputStream os = conn.getOutputStream();
                        os.write(paramString.toString().getBytes());
                        os.close();
                    }
                }
            }
            
            // If getOutputStream already opened the connection, this call has no effect; for GET
            // it opens it here. The full response is then copied into memory before returning.
            conn.connect();
            in = conn.getInputStream();
            bytes = new ByteArrayOutputStream();
            FileHelper.copyStream(in, bytes);
            return bytes.toByteArray();
        }catch(Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("Unable to retrieve HTTP response from '" + requestDescription.uri + "'.", ex);
        }finally {
            // Close failures are only printed, so they never replace the returned bytes or the
            // thrown exception.
            if (in != null) {
                try {
                    in.close();
                }catch(IOException e) {
                    e.printStackTrace();
                }
            }
            
            if (bytes != null) {
                try {
                    bytes.close();
                }catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
