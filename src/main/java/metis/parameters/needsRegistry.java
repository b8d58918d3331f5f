package metis.parameters;

import metis.user.Registry;

/**
 * A parameter that needs the user registry, handed in by the editor.
 */
public interface needsRegistry
{
    public void setRegistry(Registry reg);
}
