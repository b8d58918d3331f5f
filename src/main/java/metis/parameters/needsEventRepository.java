package metis.parameters;

import metis.events.Repository;

/**
 * A parameter that needs the event repository, handed in by the editor.
 */
public interface needsEventRepository
{
    public void setEventRepository(Repository rep);
}
