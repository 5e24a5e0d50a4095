package com.sytadex.go.dynamicscreen.egg.model;

import android.net.Uri;

/**
 * A Facebook user: "id", "name", "first_name", "middle_name", "last_name" and "link".
 */
public interface GraphUser extends GraphObject {
	String getId();

	void setId(String id);

	String getName();

	void setName(String name);

	String getFirstName();

	void setFirstName(String firstName);

	void setMiddleName(String middleName);

	void setLastName(String lastName);

	void setLink(Uri link);
}
