/* Stand-in for the maker's Play billing helper (not the real library): one Play purchase. None is ever made here. */
package com.sytadex.go.billing;

public class Purchase {
}
