/*
 * Reuses JsonDataTest.launch and rows, so it waits for the list exactly as the tests do, then
 * prints the action bar title and each row's title text. It asserts nothing and fails only if
 * something throws. The try closes the server afterwards.
 */
package com.garvofen.shela;

import java.nio.file.Paths;
import listserver.ListServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric on the stub list server and prints what its screen shows
 * (README: the start command). Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (ListServer server = new ListServer(Paths.get("stubs/server"))) {
            JsonData activity = JsonDataTest.launch(server.url("shelaList.json"));
            System.out.println("Title: " + activity.getActionBar().getTitle());
            for (String row : JsonDataTest.rows(activity, R.id.txt_hala)) {
                System.out.println("Row: " + row);
            }
        }
    }
}
