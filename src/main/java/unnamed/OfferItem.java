package unnamed;

import java.io.Serializable;

public final class OfferItem implements Serializable{
    public String category;

    public int status;
    
    public String label;

    public String description;
    
    public String head;
    
    public String title;

    public String subtitle;

    public String url;
    
    public String imageUrl;

    public OfferItem() {
        type = 0;
        label = "";
        status = -1;
    }

    public int type;
}
