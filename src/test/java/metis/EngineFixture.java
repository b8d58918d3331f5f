package metis;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import metis.util.Global;
import metis.workflows.execution.server.WorkFlowHandler;

import org.apache.xmlrpc.WebServer;

/**
 * A WEB-INF folder with Metis's data folders and the execution engine
 * started on it, its XML-RPC API served where Global.httpHost points.
 */
public class EngineFixture {
  public File webInf;
  public File repoDir;
  public metis.events.Repository events;
  public metis.iworkflows.Repository iworkflows;
  public metis.workflows.archive.Repository archive;
  public WorkFlowHandler engine;
  private WebServer _server;

  public EngineFixture(File root) throws IOException {
    webInf = new File(root, "WEB-INF");
    repoDir = new File(webInf, "repository");
    String[] dirs = { "tmp", "templates", "repository/reg", "repository/events",
                      "repository/workflows", "repository/iworkflows", "repository/sworkflows" };
    for (int i = 0; i < dirs.length; i++) {
      new File(webInf, dirs[i]).mkdirs();
    }
    events = metis.events.Repository.getInstance(new File(repoDir, "events"));
    iworkflows = metis.iworkflows.Repository.getInstance(new File(repoDir, "iworkflows"));
    archive = metis.workflows.archive.Repository.getInstance(new File(repoDir, "sworkflows"));
    engine = WorkFlowHandler.init(iworkflows, events, archive,
                                  new File(webInf, "tmp").getPath());
  }

  /**
   * Serves the engine's XML-RPC API on a free port and points
   * Global.httpHost at it.
   */
  public void serve() throws IOException {
    ServerSocket probe = new ServerSocket(0);
    int port = probe.getLocalPort();
    probe.close();
    _server = new WebServer(port);
    _server.addHandler("metis", engine);
    _server.start();
    Global.httpHost = "http://localhost:" + port;
  }

  public void stop() {
    if (_server != null) {
      _server.shutdown();
    }
  }
}
