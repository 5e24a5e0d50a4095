/* Stand-in for the maker's Play billing helper (not the real library): the purchases a user owns. Without Play
 * billing there are none. */
package com.sytadex.go.billing;

public class Inventory {
}
