package net.galnoren.android.data;

import net.galnoren.android.model.TwitterList;

/**
 * The list a context menu of the main screen acts on (delete or unsubscribe). It is the column's
 * TwitterList, copied so it can be handed to the confirm dialog and passed on as the
 * "user_list" extra of the delete loader.
 */
public class UserList extends TwitterList
{
    public UserList(TwitterList list)
    {
        super(list.id, list.ownerId, list.slug, list.name, list.description, list.isPublic);
    }
}
