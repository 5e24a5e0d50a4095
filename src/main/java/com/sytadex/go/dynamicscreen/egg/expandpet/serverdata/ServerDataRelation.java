/*
 * Public-field holder mirroring one evolution path row plus a hits count.
 */
package com.sytadex.go.dynamicscreen.egg.expandpet.serverdata;

public class ServerDataRelation {
	public int fromId;
	public int propOneId;
	public int propTwoId;
	public int toId;
	public int hits;
}
