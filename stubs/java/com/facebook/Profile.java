/* Stand-in for the Facebook SDK (not the real SDK): the profile of the signed-in local user, built from the current
 * AccessToken's user id and the name setting (see LocalGraph); null while nobody is signed in. */
package com.facebook;

import android.net.Uri;

public final class Profile {
    private final String id;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String name;
    private final String link;

    private Profile(String id, String name) {
        this.id = id;
        this.name = name;
        String[] parts = name.trim().split("\\s+");
        firstName = parts[0];
        lastName = parts.length > 1 ? parts[parts.length - 1] : null;
        middleName = parts.length > 2 ? parts[1] : null;
        link = "https://www.facebook.com/" + id;
    }

    public static Profile getCurrentProfile() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? null : new Profile(token.getUserId(), LocalGraph.nameOf(token.getUserId()));
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    public Uri getLinkUri() {
        return Uri.parse(link);
    }
}
