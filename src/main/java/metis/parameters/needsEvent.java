package metis.parameters;

import metis.events.Event;

/**
 * A parameter that needs the event of its action, handed in by the editor.
 */
public interface needsEvent
{
    public void setEvent(Event event);
}
