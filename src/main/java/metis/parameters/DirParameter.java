/*
 * Holds a directory path as text; fileValue wraps it in a java.io.File and returns null when no
 * path is set, without checking that the path exists.
 */
package metis.parameters;

import java.io.File;

public class DirParameter extends Parameter {

    public DirParameter () {
        this(null);
    }

    public DirParameter (String name) {
        this(name, null);
    }

    public DirParameter (String name, String value) {

        super(name, value);

    }

    public File fileValue () {

        String path = getValue();

        if (path != null) {

            try {

                return new File(path);

            } catch (Exception e) {

                return null;

            }

        } else {

            return null;

        }

    }

}
