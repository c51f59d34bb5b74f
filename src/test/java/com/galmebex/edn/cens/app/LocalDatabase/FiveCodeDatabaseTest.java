/*
 * Exercises the shared FiveCode Room database on a worker thread. The worker clears the table,
 * inserts four rows, runs three code lookups and clears it again, and the collected results are
 * then compared on the test thread.
 */
package com.galmebex.edn.cens.app.LocalDatabase;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FiveCodeDatabaseTest {

    private static FiveCode row(String code, String name) {
        FiveCode fiveCode = new FiveCode();
        fiveCode.setCateCode(code);
        fiveCode.setEName(name);
        return fiveCode;
    }

    /** Room refuses the main thread, so the app queries from a worker: the test does the same. */
    private static void onWorker(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        // join waits for the work to finish and makes the worker's writes to found visible here.
        thread.join();
    }

    /**
     * Joining name and code into one string lets a whole result list be compared with a single
     * assertEquals.
     */
    private static List<String> names(List<FiveCode> rows) {
        List<String> names = new ArrayList<>();
        for (FiveCode row : rows) {
            names.add(row.getEName() + ":" + row.getCateCode());
        }
        return names;
    }

    @Test
    public void storesRowsReadsLevelsByCodeAndDeletesThemAll() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        final FiveCodeDao dao = FiveCodeDatabase.getInstance(context).fiveCodeDao();
        final List<List<FiveCode>> found = new ArrayList<>();
        onWorker(new Runnable() {
            @Override
            public void run() {
                dao.deleteAll(); // the instance is shared for the process, as in the app
                dao.insert(row("B02", "Lighting"), row("B01", "Audio"), row("B0201", "Lamps"), row("C01", "Tools"));
                // As a LIKE pattern, "B__" matches only three-character codes starting with B, so
                // B01 and B02 match but B0201 and C01 do not. The expected list puts B01 first
                // although B02 was inserted first.
                found.add(dao.findByCateCode("B__"));
                found.add(dao.findByCateCode("B02__"));
                dao.deleteAll();
                // '%' matches any code, so an empty result shows that deleteAll removed every row.
                found.add(dao.findByCateCode("%"));
            }
        });
        assertEquals("[Audio:B01, Lighting:B02]", names(found.get(0)).toString());
        assertEquals("[Lamps:B0201]", names(found.get(1)).toString());
        assertEquals(0, found.get(2).size());
    }
}
