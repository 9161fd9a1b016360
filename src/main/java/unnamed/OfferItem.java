/*
 * Serializable data record for one offer row; the constructor sets type 0, an empty label and
 * status -1, leaving the string fields null.
 */
package unnamed;

import java.io.Serializable;

public final class OfferItem implements Serializable{
    public String iconUrl;

    public int status;
    
    public String label;

    public String description;
    
    public String head;
    
    public String title;

    public String offerKey;

    public String brief;
    
    public String bonus;

    public OfferItem() {
        type = 0;
        label = "";
        status = -1;
    }

    public int type;
}
