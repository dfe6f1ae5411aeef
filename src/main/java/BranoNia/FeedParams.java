/*
 * Helpers for feed operations that read request parameters through an OperationContext, which
 * every helper here casts to RequestWrapper to reach its ExecutionContext. The string constants
 * describe groups of accepted inputs as XML input elements. addFeeds turns each indexed "feed"
 * parameter, with its matching credentials, into a FeedRequest on the context. overrideProxy and
 * restoreProxy work as a pair on the shared context.firewall object: the snapshot returned by the
 * first must be passed to the second, and a null snapshot means nothing was changed. openInput and
 * runTask run an input in a child execution context.
 */
package BranoNia;

public class FeedParams
{

    /**
     * Starts as null; nothing in this class writes it afterwards.
     */
    public OperationContext request;

    public FeedParams() {
        super();
        request = null;
    }

    /**
     * Each constant is a run of input elements with name, desc and optional values and default
     * attributes, concatenated into one string.
     */
    public static final String NO_LOCAL_OPTIONS
            = "<input name='nolocal' desc='Prevent access to local feeds, operations, and files.' def='false' values='true, false'/>";
    public static final String AUTH_OPTIONS
            = "<input name=user desc='The user requesting authentication.'/>"
            + "<input name=password desc='The password to use for authentication.'/>"
            + "<input name=auth desc='The authentication scheme to use.' values='BASIC,DIGEST,NTLM'/>"
            + "<input name=authtoken desc='The authentication token to use for authentication.'/>"
            + "<input name=http_headers desc='Other headers to be used with an HTTP request. Separate multiple headers with CRLF.'/>";
    public static final String PROXY_OPTIONS
            = "<input name=proxy_user desc='The proxy user requesting authentication.'/>"
            + "<input name=proxy_password desc='The proxy password to use for authentication.'/>"
            + "<input name=proxy_server desc='The proxy server to use.'/>"
            + "<input name=proxy_port desc='The proxy port to use.'/>"
            + "<input name=proxy_auto desc='If the proxy settings should automatically be detected from the system.' values='TRUE,FALSE'/>"
            + "<input name=proxy_authscheme desc='The authscheme to be used to authenticate with the proxy.' values='BASIC,DIGEST,NTLM'/>"
            + "<input name=proxy_ssl desc='If SSL should be used while connecting to the proxy.' values='AUTO,ALWAYS,NEVER,TUNNEL'/>"
            + "<input name=proxy_type desc='The type of firewall or proxy.' values='HTTP,TUNNEL,SOCKS4,SOCKS5' defaul='HTTP'/>";
    /**
     * Same inputs as the authentication group, but with names ending in "#", and without the token
     * input.
     */
    public static final String AUTH_OPTIONS_HASH
            = "<input name=user# desc='The user requesting authentication.'/>"
            + "<input name=password# desc='The password to use for authentication.'/>"
            + "<input name=auth# desc='The authentication scheme to use.' values='BASIC,DIGEST,NTLM'/>"
            + "<input name=http_headers# desc='Other headers to be used with an HTTP request. Separate multiple headers with CRLF.'/>";

    public static final String PARALLEL_OPTION
            = "<input name=parallel desc='If true, fetch feeds in parallel using multiple threads' values='true,false' default='false' req='false'/>";

    public static void checkRemoteUrls(String[] urls) throws OperationException {
        String url;
        for (int i = 0; i < urls.length; i++) {
            url = urls[i];
            // Only allow remote URLs that start with http:// or https://
            if (!url.startsWith("http://")
                    && !url.startsWith("https://")) {
                throw new OperationException("feed:access_to_local_feed_denied",
                        "Access to operations is restricted. Only remote feeds over HTTP/S may be accessed.");
            }
        }
    }

    /**
     * Parameters are paired by index: the i-th "feed" gets the i-th user, password, auth,
     * authtoken and http_headers values. The loop runs once per "feed" value, so with none no feed
     * is added.
     */
    public static void addFeeds(OperationContext request) throws OperationException {
        ExecutionContext context = ((RequestWrapper) request).getContext();

        for (int i = 0; i < request.countParams("feed"); i++) {
            String user = request.getParam("user", i);
            String password = request.getParam("password", i);
            String auth = request.getParam("auth", i);
            String authtoken = request.getParam("authtoken", i);
            String http_headers = request.getParam("http_headers", i);

            FeedRequest fr = new FeedRequest();
            fr.user = user;
            fr.password = password;
            fr.url = request.getParam("feed", i);
            fr.authToken = authtoken;
            fr.otherHeaders = http_headers;
            // The match ignores case, so "Digest" gives 1. A null or unrecognised scheme leaves
            // authScheme at the FeedRequest default.
            if (auth != null) {
                if (auth.toLowerCase().equals("basic")) {
                    fr.authScheme = 0;
                } else if (auth.toLowerCase().equals("digest")) {
                    fr.authScheme = 1;
                } else if (auth.toLowerCase().equals("ntlm")) {
                    fr.authScheme = 4;
                }
            }
            context.addFeed(fr);
        }
    }

    /**
     * Only a present proxy_server triggers the override. In that case all eight settings are
     * copied into the returned snapshot, and then every setting is overwritten from its parameter,
     * including those the request left out. The firewall object is shared and changed in place, so
     * the caller has to hand the result to restoreProxy once the request is done.
     */
    public static ConnectionHandle overrideProxy(OperationContext request) throws OperationException {
        ExecutionContext context = ((RequestWrapper) request).getContext();

        // Use the proxy
        ConnectionHandle originalProxy = new ConnectionHandle();
        if (request.getParam("proxy_server") != null) {
            // Store the original settings
            ConnectionHandle config = context.firewall;
            originalProxy.server = config.server;
            originalProxy.user = config.user;
            originalProxy.password = config.password;
            originalProxy.port = config.port;
            originalProxy.type = config.type;
            originalProxy.auto = config.auto;
            originalProxy.authScheme = config.authScheme;
            originalProxy.ssl = config.ssl;

            // Set the new ones
            config.server = request.getParam("proxy_server");
            config.user = request.getParam("proxy_user");
            config.password = request.getParam("proxy_password");
            config.port = request.getParam("proxy_port");
            config.type = request.getParam("proxy_type");
            config.auto = request.getParam("proxy_auto");
            config.authScheme = request.getParam("proxy_authscheme");
            config.ssl = request.getParam("proxy_ssl");
        } else {
            // The null return tells restoreProxy there is nothing to undo.
            originalProxy = null;
        }
        return originalProxy;
    }

    /**
     * Writes the eight saved settings back into the same firewall object that overrideProxy
     * changed. A null snapshot leaves the settings untouched.
     */
    public static void restoreProxy(OperationContext request, ConnectionHandle originalProxy) {
        // Restore the original settings
        if (originalProxy != null) {
            ExecutionContext context = ((RequestWrapper) (request)).getContext();
            ConnectionHandle config = context.firewall;
            config.server = originalProxy.server;
            config.user = originalProxy.user;
            config.password = originalProxy.password;
            config.port = originalProxy.port;
            config.auto = originalProxy.auto;
            config.authScheme = originalProxy.authScheme;
            config.ssl = originalProxy.ssl;
            config.type = originalProxy.type;
        }
    }

    static void runTaskNoOp(Task task) {
    }

    /**
     * The argument must be a Task, or the cast throws. On success, result is set and finish is
     * called. Any exception is stored in error instead of being thrown, and in that case finish is
     * not called.
     */
    static void runTask(Object task) {
        Task t = (Task) task;

        try {
            t.result = openInput(t.request, t);
            t.finish();
        } catch (Exception exc) {
            t.error = exc;
        }
    }

    static void runTasksNoOp(Task[] tasks) {
    }

    /**
     * Creates a child of the request's context that wraps the input. It assigns the parent
     * context's current input to that context's "_input" variable, then returns a new wrapper
     * around the child.
     */
    public static OperationContext openInput(OperationContext request, Describable input) throws OperationException {
        ExecutionContext context = ((RequestWrapper) request).getContext();

        ExecutionContext inputContext = context.createChild(new Wrapper(input), null, null);
        context.getVariable("_input").assign(context.currentInput(), true);

        return new RequestWrapper(inputContext);
    }
}
