/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * A handler answers the requests under the path prefixes it is routed to.
 */
package standin;

import java.io.IOException;

public interface Handler {

    void handle(Req req) throws IOException;
}
