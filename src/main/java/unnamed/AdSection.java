/*
 * Data holder for a section of items; offset and limit start at -1.
 */
package unnamed;

import java.util.ArrayList;

public class AdSection {
    public ArrayList items = new ArrayList();

    public int offset = -1;
    public int limit = -1;
    public String currency;

    public int type;
}
