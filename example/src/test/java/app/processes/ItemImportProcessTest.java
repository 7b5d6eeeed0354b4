/*
 * Tests the item import process as the library runs it. Entries are registered to wait in
 * process_entry and then run by CoreJob as the scheduler would. Other runs go straight through
 * ProcessManager, with failure and retry, and the batch helpers of a process controller are
 * checked too. All tests share one named in-memory H2 database built once from the development
 * settings. Each test opens its own connection and empties process_entry and items first.
 */
package app.processes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.controllers.ItemImportController;
import app.models.Item;

import core.io.enums.ExecutionMethods;
import core.io.helper.DBHelper;
import core.io.helper.JsonHelper;
import core.io.manager.ProcessManager;
import core.io.model.CoreJob;
import core.io.model.ProcessEntry;
import core.io.model.interfaces.IProcess;
import core.javalite.controllers.ProcessController;
import core.javalite.repositories.ProcessRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.javalite.activejdbc.DB;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobExecutionException;

/**
 * The example's item import process, run by the library's ProcessManager and CoreJob on H2.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ItemImportProcessTest {

    private static Map<String, String> properties;
    private DB db;
    private ProcessManager manager;

    @BeforeClass
    public static void createSchema() throws Exception {
        // Keeps the development driver, user and password and swaps only the URL. Data then goes
        // to a named in-memory database that DB_CLOSE_DELAY=-1 keeps after this setup connection
        // closes.
        properties = DBHelper.getProperties("development");
        properties.put("url", "jdbc:h2:mem:processes;DB_CLOSE_DELAY=-1");
        DB db = open();
        // Same scripts in the same order as at application startup.
        db.exec("RUNSCRIPT FROM 'classpath:/process_entry.sql'");
        db.exec("RUNSCRIPT FROM 'classpath:/schema.sql'");
        db.close();
    }

    private static DB open() {
        DB db = new DB();
        db.open(properties.get("driver"), properties.get("url"), properties.get("userName"), properties.get("password"));
        return db;
    }

    @Before
    public void clean() {
        db = open();
        // Cleared before each test so each sees only the entries and items it creates.
        db.exec("DELETE FROM process_entry");
        db.exec("DELETE FROM items");
        // The manager works through a repository on this test's connection.
        manager = new ProcessManager(new ProcessRepository(db), ItemImportProcess.class);
    }

    @After
    public void close() {
        db.close();
    }

    // Builds {items: [...]} with one item per id, named item <id>, in category 1; input(9, 10)
    // holds two items.
    private static Map<String, Object> input(int... ids) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (int id : ids) {
            Map<String, Object> item = new HashMap<>();
            item.put("id", id);
            item.put("name", "item " + id);
            item.put("category_id", 1);
            items.add(item);
        }
        Map<String, Object> input = new HashMap<>();
        input.put("items", items);
        return input;
    }

    private List<Map> entries() {
        return db.findAll("SELECT * FROM process_entry ORDER BY id");
    }

    private static Object data(Map<String, Object> body, String key) {
        return ((Map) body.get("data")).get(key);
    }

    @Test
    public void registeredEntryIsRunByTheQueuedJob() throws Exception {
        Map<String, Object> request = input(1, 2);
        request.put("loggedInUsername", "ALICE");
        // The controller only registers the entry, with loggedInUsername kept inside the stored
        // input.
        new ItemImportController().registerProcess(db, request);

        Map entry = entries().get(0);
        assertEquals("Waiting", entry.get("status"));
        assertEquals("ITEM_IMPORT", entry.get("code"));
        Map<String, Object> stored = JsonHelper.toLowercaseMap(JsonHelper.toMap((String) entry.get("input")));
        assertEquals("ALICE", stored.get("loggedInUsername"));
        assertEquals(2, ((List) stored.get("items")).size());

        // ActiveJDBC holds one default connection per thread and the job opens its own on this
        // thread. So the test connection is closed before the run and reopened after.
        db.close();
        CoreJob job = new CoreJob(ItemImportProcess.class);
        job.setDbProperties(properties);
        // No Quartz context is given; the job finds the waiting ITEM_IMPORT entry in process_entry
        // itself, as the change to Success shows.
        job.execute(null);
        db = open();

        entry = entries().get(0);
        assertEquals("Success", entry.get("status"));
        assertEquals(2, JsonHelper.toMap((String) entry.get("output")).get("inserted"));
        assertEquals("Proses berhasil", entry.get("message"));
        assertNotNull(entry.get("started_at"));
        assertNotNull(entry.get("finished_at"));
        assertNotNull(entry.get("execution_time"));
        assertEquals(2L, (long) Item.count());
    }

    @Test
    public void failedQueuedRunFailsTheJob() throws Exception {
        // Item 7 already exists, so importing it again breaks the primary key.
        db.exec("INSERT INTO items (id, name, category_id) VALUES (7, 'old', 1)");
        manager.registerProcess(input(7));
        db.close();
        try {
            CoreJob job = new CoreJob(ItemImportProcess.class);
            job.setDbProperties(properties);
            job.execute(null);
            fail("a failed run was reported as done");
        } catch (JobExecutionException e) {
            // The job rethrows the process failure as a JobExecutionException whose message names
            // the ITEMS table from the key violation.
            assertTrue(e.getMessage().contains("ITEMS"));
        } finally {
            // Reopened in finally so the @After close always has a connection.
            db = open();
        }
    }

    @Test
    public void controllerOfSeveralProcessesRegistersEach() throws Exception {
        // The anonymous subclass lists the same process twice, and registering through it writes
        // one entry per listed process.
        new ProcessController(ItemImportProcess.class, ItemImportProcess.class) {
        }.registerProcess(db, input(1));
        assertEquals(2, entries().size());
    }

    @Test
    public void failedRunIsSavedAndRetriedOnTheSameEntry() throws Exception {
        db.exec("INSERT INTO items (id, name, category_id) VALUES (7, 'old', 1)");
        Map<String, Object> input = input(7);
        try {
            // false starts a new run: an entry is written, and on failure it is left in Error with
            // the exception's message.
            manager.executeProcess(input, false);
            fail("a duplicate key was inserted");
        } catch (Exception e) {
            assertEquals("Error", entries().get(0).get("status"));
            assertEquals(e.getMessage(), entries().get(0).get("message"));
        }

        db.exec("DELETE FROM items");
        // Passing the failed entry's id with retry true reruns that entry instead of adding one;
        // with item 7 gone the insert now succeeds.
        input.put("id", ((Number) entries().get(0).get("id")).longValue());
        assertEquals(1, data(manager.executeProcess(input, true), "inserted"));
        assertEquals(1, entries().size());
        assertEquals("Success", entries().get(0).get("status"));

        // Retrying an id with no entry throws instead of running.
        input.put("id", 999L);
        try {
            manager.executeProcess(input, true);
            fail("an unknown entry was retried");
        } catch (Exception e) {
            assertEquals("There is no process with ID : 999", e.getMessage());
        }
    }

    @Test
    public void eachRunOnTheSameDayKeepsItsOwnEntry() throws Exception {
        // Two fresh runs keep two entries, each with its own output: 1 and 2 inserted.
        manager.executeProcess(input(8), false);
        manager.executeProcess(input(9, 10), false);

        List<Map> entries = entries();
        assertEquals(2, entries.size());
        assertEquals("Success", entries.get(0).get("status"));
        assertEquals("Success", entries.get(1).get("status"));
        assertEquals(1, JsonHelper.toMap((String) entries.get(0).get("output")).get("inserted"));
        assertEquals(2, JsonHelper.toMap((String) entries.get(1).get("output")).get("inserted"));
    }

    @Test
    public void batchInsertAndDeleteFromAProcessController() throws Exception {
        // Built in memory only; nothing is written until batchInsert.
        Item hammer = new Item().set("id", 20, "name", "Hammer", "category_id", 1);
        Item saw = new Item().set("id", 21, "name", "Saw", "category_id", 1);
        ItemImportController controller = new ItemImportController();

        // batchInsert takes the models and the model's metadata. batchDelete takes the table and
        // key column names and removes the listed rows by their id.
        controller.batchInsert(Arrays.asList(hammer, saw), Item.getMetaModel());
        assertEquals("Saw", Item.findById(21).get("name"));
        controller.batchDelete(Arrays.asList(hammer), "items", "id");
        assertNull(Item.findById(20));
        assertEquals(1L, (long) Item.count());
    }

    @Test
    public void queueRunsWaitingEntriesInIdOrderAndChecksTheHead() throws Exception {
        // Two waiting entries in id order, holding 2 items and 1 item.
        manager.registerProcess(input(1, 2));
        manager.registerProcess(input(3));
        // QUEUE_FIFO runs every waiting entry, lowest id first, and returns each run's answer in
        // that order.
        List<Map<String, Object>> outputs = manager.executeProcesses(null, ExecutionMethods.QUEUE_FIFO);
        assertEquals(2, data(outputs.get(0), "inserted"));
        assertEquals(1, data(outputs.get(1), "inserted"));

        // a successful entry is not run again: it gives its stored output
        Map<String, Object> retry = new HashMap<>();
        // Retrying the entry that already succeeded returns its stored output without inserting
        // again, so the count stays at 3.
        retry.put("id", ((Number) entries().get(1).get("id")).longValue());
        assertEquals(1, data(manager.executeProcess(retry, true), "inserted"));
        assertEquals(3L, (long) Item.count());

        // an entry in error is refused unless retried
        ProcessRepository repository = new ProcessRepository(db);
        ProcessEntry failed = new ProcessEntry();
        failed.setID(((Number) entries().get(0).get("id")).longValue());
        failed.setStatus("Error");
        // Only the id and status are set, so the update changes only the status; the checks below
        // confirm code and input are kept.
        repository.update(failed);
        // A process bound straight to the Error entry refuses a plain execute, so item 4 is never
        // inserted.
        IProcess process = manager.initProcess(ItemImportProcess.class);
        process.setProcessEntry(repository.findByID(failed.getID()));
        try {
            process.execute(input(4));
            fail("an entry in error was run without a retry");
        } catch (Exception e) {
            assertNull(Item.findById(4));
        }

        // update writes only the columns that are set
        Map entry = entries().get(0);
        assertEquals("Error", entry.get("status"));
        assertEquals("ITEM_IMPORT", entry.get("code"));
        assertNotNull(entry.get("input"));
        failed.setID(999L);
        // Updating an id that has no entry returns null rather than throwing.
        assertNull(repository.update(failed));
    }
}
