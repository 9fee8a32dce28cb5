/*
 * Serializable value for a Twitter list (id, owner id, slug, name, description, public flag),
 * built empty, from explicit values or from a twitter4j UserList. serialize writes the fields as
 * key<:>value pairs joined by <,>. deserialize splits that text back into pairs and routes each
 * one through setField. The key names and the two separators must match across all three methods.
 */
package net.galnoren.android.model;

import java.io.Serializable;

import twitter4j.UserList;

public class TwitterList implements Serializable
{
    public long id;
    public long ownerId;
    public String slug;
    public String name;
    public String description;
    public boolean isPublic;

    public TwitterList()
    {
        super();
        this.id = 0;
        this.ownerId = 0;
        this.slug = null;
        this.name = null;
        this.description = null;
        this.isPublic = false;
    }

    public TwitterList(long id, long ownerId, String slug, String name, String description,
            boolean isPublic)
    {
        super();
        this.id = id;
        this.ownerId = ownerId;
        this.slug = slug;
        this.name = name;
        this.description = description;
        this.isPublic = isPublic;
    }

    /**
     * The owner id comes from listable.getUser(), so the UserList must carry its user.
     */
    public TwitterList(UserList listable)
    {
        this(listable.getId(),
                listable.getUser().getId(),
                listable.getSlug(),
                listable.getName(),
                listable.getDescription(),
                listable.isPublic());
    }

    public String serialize()
    {
        // For example, id 5, owner 7, slug "a", name "A", description null and public true give
        // id<:>5<,>ownerId<:>7<,>slug<:>a<,>name<:>A<,>description<:>null<,>isPublic<:>true; null
        // strings are appended as the text null.
        return new StringBuilder()
                .append("id")
                .append("<:>")
                .append(String.valueOf(id))
                .append("<,>")
                .append("ownerId")
                .append("<:>")
                .append(ownerId)
                .append("<,>")
                .append("slug")
                .append("<:>")
                .append(slug)
                .append("<,>")
                .append("name")
                .append("<:>")
                .append(name)
                .append("<,>")
                .append("description")
                .append("<:>")
                .append(description)
                .append("<,>")
                .append("isPublic")
                .append("<:>")
                .append(isPublic)
                .toString();
    }

    public void setField(String key, String value)
    {
        // Unknown keys are ignored. id and ownerId throw NumberFormatException on non-numeric
        // text, and isPublic becomes true only for "true", ignoring case.
        if ("id".equals(key)) {
            id = Long.parseLong(value);
        } else if ("ownerId".equals(key)) {
            ownerId = Long.parseLong(value);
        } else if ("slug".equals(key)) {
            slug = value;
        } else if ("name".equals(key)) {
            name = value;
        } else if ("description".equals(key)) {
            description = value;
        } else if ("isPublic".equals(key)) {
            isPublic = Boolean.parseBoolean(value);
        }
    }

    public void deserialize(String text)
    {
        for (String entry: text.split("<,>")) {
            // The -1 limit keeps an empty value as "" instead of dropping it, as in "slug<:>". An
            // entry with no <:> splits into one element, so fields[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] fields = entry.split("<:>", -1);
            setField(fields[0], fields[1]);
        }
    }
}
