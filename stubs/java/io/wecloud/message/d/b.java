/* Stand-in for the WeCloud push SDK's notification message type `d.b` (not the real SDK): the type of
 * ClientService.a(b); the stand-in never creates one. */
package io.wecloud.message.d;

public class b {
}
