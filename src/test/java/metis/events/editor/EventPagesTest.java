/*
 * Drives the event editor over HTTP against a fixture web server, where each request builds on the
 * editor state left by the one before it. An event is created, given a key attribute, renamed,
 * refused an empty attribute name and saved. The saved file and a freshly loaded repository then
 * confirm the name and the key flags. A second rename and a duplicate default-named event are
 * checked afterwards.
 */
package metis.events.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import metis.EngineFixture;
import metis.events.Repository;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The event editor's pages, through HTTP.
 */
public class EventPagesTest {
  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  private EngineFixture _web;

  @After
  public void stop() throws Exception {
    _web.stop();
  }

  @Test
  public void eventIsCreatedRenamedAndSaved() throws Exception {
    _web = new EngineFixture(_tmp.getRoot());
    _web.serveWeb();
    _web.get("events/controller");
    _web.get("events/edit_controller?event=submit");
    // The empty newValue together with key=on saves "paper" as a key attribute. The loaded event
    // checks this below, along with the built-in name attribute staying a non-key.
    _web.get("events/edit_controller?newAttribute=paper&newValue=&key=on");
    String page = _web.get("events/edit_controller?updateName=submission");
    assertTrue(page, page.contains("<h1>Event submission</h1>"));
    String refused = _web.get("events/edit_controller?newAttribute=");
    assertTrue(refused, refused.contains("Attribute name must have a value"));
    String home = _web.get("events/edit_controller?save=Save");
    assertTrue(home, home.contains(">submission</a>"));

    // The first saved event is written as 0.xml under the repository's events directory.
    String saved = new String(Files.readAllBytes(new File(_web.repoDir, "events/0.xml").toPath()));
    assertTrue(saved, saved.contains("<name>submission</name>"));
    Repository rep = Repository.getInstance(new File(_web.repoDir, "events"));
    rep.loadEvents();
    assertTrue(rep.get("submission").get("paper").isKey());
    assertEquals(false, rep.get("submission").get("metis_event_name").isKey());

    _web.get("events/edit_controller?event=submission");
    // Renaming a saved event must replace its old name on the home page rather than list both.
    _web.get("events/edit_controller?updateName=entry");
    home = _web.get("events/edit_controller?save=Save");
    assertTrue(home, home.contains(">entry</a>") && !home.contains(">submission</a>"));
    page = _web.get("events/edit_controller?event=entry");
    assertTrue(page, page.contains("value=\"paper\""));
    _web.get("events/edit_controller?abandon=Cancel");

    // a second new event left with the default name is refused, not dropped
    _web.get("events/edit_controller");
    _web.get("events/edit_controller?save=Save");
    _web.get("events/edit_controller");
    refused = _web.get("events/edit_controller?save=Save");
    assertTrue(refused, refused.contains("already exists"));
  }
}
