/*
 * Builds a WEB-INF tree under the given root, copies the profile and action files from the webapp
 * sources into it, opens the event, instantiated-workflow and archive repositories there, and
 * starts the execution engine over them. The constructor does all of this and also picks the port,
 * so serve or serveWeb must follow construction and bind that same port. Both servers and the page
 * client are kept in fields so that stop can shut down whichever one was started.
 */
package metis;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import metis.util.Global;
import metis.workflows.execution.server.WorkFlowHandler;

import org.apache.xmlrpc.WebServer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * A WEB-INF folder with Metis's data folders and the execution engine
 * started on it, its XML-RPC API served where Global.httpHost points:
 * by itself (serve) or inside the whole web application (serveWeb).
 */
public class EngineFixture {
  private static final String WEBAPP = "src/main/webapp";

  public File webInf;
  public File repoDir;
  public metis.events.Repository events;
  public metis.iworkflows.Repository iworkflows;
  public metis.workflows.archive.Repository archive;
  public WorkFlowHandler engine;
  public int port;
  private WebServer _xmlrpc;
  private Server _jetty;
  private HttpClient _browser;

  public EngineFixture(File root) throws IOException {
    webInf = new File(root, "WEB-INF");
    repoDir = new File(webInf, "repository");
    String[] dirs = { "tmp", "templates", "repository/reg", "repository/events",
                      "repository/workflows", "repository/iworkflows", "repository/sworkflows" };
    for (int i = 0; i < dirs.length; i++) {
      new File(webInf, dirs[i]).mkdirs();
    }
    // REPLACE_EXISTING keeps the copy from failing when the file is already there, as when a
    // second fixture is built on the same root.
    String[] files = { "repository/reg/profile.xml", "repository/metis-actions.xml" };
    for (int i = 0; i < files.length; i++) {
      Files.copy(new File(WEBAPP + "/WEB-INF/" + files[i]).toPath(),
                 new File(webInf, files[i]).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    events = metis.events.Repository.getInstance(new File(repoDir, "events"));
    iworkflows = metis.iworkflows.Repository.getInstance(new File(repoDir, "iworkflows"));
    archive = metis.workflows.archive.Repository.getInstance(new File(repoDir, "sworkflows"));
    engine = WorkFlowHandler.init(iworkflows, events, archive,
                                  new File(webInf, "tmp").getPath());
    // Binding port 0 lets the operating system choose a free port, and the socket is closed at
    // once so the server started later can bind it. Global.httpHost is set here, before either
    // server starts, so any code that reads it sees this port.
    ServerSocket probe = new ServerSocket(0);
    port = probe.getLocalPort();
    probe.close();
    Global.httpHost = "http://localhost:" + port;
  }

  /**
   * Serves the engine's XML-RPC API by itself.
   */
  public void serve() throws IOException {
    _xmlrpc = new WebServer(port);
    _xmlrpc.addHandler("metis", engine);
    _xmlrpc.start();
  }

  /**
   * Serves the web application at /metis as web.xml joins it, its
   * settings pointing at this folder.
   */
  public void serveWeb() throws Exception {
    // The override descriptor is written before Jetty starts and is merged over the webapp's own
    // web.xml. It adds one context-param per pair below, pointing the application's directories
    // and hosts at this fixture. Values are written without XML escaping, so the paths must hold
    // no XML special characters.
    File override = new File(webInf, "override-web.xml");
    PrintWriter w = new PrintWriter(override);
    w.println("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\">");
    String[][] params = { { "repoDir", repoDir.getPath() },
                          { "templateDir", new File(webInf, "templates").getPath() },
                          { "tmpDir", new File(webInf, "tmp").getPath() },
                          { "smtpHost", "localhost" },
                          { "httpHost", Global.httpHost } };
    for (int i = 0; i < params.length; i++) {
      w.println("<context-param><param-name>" + params[i][0] + "</param-name><param-value>"
                + params[i][1] + "</param-value></context-param>");
    }
    w.println("</web-app>");
    w.close();
    _jetty = new Server(port);
    WebAppContext context = new WebAppContext(WEBAPP, "/metis");
    context.setOverrideDescriptor(override.getPath());
    // Only these four configurations are applied, annotation scanning among them. The
    // container-jar pattern makes Jetty scan only the jars whose path ends in an apache-jsp jar
    // name.
    context.setConfigurationClasses(new String[] {
      "org.eclipse.jetty.webapp.WebInfConfiguration",
      "org.eclipse.jetty.webapp.WebXmlConfiguration",
      "org.eclipse.jetty.webapp.MetaInfConfiguration",
      "org.eclipse.jetty.annotations.AnnotationConfiguration" });
    context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
                         ".*/apache-jsp-[^/]*\\.jar$");
    _jetty.setHandler(context);
    _jetty.start();
    // The CookieManager keeps the session cookie between calls, so successive get calls act as one
    // browser session.
    _browser = HttpClient.newBuilder().cookieHandler(new CookieManager())
      .followRedirects(HttpClient.Redirect.NORMAL).build();
  }

  /**
   * Gets a page of the web application, as a browser would with its
   * session, following redirects; the query is given as written.
   */
  public String get(String path) throws Exception {
    // path is appended as-is after /metis/. URI.create throws on characters a URI does not allow,
    // so callers must encode their queries themselves.
    HttpRequest request = HttpRequest.newBuilder(URI.create(Global.httpHost + "/metis/" + path)).build();
    return (String) _browser.send(request, HttpResponse.BodyHandlers.ofString()).body();
  }

  /**
   * Each server is stopped only if its serve method created it, so stop works after serve,
   * serveWeb, both or neither.
   */
  public void stop() throws Exception {
    if (_xmlrpc != null) {
      _xmlrpc.shutdown();
    }
    if (_jetty != null) {
      _jetty.stop();
    }
  }
}
