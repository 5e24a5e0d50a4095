package com.sytadex.go.dynamicscreen.egg.model;

/**
 * An Open Graph object: "id", "type", "title" and its custom properties under "data".
 */
public interface OpenGraphObject extends GraphObject {
	void setId(String id);

	String getType();

	void setType(String type);

	void setTitle(String title);

	@CreateGraphObject("data")
	GraphObject getData();

	final class Factory {

		private Factory() {
		}

		/**
		 * A new object of the type, to be posted to the Graph API.
		 */
		public static OpenGraphObject createForPost(String type) {
			OpenGraphObject object = GraphObject.Factory.create(OpenGraphObject.class);
			object.setType(type);
			return object;
		}
	}
}
