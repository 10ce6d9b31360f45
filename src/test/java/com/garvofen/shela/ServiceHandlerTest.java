/*
 * Checks makeServiceCall with GET (method 1) against a ListServer on stubs/server. An existing
 * file comes back as its exact text, and a missing one, which the server answers with 404, gives
 * null.
 */
package com.garvofen.shela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Paths;
import listserver.ListServer;
import org.junit.Test;

public class ServiceHandlerTest {

    @Test
    public void getGivesTheBodyAndAFailedRequestGivesNull() throws Exception {
        try (ListServer server = new ListServer(Paths.get("stubs/server"))) {
            assertEquals(Files.readString(Paths.get("stubs/server/shelaList.json")),
                    new ServiceHandler().makeServiceCall(server.url("shelaList.json"), 1));
            assertNull(new ServiceHandler().makeServiceCall(server.url("missing.json"), 1));
        }
    }
}
