/*
 * Serializable holder for one labelled info entry that can turn itself into an Android Intent. The
 * key set by the constructor chooses the intent action in getIntent, and value, copied from
 * description, supplies its data.
 */
package net.mirilio.katalozi.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.Serializable;

public class InfoItem implements Serializable {
    private static final long serialVersionUID = -2875901021692711701L;

    public String key;
    public String title;
    public String description;
    public Drawable img;
    public String name;
    private Object item;
    private String value;

    public InfoItem(String title, String description) {
        this.title = title;
        key = title;
        this.description = description;
        value = description;
    }

    /**
     * This constructor sets no key, and getIntent needs a non-null key to switch on.
     */
    public InfoItem(Drawable img, String name, String description) {
        this.img = img;
        this.name = name;
        this.description = description;
        value = description;
    }

    public void setItem(Object item){
        this.item = item;
    }

    public Object getItem(){
        return item;
    }

    /**
     * Maps "email" to a mailto compose screen, "phone" to the dialer, and "map" to a geo search
     * with the value escaped. Any other key treats value as a full URI to view. For example, key
     * "phone" with value "123" gives tel:123.
     */
    public Intent getIntent(Context ctx){
        Intent intent;
        switch (key){
            case "email":
                intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",value, null));
                break;
            case "phone":
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+value));
                break;
            case "map":
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+Uri.encode(value)));
                break;
            default:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                break;
        }
        return intent;
    }
}
